/*
 * Models a port on an array, identified by its WWN, with one shared weak cache keyed by array name
 * and the raw identifier string. getArrayPort validates the identifier attribute, then either
 * merges the new attributes into the cached port or has the cache build one through the private
 * constructor. The port keeps its attribute map; queryAttributes returns that map when asked with
 * a null list and otherwise queries ArrayAccess. refresh() drops the map on every cached port so
 * later null queries go back to the array.
 */
package com.hp.asi.array.hwpcommon;

import com.hp.asi.core.api.array.Array;
import com.hp.asi.core.api.array.ArrayCommunicationException;
import com.hp.asi.core.api.array.ArrayPort;
import com.hp.asi.core.api.array.attributes.ArrayPortAttribute;
import com.hp.asi.core.api.common.Severity;
import com.hp.asi.core.api.common.WWN;
import com.hp.asi.core.util.LoggingHelper;
import com.hp.asi.core.util.WeakCache;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  Implementation of the <code>ArrayPort</code> interface.
 *  @see com.hp.asi.core.api.array.ArrayPort
 *
 * @stereotype model
 *
 */
public class ArrayPortImpl implements ArrayPort
{
    /**
     * Key is array name plus the raw identifier text, e.g. "A1" and "W" give "A1_W"; two spellings
     * of the same WWN give two entries.
     */
    private static final ArrayPortCache portCache = new ArrayPortCache();
    private final ArrayImpl array;
    private final ArrayAccess access;
    private final WWN portIdentifier;
    private final String portName;
    /**
     * Not final: getArrayPort merges new attributes into it and clearChangeableData sets it to
     * null.
     */
    private Map<ArrayPortAttribute, List<String>> arrayPortAttributes;


    /**
     *  Gets an array port given an <code>ArrayImpl</code> object
     *  and the attributes.
     *
     *  @param array
     *  The array for which this array port is being created.
     *
     *  @param attributes
     *  The attributes for the array port.
     *
     * @return
     * This method will return the <code>ArrayPort</code> object for the given
     * array and attributes.
     *
     * @throws ArrayCommunicationException
     * If the a communication problem occurs with the array.
     *
     * @stereotype factory
     *
     *  @see com.hp.asi.core.api.array.attributes.ArrayPortAttribute
     */
    static final ArrayPortImpl getArrayPort(ArrayImpl array,
    Map<ArrayPortAttribute, List<String>> attributes)
    throws ArrayCommunicationException
    {
    	// A null map is treated as empty, which then fails the identifier check below and returns
    	// null.
    	if (attributes == null) {
    		attributes = Collections.emptyMap();
    	}
        // Built before validation, but getArrayPortIdentifier is only called once the identifier
        // list is known to be non-empty, since it reads element 0.
        DataStructure datastructure =
                new DataStructure(array, attributes);
        List<String> wwnValue = attributes.get(ArrayPortAttribute.IDENTIFIER);
        if (wwnValue == null || wwnValue.isEmpty())
        {
            final String message =
                String.format("Failed to construct an ArrayPort because the " +
                              " port identifier on array %s (%s) could not be retrieved.",
                              array.getDisplayName(), array.getName());
            LoggingHelper.log(Severity.ERROR, message, null, null);

            return null;
        }

        WWN wwn = WWN.parse(wwnValue.get(0));
        // Second check rejects an identifier string that WWN.parse cannot turn into a non-empty
        // WWN.
        if (wwn == null || wwn.toString().equalsIgnoreCase(""))
        {
            final String message =
                String.format("Failed to construct an ArrayPort because the " +
                              " port identifier on array %s (%s) could not be retrieved.",
                              array.getDisplayName(), array.getName());
            LoggingHelper.log(Severity.ERROR, message, null, null);

            return null;
        }
        // Check to see if the array port is already in the cache.
        ArrayPortImpl arrayPort =
            portCache.getObject(datastructure.getArrayPortIdentifier());
        if (arrayPort != null)
        {
        	// A port cleared by refresh gets a fresh map; putAll then overwrites keys present in
        	// the new attributes and keeps the rest. On first creation the stored map is the
        	// caller's own map, so later merges write into that same object.
        	if (arrayPort.arrayPortAttributes == null)
        		arrayPort.arrayPortAttributes = new HashMap<ArrayPortAttribute, List<String>>();
        	arrayPort.arrayPortAttributes.putAll(attributes);
        }
        // Create the array port and add it to the cache.
    	if (arrayPort == null)
            arrayPort = getArrayPort(datastructure);
        return arrayPort;
    }

    /**
     * Creation goes through the cache's createObject, which yields null if the constructor throws.
     */
    private static final ArrayPortImpl getArrayPort(DataStructure datastructure)
    {
        return portCache.addObject(datastructure.getArrayPortIdentifier(),
                                   datastructure);
    }

    /**
     * Reached only through the cache after getArrayPort validated the identifier, so element 0
     * exists; a missing or empty NAME gives portName "".
     */
    private ArrayPortImpl(ArrayImpl array, DataStructure datastructure) throws ArrayCommunicationException
    {
        this.array = array;
        this.arrayPortAttributes = datastructure.getAttributes();
        access = array.getArrayFactory().getArrayAccess();
        List<String> list = arrayPortAttributes.get(ArrayPortAttribute.IDENTIFIER);
        portIdentifier = WWN.parse(list.get(0));
        list = arrayPortAttributes.get(ArrayPortAttribute.NAME);
        if (list != null && !list.isEmpty())
            portName = list.get(0);
        else
            portName = "";
    }

    /* (non-Javadoc)
    * @see com.hp.asi.core.api.array.ArrayPort#getArray()
    */
    @Override
    public Array getArray()
    {
        return array;
    }

    /* (non-Javadoc)
     * @see com.hp.asi.core.api.array.ArrayPort#getIdentifier()
     */
    @Override
    public WWN getIdentifier()
    {
        return portIdentifier;
    }

    /* (non-Javadoc)
 * @see com.hp.asi.core.api.array.ArrayPort#getName()
 */
    @Override
    public String getName() throws ArrayCommunicationException
    {
        return portName;
    }

    /* (non-Javadoc)
    * @see com.hp.asi.core.api.common.Attributable#getSupportedAttributes()
    */
    @Override
    public List<ArrayPortAttribute> getSupportedAttributes()
    {
        return access.getSupportedArrayPortAttributes();
    }

    /* (non-Javadoc)
     *  @see com.hp.asi.core.api.common.Attributable#queryAttributes(java.util.List)
     */
    @Override
    public Map<ArrayPortAttribute, List<String>> queryAttributes(List<ArrayPortAttribute> attributes)
    throws ArrayCommunicationException
    {
    	// A null list returns the stored map itself; if it was cleared by refresh, the null list
    	// is passed on to ArrayAccess.
    	if (attributes == null && this.arrayPortAttributes != null)
    	{
    		return this.arrayPortAttributes;
    	}
    	List<Map<ArrayPortAttribute, List<String>>> queriedAttributes = null;

        try
        {
            // A single-element identifier list is sent, so at most the first result map is
            // relevant.
            queriedAttributes =
                    access.getArrayPortAttributes(array.getName(),
                                                  Collections.singletonList(portIdentifier),
                                                  attributes);
        }

        catch (UnsupportedOperationException ignore)
        {
            // return an empty map
            return Collections.emptyMap();
        }

        // A null or empty result, like an unsupported operation above, yields an empty map rather
        // than an exception.
        if (queriedAttributes != null && !queriedAttributes.isEmpty())
        {
            return queriedAttributes.get(0);
        }

        return Collections.emptyMap();
    }

    ///////////////////////////////////////Cache Classes/////////////////////////////////////
    private static class DataStructure
    {
        private ArrayImpl array;
        private Map<ArrayPortAttribute, List<String>> attributes;

        DataStructure(ArrayImpl array,
        Map<ArrayPortAttribute, List<String>> attributes)
        {
            this.array = array;
            this.attributes = attributes;
        }

        ArrayImpl getArray()
        {
            return array;
        }

        Map<ArrayPortAttribute, List<String>> getAttributes()
        {
            return attributes;
        }

        String getArrayPortIdentifier()
        {
            // Must match the key getArrayPort looks up, so both use the first raw identifier
            // string.
            return array.getName() + "_" +
                   attributes.get(ArrayPortAttribute.IDENTIFIER).get(0);
        }
    }

    private static class ArrayPortCache extends WeakCache<String, ArrayPortImpl, DataStructure>
    {
        protected ArrayPortImpl createObject(String uniqueIdentifier,
                                             DataStructure datastructure)
        {
            ArrayPortImpl arrayPort = null;
            try
            {
                arrayPort = new ArrayPortImpl(datastructure.getArray(),
                                              datastructure);
            }
            catch (ArrayCommunicationException e)
            {
                // The failure is logged and null returned instead of propagating.
                LoggingHelper.logException("Failed to construct an ArrayPort " +
                                           "with identifier " +
                                           uniqueIdentifier, e);
            }

            return arrayPort;
        }
    }

    void clearChangeableData()
    {
        arrayPortAttributes = null;
    }

    /**
     * Only the attribute maps are cleared; identifier and name fixed at construction stay as they
     * were.
     */
    static void refresh()
    {
        List<ArrayPortImpl> cachedObjects =
            portCache.getCachedObjects();
        for (ArrayPortImpl arrayPort : cachedObjects)
            arrayPort.clearChangeableData();
    }

    /**
     *  Array ports are equal if they are for equivalent arrays and wwn's.
     *
     *  @param obj
     *  The object to test for equality.
     *
     * @return
     * This method will return true if the objects are equals and false otherwise.
     *
     * @stereotype query
     */
    @Override
    public boolean equals(Object obj)
    {
        // Equality needs both the same array and the same WWN.
        if (obj instanceof ArrayPortImpl)
        {
            ArrayPortImpl that = (ArrayPortImpl) obj;
            if (this.array.equals(that.array))
            {
                return this.portIdentifier.equals(that.portIdentifier);
            }
        }

        return false;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Uses only the WWN, which stays consistent with equals because equal ports always share a
        // WWN.
        return portIdentifier.hashCode();
    }
}

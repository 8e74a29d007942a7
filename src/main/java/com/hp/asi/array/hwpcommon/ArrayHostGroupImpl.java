package com.hp.asi.array.hwpcommon;

import com.hp.asi.core.api.array.ArrayCommunicationException;
import com.hp.asi.core.api.array.ArrayHostGroup;
import com.hp.asi.core.api.array.attributes.ArrayHostGroupAttribute;
import com.hp.asi.core.util.WeakCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * This object is to model a host group on an array.
 * @see com.hp.asi.core.api.array.ArrayHostGroup
 */
public class ArrayHostGroupImpl implements ArrayHostGroup
{
    /**
     * Shared by every array. Keys combine array type, array name and host group identifier, so
     * repeated lookups of the same host group return the same object.
     */
    private static final HostGroupCache cache = new HostGroupCache();
    private final ArrayImpl array;
    private final ArrayAccess access;
    private String hostGroupID;
	private String hostGroupName;

    /**
     * This method will return a host group with the given identifier on the given array.
     *
     * @param array
     * The array for which this host group is a child.
     * @param hostGroupIdentifier
     * The unique identifier for the host group.
     * @return
     * This method will return the host group with the given identifier on the given array.
     */
    static final ArrayHostGroupImpl getHostGroup(ArrayImpl array,
    String hostGroupIdentifier) throws ArrayCommunicationException
    {
        // Key example: an array whose type prints as "TYPE", named "A1", with host group "7" gives
        // "TYPE_A1_7".
        String uniqueId = generateUniqueIdentifier(array, hostGroupIdentifier);
        ArrayHostGroupImpl arrayHostGroup = cache.getObject(uniqueId);
        // Only on a miss is a Datastructure built. The cache then creates the instance through
        // HostGroupCache.createObject.
        if (arrayHostGroup == null)
        {
            Datastructure datastructure = new Datastructure(array, hostGroupIdentifier);
            arrayHostGroup = cache.addObject(uniqueId, datastructure);
        }
        return arrayHostGroup;
    }
    
    /**
     * Returns one entry per identifier, in input order. Duplicate identifiers give the same cached
     * object twice, and an empty collection gives an empty list. An exception from getHostGroup
     * ends the loop and no partial list is returned.
     */
    static final List<ArrayHostGroupImpl> getHostGroups(ArrayImpl array, 
            Collection<String> hostGroupIDs) throws ArrayCommunicationException
    {
        List<ArrayHostGroupImpl> list = new ArrayList<ArrayHostGroupImpl>(hostGroupIDs.size());
        for(String id: hostGroupIDs)
            list.add(getHostGroup(array, id));
        return list;
    }
    
    /**
     * Datastructure.getUniqueID builds the same string. Both must keep this format so they agree
     * on the key.
     */
    private static String generateUniqueIdentifier(ArrayImpl arrayImpl,
                                                   String hostGroupID)
    {
        return arrayImpl.getType().toString() + "_" + arrayImpl.getName() + "_" +
               hostGroupID;
    }

    /**
     * This constructor will construct a host group with the given identifier on the given array.
     *
     * @param array
     * The array for which this host group is a child.
     * @param datastructure
     * Holds the unique identifier for the host group.
     */
    private ArrayHostGroupImpl(ArrayImpl array, Datastructure datastructure)
    {
        this.array = array;
        // The access object is taken from the array's factory once and used for every later query
        // and change.
        access = array.getArrayFactory().getArrayAccess();
        hostGroupID = datastructure.getHostGroupID();
    }

    @Override
    public String getDisplayName()
    {    
    	if (hostGroupName == null)
    		setDisplayName();
    	return hostGroupName;
    }

    /**
     * Communication failures are swallowed so getDisplayName never throws them. The name then
     * stays null.
     */
    private void setDisplayName()
    {
    	try {
    		List<String> nameList = queryAttributes(Collections.singletonList(
    				ArrayHostGroupAttribute.NAME)).get(ArrayHostGroupAttribute.NAME);
    		if (nameList != null && !nameList.isEmpty())
    			hostGroupName = nameList.get(0);
    	}
    	catch (ArrayCommunicationException ignore) {}
    }

    /**
     * This method will return the unique identifier for this host group located on the
     * <code>Array</code>.
     *
     * @return This method will return the unique identifier for this host group located on the
     * <code>Array</code>.
     */
    @Override
    public String getIdentifier()
    {
        return hostGroupID;
    }

    /**
     * Carries the constructor arguments into the cache so it can build the instance on a miss.
     */
    private static class Datastructure
    {
        private ArrayImpl array;
        private String hostGroupID;

        Datastructure(ArrayImpl array, String hostGroupID)
        {
            this.array = array;
            this.hostGroupID = hostGroupID;
        }

        String getHostGroupID()
        {
            return hostGroupID;
        }

        ArrayImpl getArray()
        {
            return array;
        }

        String getUniqueID()
        {
            return array.getType().toString() + "_" + array.getName() + "_" +
                   hostGroupID;
        }
    }

    /**
     * Invoked by the cache on a miss to build the host group for the given key.
     */
    private static class HostGroupCache extends WeakCache<String, ArrayHostGroupImpl, Datastructure>
    {
        @Override
        protected ArrayHostGroupImpl createObject(String uniqueIdentifier, Datastructure datastructure)
        {
            return new ArrayHostGroupImpl(datastructure.getArray(), datastructure);
        }
    }

    /**
     * This method will return a list of supported <code>ArrayHostGroupAttribute</code> objects
     * for this host group.
     *
     * @return
     * This method will a list of supported <code>ArrayHostGroupAttribute</code> object for this host group.
     *
     * @see com.hp.asi.core.api.array.attributes.ArrayHostGroupAttribute
     */
    @Override
    public List<ArrayHostGroupAttribute> getSupportedAttributes()
    {
        return access.getSupportedHostGroupAttributes();
    }

    /**
     * This method attempts to query a set of attributes from the information available in the HP-StorageWorks
     * Common Software for the host group without any userProperties access.
     *
     * @param attributes
     * The attributes to query.
     *
     * @return
     * This method will return a Map of attributes and their values from the information available in the HP-StorageWorks Common Software.
     *
     * @throws ArrayCommunicationException
     * If the attributes could not be retrieved from the information available in the
     *  Common Software.
     *
     * @see com.hp.asi.core.api.array.attributes.ArrayHostGroupAttribute
     */
    @Override
    public Map<ArrayHostGroupAttribute, List<String>> queryAttributes(List<ArrayHostGroupAttribute> attributes)
    throws ArrayCommunicationException
    {
        String arrayIdentifier = array.getName();
        // The access call works on a list of identifiers. A one-element list is passed here and
        // only the first result is used.
        List<String> hostGroupIDs = Collections.singletonList(hostGroupID);
        List<Map<ArrayHostGroupAttribute, List<String>>>
            attributeList = access.getHostGroupsByIds(arrayIdentifier,
                                                      hostGroupIDs, attributes);
        // Assumes the access layer returns at least one map. An empty list would throw
        // IndexOutOfBoundsException.
        return attributeList.get(0);
    }

    /**
     * This method will modify the given <code>Map</code> of attributes for the host
     * group associated to this <code>hostGroupIdentifier</code>.
     *
     * @param map
     * A <code>Map</code> of attribute values to set.
     * @throws ArrayCommunicationException
     * This method will throw an <code>ArrayCommunicationException</code> if the
     * <code>Map</code> of attribute values fail.
     */
    @Override
    public void modifyHostGroup(Map<ArrayHostGroupAttribute, List<String>> map)
        throws ArrayCommunicationException
    {
        String arrayIdentifier = array.getName();
        // The change is addressed by array name and host group identifier, not through any cached
        // state of this object.
        access.modifyHostGroup(arrayIdentifier, hostGroupID, map);
    }
}

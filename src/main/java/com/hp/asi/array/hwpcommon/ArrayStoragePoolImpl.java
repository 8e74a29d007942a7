package com.hp.asi.array.hwpcommon;

import com.hp.asi.core.api.array.ArrayCommunicationException;
import com.hp.asi.core.api.array.ArrayStoragePool;
import com.hp.asi.core.api.array.attributes.ArrayStoragePoolAttribute;
import com.hp.asi.core.api.array.enums.ArrayPoolAccess;
import com.hp.asi.core.util.RepositoryHelper;
import com.hp.asi.core.util.WeakCache;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * This object is to model a pool on an array.
 * @see com.hp.asi.core.api.array.ArrayStoragePool
 */
public class ArrayStoragePoolImpl implements ArrayStoragePool
{
    /**
     * Shared by every array. Keys are array type, array name and pool identifier, e.g. "T", "A1"
     * and "P0" give "T_A1_P0".
     */
    private static final ArrayStoragePoolCache storagePoolCache =
        new ArrayStoragePoolCache();
    private final ArrayImpl array;
    private final ArrayAccess access;
    private final String storagePoolIdentifier;
    private String storagePoolName;

    /**
     *  Gets an <code>ArrayStoragePool</code> object
     *  for the given <code>Array</code> object
     *  and the given <code>String</code> storage pool identifier.
     *
     *  @param array
     *   The array for which this storage pool is being created.
     *
     *  @param storagePoolIdentifier
     *   The storage pool identifier.
     *
     *  @return
     *  This method will return an <code>ArrayStoragePool</code>
     *  object for the given <code>Array</code> object
     *  and the given storage pool identifier.
     *
     * @stereotype factory
     */
    static final ArrayStoragePoolImpl getArrayStoragePool(ArrayImpl array,
    String storagePoolIdentifier)
    {
        // A null array or identifier returns null without touching the cache.
        if (array == null || storagePoolIdentifier == null)
        {
            return null;
        }

        DataStructure datastructure =
            new DataStructure(array, storagePoolIdentifier);

        ArrayStoragePoolImpl storagePool =
            storagePoolCache.getObject(datastructure.getUniqueIdentifier());
        // Only on a miss does the cache create the pool through
        // ArrayStoragePoolCache.createObject.
        if (storagePool == null)
        {
            storagePool = getArrayStoragePool(datastructure);
        }

        return storagePool;
    }

    private static final ArrayStoragePoolImpl getArrayStoragePool
        (DataStructure datastructure)
    {
        return storagePoolCache.addObject(datastructure.getUniqueIdentifier(),
                                          datastructure);
    }

    private ArrayStoragePoolImpl(ArrayImpl array, DataStructure datastructure)
    {
        this.array = array;
        this.access = array.getArrayFactory().getArrayAccess();
        storagePoolIdentifier = datastructure.getStoragePoolIdentifier();
    }

    /**
     * This method will return a name to display for this <code>ArrayStoragePool</code>.
     * The display name could be different from the identifier.
     *
     * @return
     * This method will return a name to display for this <code>ArrayStoragePool</code>.
     */
    @Override
    public String getDisplayName()
    {
        // The name is fetched on first use and kept until clearChangeableData. A failed or empty
        // fetch leaves it null, so the next call tries again.
        if (storagePoolName == null)
            setDisplayName();
            
        return storagePoolName;
    }

    /* (non-Javadoc)
     * @see com.hp.asi.core.api.array.ArrayStoragePool#getIdentifier()
     */
    @Override
    public String getIdentifier()
    {
        return storagePoolIdentifier;
    }

    /* (non-Javadoc)
     * @see com.hp.asi.core.api.common.Attributable#getSupportedAttributes()
     */
    @Override
    public List<ArrayStoragePoolAttribute> getSupportedAttributes()
    {
        return access.getSupportedStoragePoolAttributes();
    }

    /**
     * This method attempts to query a set of attributes from the information
     * available in the HP-StorageWorks Common Software for the storage pool without
     * any access to the physical storage device.
     *
     * @param attributes
     * The attributes to query.
     *
     * @return
     * This method will return a <code>Map</code> of attributes and their values from
     * the information available in the HP-StorageWorks Common Software.
     *
     * @throws ArrayCommunicationException
     * If the attribute could not be retrieved from the information
     * available in the HP-StorageWorks Common Software.
     *
     * @stereotype query
     *
     * @see com.hp.asi.core.api.array.attributes.ArrayStoragePoolAttribute
     */
    @Override
    public Map<ArrayStoragePoolAttribute, List<String>>
        queryAttributes(List<ArrayStoragePoolAttribute> attributes)
        throws ArrayCommunicationException
    {
        List<String> poolIdentifierList =
            Collections.singletonList(storagePoolIdentifier);
        List<Map<ArrayStoragePoolAttribute, List<String>>> pools =
            access.getStoragePoolAttributes(array.getName(), poolIdentifierList,
                                            attributes);
        // A null result gives an empty map. An empty list would still throw
        // IndexOutOfBoundsException at get(0).
        if (pools == null)
        {
            return Collections.emptyMap();
        }

        return pools.get(0);
    }

    /**
     * Communication failures are swallowed so getDisplayName never throws them. The name then
     * stays null.
     */
    private void setDisplayName()
    {
    	List<ArrayStoragePoolAttribute> attrList = 
    			Collections.singletonList(
    					ArrayStoragePoolAttribute.NAME);
    	
    	List<String> nameList;
    	try {
			nameList = queryAttributes(attrList).get(ArrayStoragePoolAttribute.NAME);

	    	if (nameList!=null && nameList.size()!=0)
	       		storagePoolName = nameList.get(0);

    	}
    	catch (ArrayCommunicationException ignore){} 

    }

    /*
    *  (non-Javadoc)
    * @see com.hp.asi.core.api.array.ArrayStoragePool#
    * getArray()
    */
    @Override
    public ArrayImpl getArray()
    {
        return array;
    }

    ///////////////////////////////////////////Cache classes///////////////////////////////////////////////////
    private static class DataStructure
    {
        private ArrayImpl array;
        private String storagePoolIdentifier;
        private String uniqueIdentifier;

        DataStructure(ArrayImpl array, String storagePoolIdentifier)
        {
            this.array = array;
            this.storagePoolIdentifier = storagePoolIdentifier;
            // Computed once at construction from the array's type and name at that moment.
            uniqueIdentifier = array.getType().toString() + "_" + array.getName() + "_" + storagePoolIdentifier;
        }

        ArrayImpl getArray()
        {
            return array;
        }

        String getStoragePoolIdentifier()
        {
            return storagePoolIdentifier;
        }

        String getUniqueIdentifier()
        {
            return uniqueIdentifier;
        }
    }

    private static class ArrayStoragePoolCache
        extends WeakCache<String, ArrayStoragePoolImpl, DataStructure>
    {
        protected ArrayStoragePoolImpl createObject(String uniqueIdentifier,
                                                    DataStructure datastructure)
        {
            return new ArrayStoragePoolImpl(datastructure.getArray(),
                                            datastructure);
        }
	}

	 /* (non-Javadoc)
     * @see com.hp.asi.core.api.array.ArrayStoragePool#getStoragePoolAccess()
     */
    public ArrayPoolAccess getStoragePoolAccess()
    {
		// Pool access is read through RepositoryHelper by array name and pool identifier, not
		// through the access layer.
		return RepositoryHelper.getStorageArrayPoolAccess(array.getName(), storagePoolIdentifier);
    }	
	
    /* (non-Javadoc)
     * @see com.hp.asi.core.api.array.ArrayStoragePool#getArrayDisks()
     */
    public List<ArrayDiskImpl> getArrayDisks() throws ArrayCommunicationException
    {
        List<String> diskIDs =
            access.getArrayDiskIdentifiers(getArray().getName(), storagePoolIdentifier);
        // A null identifier list gives an empty list instead of passing null on to ArrayDiskImpl.
        if (diskIDs==null)
            return Collections.emptyList();
        return ArrayDiskImpl.getArrayDisks(array, diskIDs);
    }

    /**
     * Only the display name is cleared, so the next getDisplayName queries it again.
     */
    void clearChangeableData()
    {
    	storagePoolName = null;
    }

    /**
     * Clears the display name of every pool currently in the cache.
     */
    static void refresh()
    {
        List<ArrayStoragePoolImpl> cachedObjects =
            storagePoolCache.getCachedObjects();
        for (ArrayStoragePoolImpl arrayPool : cachedObjects)
            arrayPool.clearChangeableData();
    }
}

package com.hp.asi.array.hwpcommon;

import com.hp.asi.core.api.array.ArrayCommunicationException;
import com.hp.asi.core.api.array.ArrayReplicaGroup;
import com.hp.asi.core.api.array.attributes.ArrayDiskReplicaAttribute;
import com.hp.asi.core.api.array.attributes.ArrayReplicaGroupAttribute;
import com.hp.asi.core.util.WeakCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * This object is to model a Replica Group on an array.
 * @see ArrayReplicaGroup
 */
public class ArrayReplicaGroupImpl implements ArrayReplicaGroup
{
    private final ArrayAccess access;
    private final ArrayImpl array;
    private final String replicaGroupIdentifier;
    private String replicaGroupName;
    /**
     * Shared by every array. Keys combine array type, array name and replica group identifier.
     */
    private static final ArrayReplicaGroupCache cache =
        new ArrayReplicaGroupCache();


    /**
     *  Gets an <code>ArrayReplicaGroup</code> object
     *  given an <code>Array</code> object and an Replica Group identifier.
     *
     *  @param array
     *   The array for which this replica group is being created.
     *
     *  @param replicaGroupIdentifier
     *   The replica group on which this object
     *   will perform all subsequent calls.
     *
     *  @return
     *   This method will return the <code>ArrayReplicaGroup</code> object
     *   for the given array and replica group identifier.
     *
     *  @throws ArrayCommunicationException.
     *   If a communication problem occurs with the array.
     *
     *  @stereotype factory
     */
    static final ArrayReplicaGroupImpl getReplicaGroup(ArrayImpl array,
                                                       String replicaGroupIdentifier)
    throws ArrayCommunicationException
    {
        // Key example: type printing as "TYPE", array "A1" and group "RG1" give "TYPE_A1_RG1".
        String uniqueId =
            generateUniqueIdentifier(array, replicaGroupIdentifier);
        ArrayReplicaGroupImpl replicaGroup =
            cache.getObject(uniqueId);
        // Only on a miss is a Datastructure built and the instance created through
        // ArrayReplicaGroupCache.createObject.
        if (replicaGroup == null)
        {
            Datastructure datastructure =
                new Datastructure(array, replicaGroupIdentifier);
            replicaGroup = cache.addObject(uniqueId, datastructure);
        }

        return replicaGroup;
    }

    /**
     * Datastructure.getUniqueID builds the same string, and both must keep this format to agree on
     * the key.
     */
    private static String generateUniqueIdentifier(ArrayImpl arrayImpl,
                                                   String replicaGroupID)
    {
        return arrayImpl.getType().toString() + "_" +
               arrayImpl.getName() + "_" + replicaGroupID;
    }

    private ArrayReplicaGroupImpl(ArrayImpl array,
                           	  	  Datastructure datastructure)
    {
        this.array = array;
        access = array.getArrayFactory().getArrayAccess();
        replicaGroupIdentifier = datastructure.getReplicaGroupId();
    }
    
    /**
     * This method will return the list of array disk replicas that constitute this
     * <code>ArrayReplicaGroup</code>
     *
     * @return
     * The array disk replicas of this replica group.
     * @throws ArrayCommunicationException
     * @see ArrayDiskReplicaImpl
     */
    public List<ArrayDiskReplicaImpl> getArrayDiskReplicas()
        throws ArrayCommunicationException
    {
        // Every supported replica attribute is requested, so each replica is built from a full
        // attribute set.
        List<ArrayDiskReplicaAttribute>
            supportedAttributes =
            access.getSupportedArrayDiskReplicaAttributes();
        List<Map<ArrayDiskReplicaAttribute, List<String>>>
            replicaAttributeMaps = access.getArrayDiskReplicas(array.getName(), 
            				   				  replicaGroupIdentifier, 
            				   				  supportedAttributes);
        // A null result gives an empty list, and so does an empty one, since the loop then adds
        // nothing.
        if (replicaAttributeMaps == null)
        {
            return Collections.emptyList();
        }

        List<ArrayDiskReplicaImpl> replicas =
            new ArrayList<ArrayDiskReplicaImpl>();
        for (Map<ArrayDiskReplicaAttribute, List<String>> attributes : replicaAttributeMaps)
        {
            // Each replica's source disk is looked up on this same array by its SOURCE_DISK_ID
            // value. The replica is then built from that disk and the full attribute map.
            String sourceDiskId = HelperMethods.getAttributeValue(attributes, 
            											   ArrayDiskReplicaAttribute.SOURCE_DISK_ID);
            ArrayDiskImpl disk =
                ArrayDiskImpl.getArrayDisk(array,
                                           sourceDiskId);
            ArrayDiskReplicaImpl replica =
                ArrayDiskReplicaImpl.getRemoteDiskReplica(disk, attributes);
            replicas.add(replica);
        }

        return replicas;
    }

    /**
     * This method will return a name to display for the <code>ArrayReplicaGroup</code>.
     * The display name could be different from the identifier.
     *
     * @return
     * This method will return a name to display for the <code>ArrayReplicaGroup</code>.
     */
    @Override
    public String getDisplayName()
    {    	
    	// The name is fetched on the first call and kept. If the fetch fails or finds no name, it
    	// stays null and the next call tries again.
    	if (replicaGroupName==null)
    		setDisplayName();
    	return replicaGroupName;
    }

    /**
     * This method will return a unique identifier for this replica group
     * located on the <code>Array</code>.
     *
     * @return
     * This method will return a unique identifier for this replica group
     * located on the <code>Array</code>.
     */
    @Override
    public String getIdentifier()
    {
        return replicaGroupIdentifier;
    }

    @Override
    public List<ArrayReplicaGroupAttribute> getSupportedAttributes()
    {
        return access.getSupportedArrayReplicaGroupAttributes();
    }

    /** This method attempts to query a set of attributes from the information
     * available in the HP-StorageWorks Common
     * Software for the replica group without any userProperties access.
     *
     * @param attributes
     * The attributes to query.
     *
     * @return
     * This method will return a <code>Map</code> of attributes and their values from
     * the information available in the HPStorageWorks Common Software.
     *
     * @throws ArrayCommunicationException
     * If the attribute could not be retrieved from the information
     * available in the HP-StorageWorks Common Software.
     *
     * @stereotype query
     *
     * @see ArrayReplicaGroupAttribute
     */
    @Override
    public Map<ArrayReplicaGroupAttribute, List<String>>
        queryAttributes(List<ArrayReplicaGroupAttribute> attributes)
        throws ArrayCommunicationException
    {
        String arrayID = array.getName();
        List<String> replicaGroupIDs = Collections.singletonList(replicaGroupIdentifier);
        List<Map<ArrayReplicaGroupAttribute, List<String>>> replicaGroups = access.getReplicaGroupAttributes(arrayID,
        																												 replicaGroupIDs, 
        																													 attributes);
        // Assumes at least one map comes back. An empty list throws IndexOutOfBoundsException and
        // a null list throws NullPointerException.
        return replicaGroups.get(0);
    }

    /**
     * This method will modify the given <code>Map</code> of attributes for the
     * replica group associated to this <code>rplGroupIdentifier</code>.
     *
     * @param map
     * A <code>Map</code> of attribute values to set.
     *
     * @throws ArrayCommunicationException
     * This method will throw an <code>ArrayCommunicationException</code>
     * if the <code>Map</code> of attribute values fail.
     *
     * @stereotype modify
     */
    @Override
    public void modifyReplicaGroup(Map<ArrayReplicaGroupAttribute, List<String>> map)
    throws ArrayCommunicationException
    {
        String arrayID = array.getName();
        access.modifyReplicaGroup(arrayID, replicaGroupIdentifier, map);
    }

    /**
     * Carries the constructor arguments into the cache so it can build the instance on a miss.
     */
    private static class Datastructure
    {
        private ArrayImpl array;
        private String replicaGroupId;

        Datastructure(ArrayImpl array, String replicaGroupId)
        {
            this.array = array;
            this.replicaGroupId = replicaGroupId;
        }

        String getReplicaGroupId()
        {
            return replicaGroupId;
        }

        ArrayImpl getArray()
        {
            return array;
        }

        String getUniqueID()
        {
            return array.getType().toString() + "_" +
                   array.getName() + "_" + replicaGroupId;
        }
    }

    /**
     * Invoked by the cache on a miss to build the replica group for the given key.
     */
    private static class ArrayReplicaGroupCache
        extends WeakCache<String, ArrayReplicaGroupImpl, Datastructure>
    {
        protected ArrayReplicaGroupImpl createObject(String uniqueIdentifier,
                                                     Datastructure datastructure)
        {
            return new ArrayReplicaGroupImpl(datastructure.getArray(),
                                             datastructure);
        }
    }

    /**
     * Communication failures are swallowed here so that getDisplayName never throws them. The
     * caller then sees a null name.
     */
    private void setDisplayName()
    {
    	List<ArrayReplicaGroupAttribute> attrList = 
    			Collections.singletonList(ArrayReplicaGroupAttribute.REPLICA_GROUP_NAME);
    	
    	List<String> nameList;
    	try {
			nameList = queryAttributes(attrList).get(ArrayReplicaGroupAttribute.REPLICA_GROUP_NAME);

	    	if (nameList!=null && nameList.size()!=0)
	    		replicaGroupName = nameList.get(0);

    	}
    	catch (ArrayCommunicationException ignore){} 
    }
}

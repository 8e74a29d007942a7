/*
 * Declares the operations the array layer uses to talk to storage arrays: management-server checks
 * and discovery, attribute queries for arrays, disks, ports, controllers, storage pools,
 * presentation paths, host groups and replica groups, and disk, clone and replication changes.
 * Most queries take a list of wanted attribute enum values and return a map from each attribute to
 * a list of strings, so a multi-valued attribute needs no separate type. ArrayControllerImpl uses
 * this contract by passing the array name and its controller ID to getArrayControllerAttributes.
 * Clone work is split into separate create, wait, suspend, split and resync calls, and each
 * suspend stage has a matching cleanup method.
 */
package com.hp.asi.array.hwpcommon;

import com.hp.asi.core.api.array.ArrayAlarm;
import com.hp.asi.core.api.array.ArrayCommunicationException;
import com.hp.asi.core.api.array.ArrayDisk;
import com.hp.asi.core.api.array.CloneStepRequirement;
import com.hp.asi.core.api.array.DiskPropertyType;
import com.hp.asi.core.api.array.attributes.ArrayAttribute;
import com.hp.asi.core.api.array.attributes.ArrayControllerAttribute;
import com.hp.asi.core.api.array.attributes.ArrayDiskAttribute;
import com.hp.asi.core.api.array.attributes.ArrayDiskPresentationPathAttribute;
import com.hp.asi.core.api.array.attributes.ArrayDiskReplicaAttribute;
import com.hp.asi.core.api.array.attributes.ArrayHostGroupAttribute;
import com.hp.asi.core.api.array.attributes.ArrayManagementServerAttribute;
import com.hp.asi.core.api.array.attributes.ArrayPortAttribute;
import com.hp.asi.core.api.array.attributes.ArrayReplicaGroupAttribute;
import com.hp.asi.core.api.array.attributes.ArrayStoragePoolAttribute;
import com.hp.asi.core.api.array.attributes.ManagedArrayAttribute;
import com.hp.asi.core.api.array.enums.ArrayReplicationType;
import com.hp.asi.core.api.array.enums.ArraySCSIProductId;
import com.hp.asi.core.api.array.enums.ArraySCSIVendorId;
import com.hp.asi.core.api.array.enums.ArrayType;
import com.hp.asi.core.api.common.WWN;

import java.util.List;
import java.util.Map;

public interface ArrayAccess {

    /**
     * Method to force a refresh of the cached data. Data should be cleared
     * and collected again.
     */
    public void refresh();

    /**
     * Overload of refresh that takes a list of array names instead of acting without arguments.
     */
    public void refresh(List<String> arrayNames);

    /**
     * Declares no checked exception, so callers can ask this without handling
     * ArrayCommunicationException.
     */
    public boolean provisioningRequiresRefresh();

    public List<ArrayType> getSupportedArrayTypes();

    /**
     * Each vendor ID maps to a list of product IDs, so one vendor can list several products.
     */
    public Map<ArraySCSIVendorId, List<ArraySCSIProductId>> getSupportedSCSIVendorProducts();

    /**
     * Returns void, so a failed connection check can only be reported by throwing
     * ArrayCommunicationException.
     */
    public void checkManagementConnection(String managementServer, String username, String password)
    	throws ArrayCommunicationException;
    
    /**
     * Takes no credentials, unlike checkManagementConnection and the first getManagedArrays
     * overload.
     */
    public Map<ArrayManagementServerAttribute, List<String>> getArrayMgmtServerAttributes(String managementServer, 
    	List<ArrayManagementServerAttribute> attributes) throws ArrayCommunicationException;

    /**
     * UnsupportedOperationException is unchecked, so listing it changes nothing for the compiler;
     * it tells callers that an implementation may reject this call.
     */
    public List<Map<ManagedArrayAttribute, List<String>>> getManagedArrays(String managementServer, String username, String password)
    	throws ArrayCommunicationException, UnsupportedOperationException;
    
    /**
     * Overload with no server or credentials, in contrast to the one above that takes a server,
     * username and password.
     */
    public List<Map<ManagedArrayAttribute, List<String>>> getManagedArrays()
    	throws ArrayCommunicationException, UnsupportedOperationException;

    public String getArrayDisplayName(String arrayName) throws ArrayCommunicationException;

    /**
     * Unlike getArrayDisplayName, declares no checked exception.
     */
    public ArrayType getArrayType(String arrayName);

    /**
     * Takes a port WWN rather than an array name and returns a String identifier.
     */
    public String getArrayIdentifier(WWN portWwn) throws ArrayCommunicationException;

    public int getMaxDiskName(String arrayName) throws ArrayCommunicationException;

    /**
     * Returns port WWNs for one array; these can be passed as the portWwns list of
     * getArrayPortAttributes.
     */
    public List<WWN> getArrayPortWWNs(String arrayName) throws ArrayCommunicationException,
            UnsupportedOperationException;

    /**
     * Takes a list of port WWNs and returns a list of attribute maps rather than one map.
     */
    public List<Map<ArrayPortAttribute, List<String>>> getArrayPortAttributes(String arrayName,
    		List<WWN> portWwns, List<ArrayPortAttribute> attributes) 
    		throws ArrayCommunicationException;

    public List<String> getProcessorIdentifiers(String arrayName) throws ArrayCommunicationException;

    /**
     * Array-level counterpart of the other attribute queries; getSupportedArrayAttributes lists
     * the ArrayAttribute values that can be passed here.
     */
    public Map<ArrayAttribute, List<String>> getArrayAttributes(String arrayName,
            List<ArrayAttribute> attributes) throws ArrayCommunicationException, UnsupportedOperationException;

    public List<String> getArrayDiskIdentifiers(String arrayName) throws ArrayCommunicationException;

    /**
     * Same name as the one-argument form, with an added storage pool identifier; the identifiers
     * getStoragePools returns are also Strings.
     */
    public List<String> getArrayDiskIdentifiers(String arrayName, String storagePoolIdentifier) 
    	throws ArrayCommunicationException;

    /**
     * Looks up one disk identifier from a controller WWN, a boxed Long LUN and a target WWN, the
     * same three values getPresentationPathAttributes takes.
     */
    public String getArrayDiskIdentifier(String arrayName, WWN controllerName, 
    		Long lun, WWN targetWwn) throws ArrayCommunicationException;

    /**
     * Overload that takes disk names, where the one above takes a storage pool identifier.
     */
    public List<String> getArrayDiskIdentifiers(String arrayName,
            List<String> diskNames) throws ArrayCommunicationException,
            UnsupportedOperationException;

    /**
     * Single-disk form, returning one attribute map.
     */
    public Map<ArrayDiskAttribute, List<String>> getArrayDiskAttributes(String arrayName,
            String diskIdentifier, List<ArrayDiskAttribute> attributes) throws ArrayCommunicationException,
            UnsupportedOperationException;

    /**
     * List form of the query above, returning a list of attribute maps instead of one map.
     */
    public List<Map<ArrayDiskAttribute, List<String>>> getArrayDiskAttributes(String arrayName,
            List<String> diskIdentifiers, List<ArrayDiskAttribute> attributes)
            throws ArrayCommunicationException, UnsupportedOperationException;

    /**
     * Same name as the overload that adds a list of target WWNs.
     */
    public List<WWN> getConfiguredHostWWNs(String arrayName)
    	throws ArrayCommunicationException, UnsupportedOperationException;

    public List<WWN> getConfiguredHostWWNs(String arrayName, List<WWN> targetWwn)
        throws ArrayCommunicationException, UnsupportedOperationException;
    
    /**
     * Returns a list of maps, one list for a disk's replica targets; getReplicaSource returns a
     * single map.
     */
    public List<Map<ArrayDiskReplicaAttribute, List<String>>> getReplicaTargets(String arrayName, String disk,
        List<ArrayDiskReplicaAttribute> attributes) throws ArrayCommunicationException, UnsupportedOperationException;

    public Map<ArrayDiskReplicaAttribute, List<String>> getReplicaSource(String arrayName, String disk,
        List<ArrayDiskReplicaAttribute> attributes) throws ArrayCommunicationException, UnsupportedOperationException;

    /**
     * Takes a source disk and a target array and disk as four separate strings and returns one
     * attribute map.
     */
    public Map<ArrayDiskReplicaAttribute, List<String>> getReplicaAttributes(String arrayName, String disk, 
	String targetArrayName, String targetDisk, List<ArrayDiskReplicaAttribute> attributes) 
           throws ArrayCommunicationException;

    /**
     * List overload of the query above: the disk, target array and target disk arguments are lists
     * here and the result is a list of maps.
     */
    public List<Map<ArrayDiskReplicaAttribute, List<String>>> getReplicaAttributes(String arrayName, List<String> disk,
        List<String> targetArrayName, List<String> targetDisk, List<ArrayDiskReplicaAttribute> attributes) 
    throws ArrayCommunicationException;

    /**
     * Takes ArrayDisk objects rather than an array name plus identifiers, and maps each
     * replication type to an Integer.
     */
    public Map<ArrayReplicationType, Integer> getAvailableReplicationTypes(List<ArrayDisk> disks)
            throws ArrayCommunicationException, UnsupportedOperationException;

    /**
     * Addresses one path by controller WWN, LUN and target WWN and returns one attribute map.
     */
    public Map<ArrayDiskPresentationPathAttribute, List<String>> getPresentationPathAttributes(String arrayName,
            WWN controllerWWN, Long lun, WWN targetWwn,
            List<ArrayDiskPresentationPathAttribute> attributes)
            throws ArrayCommunicationException;

    /**
     * Takes a disk identifier instead of controller, LUN and target, and returns a list of path
     * attribute maps.
     */
    public List<Map<ArrayDiskPresentationPathAttribute, List<String>>> getArrayDiskPresentationPathAttributes(
            String arrayName, String arrayDiskIdentifier,
	    List<ArrayDiskPresentationPathAttribute> attributes)
            throws ArrayCommunicationException;

    /**
     * Queries paths by host port WWNs rather than by disk, using the same path attribute type.
     */
    public List<Map<ArrayDiskPresentationPathAttribute, List<String>>> getHostPresentationPathAttributes(
    	String arrayName, List<WWN> hostPortWwn, 
        List<ArrayDiskPresentationPathAttribute> attributes) throws ArrayCommunicationException;

    /**
     * Returns controller identifiers that can be passed one at a time to
     * getArrayControllerAttributes.
     */
    public List<String> getArrayControllerIdentifiers(String arrayName, List<WWN> hostPortWwn) 
    	throws ArrayCommunicationException, UnsupportedOperationException;

    /**
     * Queries a single controller by array name and controller identifier;
     * ArrayControllerImpl.queryAttributes forwards to this with its own array name and ID.
     */
    public Map<ArrayControllerAttribute, List<String>> getArrayControllerAttributes(String arrayName,
            String controllerIdentifier, List<ArrayControllerAttribute> attributes)
            throws ArrayCommunicationException;

    public List<String> getStoragePools(String arrayName) throws ArrayCommunicationException;

    /**
     * Takes a list of storage pool identifiers, such as those from getStoragePools, and returns a
     * list of names.
     */
    public List<String> getStoragePoolNames(String arrayName, List<String> storagePoolsId) throws ArrayCommunicationException;

    public List<Map<ArrayStoragePoolAttribute, List<String>>> getStoragePoolAttributes(String arrayName, 
    	List<String> storagePools, List<ArrayStoragePoolAttribute> attributes) throws ArrayCommunicationException;

    /**
     * The getSupported* methods take no array name, so their results cannot vary with an array
     * argument.
     */
    public List<ArrayAttribute> getSupportedArrayAttributes();

    public List<ArrayDiskAttribute> getSupportedArrayDiskAttributes();

    public List<ArrayDiskPresentationPathAttribute> getSupportedArrayDiskPathAttributes();

    public List<ArrayControllerAttribute> getSupportedArrayControllerAttributes();
    
    public List<ArrayPortAttribute> getSupportedArrayPortAttributes();

    public List<ArrayManagementServerAttribute> getSupportedMgmtServerAttributes();

    public List<ArrayDiskReplicaAttribute> getSupportedArrayDiskReplicaAttributes();

    public List<ArrayStoragePoolAttribute> getSupportedStoragePoolAttributes();

    /**
     * Looks up disk replicas by replica group ID rather than by disk.
     */
    public List<Map<ArrayDiskReplicaAttribute, List<String>>> getArrayDiskReplicas(String arrayName, 
	String replicaGroupId,List<ArrayDiskReplicaAttribute> attributes) throws ArrayCommunicationException, 
        UnsupportedOperationException;
    
    /**
     * The three isClone*Supported checks each take an array name and a replication type.
     */
    public boolean isCloneResyncSupported(String arrayName, ArrayReplicationType replicationType) 
    	throws ArrayCommunicationException;
    
    public boolean isCloneSplitSupported(String arrayName, ArrayReplicationType replicationType) 
    	throws ArrayCommunicationException;
    
    public boolean isCloneSupported(String arrayName, ArrayReplicationType replicationType)
    	throws ArrayCommunicationException;
    
    /**
     * Reports properties for a list of disk IDs and a replication type, as DiskPropertyType keys
     * mapped to string lists.
     */
    public List<Map<DiskPropertyType, List<String>>> getSupportedProperties(String arrayName, 
    		List<String> diskIds, ArrayReplicationType replicationType) throws ArrayCommunicationException, 
            UnsupportedOperationException;
    
    /**
     * Takes the same disk list and replication type as createClone.
     */
    public List<CloneStepRequirement> getCloneStepRequirements(String arrayName, 
            List<String> diskIds, ArrayReplicationType replicationType) throws ArrayCommunicationException, 
            UnsupportedOperationException;
    
    /**
     * Clone properties are given as DiskPropertyType maps with single String values, unlike the
     * List<String> values returned by getSupportedProperties.
     */
    public List<String> createClone(String arrayName, List<String> diskIds,
            ArrayReplicationType replicationType, List<Map<DiskPropertyType, String>> properties)
            throws ArrayCommunicationException, UnsupportedOperationException;
    
    /**
     * Takes master and clone disk lists as separate arguments, the same pairing the suspend and
     * resync calls use.
     */
    public void waitForCloneSync(String arrayName, List<String> masterDiskIds, List<String> cloneDiskIds,
            ArrayReplicationType replicationType) throws ArrayCommunicationException, UnsupportedOperationException;
    
    /**
     * The pre, main and post suspend stages take properties; each matching cleanup method takes
     * the same disk lists and type but no properties.
     */
    public List<String> preSuspendClone(String arrayName, List<String> masterDiskIds,
    		List<String> cloneDiskIds, ArrayReplicationType replicationType, 
    		List<Map<DiskPropertyType, String>> properties)
        throws ArrayCommunicationException, UnsupportedOperationException;

    /**
     * Cleanup counterpart of preSuspendClone.
     */
    public void cleanupPreSuspendClone(String arrayName, List<String> masterDiskIds,
            List<String> cloneDiskIds, ArrayReplicationType replicationType) 
            throws ArrayCommunicationException, UnsupportedOperationException;

    /**
     * Returns a list of strings, as preSuspendClone does; postSuspendClone returns nothing.
     */
    public List<String> suspendClone(String arrayName, List<String> masterDiskIds,
            List<String> cloneDiskIds, ArrayReplicationType replicationType, 
            List<Map<DiskPropertyType, String>> properties)
        throws ArrayCommunicationException, UnsupportedOperationException;
    
    /**
     * Cleanup counterpart of suspendClone.
     */
    public void cleanupSuspendClone(String arrayName, List<String> masterDiskIds,
            List<String> cloneDiskIds, ArrayReplicationType replicationType) 
            throws ArrayCommunicationException, UnsupportedOperationException;
    
    /**
     * Returns void, unlike preSuspendClone and suspendClone.
     */
    public void postSuspendClone(String arrayName, List<String> masterDiskIds,
            List<String> cloneDiskIds, ArrayReplicationType replicationType, 
            List<Map<DiskPropertyType, String>> properties)
        throws ArrayCommunicationException, UnsupportedOperationException;
    
    /**
     * Cleanup counterpart of postSuspendClone.
     */
    public void cleanupPostSuspendClone(String arrayName, List<String> masterDiskIds,
            List<String> cloneDiskIds, ArrayReplicationType replicationType) 
            throws ArrayCommunicationException, UnsupportedOperationException;
    
    /**
     * Takes a single disk list rather than master and clone lists.
     */
    public void waitForSuspendSync(String arrayName, List<String> diskIdentifiers,
            ArrayReplicationType replicationType) throws ArrayCommunicationException, UnsupportedOperationException;
    
    /**
     * The split stages take one disk list and a replication type, with no master/clone pairing and
     * no properties.
     */
    public void preSplitClone(String arrayName, List<String> diskIds,
    		ArrayReplicationType replicationType) throws ArrayCommunicationException, 
    		UnsupportedOperationException;
    
    public void splitClone(String arrayName, List<String> diskIds,
    		ArrayReplicationType replicationType) throws ArrayCommunicationException, 
    		UnsupportedOperationException;
    
    public void postSplitClone(String arrayName, List<String> diskIds,
    		ArrayReplicationType replicationType) throws ArrayCommunicationException, 
    		UnsupportedOperationException;
    
    /**
     * The resync stages take master and clone disk lists but no properties.
     */
    public void preResyncClone(String arrayName, List<String> masterDiskIds,
            List<String> cloneDiskIdentifiers, ArrayReplicationType replicationType)
            throws ArrayCommunicationException, UnsupportedOperationException;

    public void resyncClone(String arrayName, List<String> masterDiskIds,
                            List<String> cloneDiskIdentifiers, ArrayReplicationType replicationType)
            throws ArrayCommunicationException, UnsupportedOperationException;
    
    public void postResyncClone(String arrayName, List<String> masterDiskIds,
            List<String> cloneDiskIdentifiers, ArrayReplicationType replicationType)
    		throws ArrayCommunicationException, UnsupportedOperationException;

    /**
     * Declares no checked exception, so it can be called without handling
     * ArrayCommunicationException.
     */
    public Map<DiskPropertyType, List<String>> getSupportedCreateProperties(String arrayName);

    /**
     * Each disk to create is one map of DiskPropertyType to a single String.
     */
    public List<String> createDisks(String arrayName, 
            List<Map<DiskPropertyType, String>> disks) throws ArrayCommunicationException,
            UnsupportedOperationException;

    /**
     * Disks here are described with ArrayDiskAttribute maps of string lists, the shape
     * getArrayDiskAttributes returns; getSupportedCreateArrayDiskAttributes lists the usable keys.
     */
    public List<String> createArrayDisks(String arrayName,                          
            List<Map<ArrayDiskAttribute, List<String>>> disks)
            throws ArrayCommunicationException, UnsupportedOperationException;

    /**
     * New sizes are passed as a list of Long values separate from the list of disk identifiers.
     */
    public List<String> expandDisks(String arrayName, 
            List<String> disks, List<Long> newDiskSizesGiB) throws ArrayCommunicationException,
            UnsupportedOperationException;

    /**
     * Returns a String; getSupportedModifyArrayDiskAttributes lists the keys attributesToModify
     * may use.
     */
    public String modifyDisk(String arrayName, String diskIdentifier, 
    		Map<ArrayDiskAttribute, List<String>> attributesToModify)
    		throws ArrayCommunicationException, UnsupportedOperationException;
    
    /**
     * Disks, LUNs, target ports and path attribute maps are passed as four separate lists.
     */
    public void present(String arrayName, List<String> diskIdentifiers,
            List<Long> luns, List<WWN> targetPorts, 
            List<Map<ArrayDiskPresentationPathAttribute, List<String>>> pathAttributes)
    		throws ArrayCommunicationException, UnsupportedOperationException;
    
    /**
     * Takes no LUN list, only disks and target ports.
     */
    public void unpresent(String arrayName, List<String> diskIdentifiers,
                          List<WWN> targetPorts) throws ArrayCommunicationException,
            UnsupportedOperationException;

    public void deleteDisk(String arrayName, List<String> disks)
            throws ArrayCommunicationException, UnsupportedOperationException;
    
    /**
     * Returns every host group of the array as a list of attribute maps; getHostGroupsByIds
     * narrows this with a list of IDs.
     */
    public List<Map<ArrayHostGroupAttribute, List<String>>> getHostGroups(String arrayName, 
	List<ArrayHostGroupAttribute> attributes) throws ArrayCommunicationException;

    public List<Map<ArrayHostGroupAttribute, List<String>>> getHostGroupsByIds(String arrayName, 
	List<String> groupIds, List<ArrayHostGroupAttribute> attributes) throws ArrayCommunicationException;

    /**
     * Keyed by host port WWN, each key holding a list of group maps, so one port can map to
     * several groups.
     */
    public Map<WWN, List<Map<ArrayHostGroupAttribute, List<String>>>> getHostGroupsByHostPorts(String arrayName, 
	List<WWN> hostPortWwns, List<ArrayHostGroupAttribute> attributes) 
	throws ArrayCommunicationException;
    
    /**
     * Returns an attribute map after creation; getSupportedCreateHostGroupAttributes lists the
     * keys attributes may use.
     */
    public Map<ArrayHostGroupAttribute, List<String>> createHostGroup(String arrayName, 
	Map<ArrayHostGroupAttribute, List<String>> attributes) throws ArrayCommunicationException;

    /**
     * Addressed by group ID; getSupportedModifyHostGroupAttributes lists the allowed keys.
     */
    public Map<ArrayHostGroupAttribute, List<String>> modifyHostGroup(String arrayName, String hostGroupId,
        Map<ArrayHostGroupAttribute, List<String>> attributes) throws ArrayCommunicationException;
    
    public void deleteHostGroup(String arrayName, String groupId) 
	   throws ArrayCommunicationException;
    
    /**
     * Takes a list of array names and, unlike most queries here, declares no checked exception.
     */
    public List<ArrayAlarm> getArrayAlarms(List<String> arrayNames);

    public List<String> getReplicaGroups(String arrayName)
            throws ArrayCommunicationException;
    
    /**
     * Overload without group IDs; the one below takes a list of group IDs.
     */
    public List<Map<ArrayReplicaGroupAttribute, List<String>>> getReplicaGroupAttributes(String arrayName, 
        List<ArrayReplicaGroupAttribute> attributes) throws ArrayCommunicationException;

    public List<Map<ArrayReplicaGroupAttribute, List<String>>> getReplicaGroupAttributes(String arrayName, 
        List<String> groupIds, List<ArrayReplicaGroupAttribute> attributes) throws ArrayCommunicationException;

    /**
     * Acts on a list of replica group IDs, as the suspend and resume calls do.
     */
    public void changeReplicationDirection(String arrayName, List<String> groupIds, 
        boolean replicationOnly) throws ArrayCommunicationException;
    
    public void suspendReplication(String arrayName, List<String> groupIds)
        throws ArrayCommunicationException;
    
    public void resumeReplication(String arrayName, List<String> groupIds)
        throws ArrayCommunicationException;

    /**
     * getSupportedModifyReplicaGroupAttributes lists the keys attributes may use.
     */
    public Map<ArrayReplicaGroupAttribute, List<String>> modifyReplicaGroup(String arrayName, 
        String groupId, Map<ArrayReplicaGroupAttribute, List<String>> attributes) 
        throws ArrayCommunicationException;
    /**
     * Takes disk identifiers and clone identifiers as two lists.
     */
    public void rollback(String arrayName, List<String> diskIdentifiers, List<String> cloneIdentifiers) 
        throws ArrayCommunicationException;

    /**
     * Takes array names and management servers as two separate lists.
     */
    public void activeManageArrays(List<String> arrayNames, 
            List<String> managementServers) throws ArrayCommunicationException;
    
    public List<ArrayReplicaGroupAttribute> getSupportedArrayReplicaGroupAttributes();

    public List<ArrayHostGroupAttribute> getSupportedHostGroupAttributes();
    
    public List<ArrayHostGroupAttribute> getSupportedCreateHostGroupAttributes();
    
    public List<ArrayHostGroupAttribute> getSupportedModifyHostGroupAttributes();
    
    public List<ArrayDiskAttribute> getSupportedModifyArrayDiskAttributes();

    public List<ArrayDiskAttribute> getSupportedCreateArrayDiskAttributes();

    public List<ArrayReplicaGroupAttribute> getSupportedModifyReplicaGroupAttributes();
}

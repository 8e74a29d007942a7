/* Stand-in for the host framework's type of this name; only the members this project uses. */
package com.hp.asi.core.api.array;

import com.hp.asi.core.api.array.attributes.ArrayAttribute;
import com.hp.asi.core.api.array.attributes.ArrayDiskAttribute;
import com.hp.asi.core.api.array.attributes.ArrayDiskPresentationPathAttribute;
import com.hp.asi.core.api.array.attributes.ArrayHostGroupAttribute;
import com.hp.asi.core.api.array.enums.ArrayReplicationType;
import com.hp.asi.core.api.common.WWN;

import java.util.List;
import java.util.Map;

public interface Array {
    String getDisplayName();

    String getName();

    ArrayDisk getArrayDisk(String diskIdentifier) throws ArrayCommunicationException;

    List<? extends ArrayDisk> getArrayDisks(List<String> arrayDiskIdentifiers) throws ArrayCommunicationException;

    List<? extends ArrayDisk> getArrayDiskByName(List<String> arrayDiskNames)
            throws ArrayCommunicationException, LicenseValidationException;

    List<? extends ArrayDisk> createDisks(List<Map<ArrayDiskAttribute, List<String>>> diskAttrs)
            throws ArrayCommunicationException, DiskCreationException;

    List<? extends ArrayDisk> modifyDisks(List<? extends ArrayDisk> disks,
            List<Map<ArrayDiskAttribute, List<String>>> diskAttrs)
            throws ArrayCommunicationException, LicenseValidationException;

    boolean supportsParking() throws ArrayCommunicationException;

    List<? extends ArrayDisk> preSuspendClone(List<? extends ArrayDisk> sources, List<? extends ArrayDisk> targets,
            ArrayReplicationType replicationType, List<Map<DiskPropertyType, String>> diskProperties)
            throws ArrayCommunicationException, LicenseValidationException;

    List<? extends ArrayDisk> createClone(List<? extends ArrayDisk> sourceDisks, ArrayReplicationType type,
            List<Map<DiskPropertyType, String>> properties)
            throws ArrayCommunicationException, LicenseValidationException;

    boolean isCloneResyncSupported(ArrayReplicationType type) throws ArrayCommunicationException;

    boolean isCloneSplitSupported(ArrayReplicationType type) throws ArrayCommunicationException;

    boolean isCloneSupported(ArrayReplicationType type) throws ArrayCommunicationException;

    void waitForSuspendSync(List<? extends ArrayDisk> targets, ArrayReplicationType replicationType)
            throws ArrayCommunicationException;

    Map<ArrayReplicationType, Integer> getAvailableReplicationTypes(List<ArrayDisk> disks)
            throws ArrayCommunicationException;

    void changeReplicationDirection(Array replicationTargetSystem, List<ArrayReplicaGroup> replicationGroups,
            boolean isSwap) throws ArrayCommunicationException;

    void suspendReplication(Array replicationTargetSystem, List<ArrayReplicaGroup> replicationGroups)
            throws ArrayCommunicationException;

    void resumeReplication(Array replicationTargetSystem, List<ArrayReplicaGroup> replicationGroups)
            throws ArrayCommunicationException;

    List<? extends ArrayReplicaGroup> getReplicaGroups() throws ArrayCommunicationException;

    ArrayReplicaGroup getReplicaGroup(String replicaGroupIdentifier) throws ArrayCommunicationException;

    void rollback(List<? extends ArrayDisk> origA, List<? extends ArrayDisk> clone1B)
            throws ArrayCommunicationException;

    ArrayController getArrayController(String identifier) throws ArrayCommunicationException;

    ArrayController getArrayController(WWN portWWN) throws ArrayCommunicationException;

    List<? extends ArrayController> getArrayControllers() throws ArrayCommunicationException;

    List<ArrayController> getArrayControllers(List<WWN> portWWNs) throws ArrayCommunicationException;

    List<ArrayAttribute> getSupportedAttributes();

    boolean isManagedByManagementServer();

    Map<ArrayAttribute, List<String>> queryAttributes(List<ArrayAttribute> attrs)
            throws ArrayCommunicationException;

    List<? extends ArrayDiskPresentationPath> getDiskPaths(List<ArrayDisk> disks) throws ArrayCommunicationException;

    List<? extends ArrayDiskPresentationPath> getHostPaths(List<WWN> hostPortWWNs)
            throws ArrayCommunicationException;

    List<? extends ArrayDiskPresentationPath> getPaths(List<WWN> hostPortWWNs, List<ArrayDisk> disks)
            throws ArrayCommunicationException;

    ArrayDiskPresentationPath getPath(WWN arrayPort, WWN hostPort, long lun);

    Map<WWN, List<Map<ArrayHostGroupAttribute, List<String>>>> getArrayHostGroupAttributes(List<WWN> hostPortWwns,
            List<ArrayHostGroupAttribute> attrs) throws ArrayCommunicationException;

    List<? extends ArrayDisk> present(List<WWN> hostPortWWNs, List<? extends ArrayDisk> disks, List<Long> luns)
            throws ArrayCommunicationException, LicenseValidationException;

    List<? extends ArrayDisk> present(List<WWN> hostPortWWNs, List<? extends ArrayDisk> disks, List<Long> luns,
            List<Map<ArrayDiskPresentationPathAttribute, List<String>>> attrs, boolean presentToWwns)
            throws ArrayCommunicationException, LicenseValidationException;

    void unpresent(List<WWN> hostPortWWNs, List<? extends ArrayDisk> disks)
            throws ArrayCommunicationException, LicenseValidationException;

    void unpresent(List<WWN> hostPortWWNs, List<? extends ArrayDisk> disks, boolean unPresentToWwns)
            throws ArrayCommunicationException, LicenseValidationException;

    List<WWN> getHostPortWWNs() throws ArrayCommunicationException;

    List<? extends ArrayHostGroup> getHostGroups() throws ArrayCommunicationException, LicenseValidationException;

    List<? extends ArrayHostGroup> getHostGroupsByIDs(List<String> identifiers)
            throws ArrayCommunicationException, LicenseValidationException;

    List<? extends ArrayHostGroup> getHostGroupsByWWNs(List<WWN> hostWWNs)
            throws ArrayCommunicationException, LicenseValidationException;

    ArrayHostGroup createHostGroup(Map<ArrayHostGroupAttribute, List<String>> hostGroupAttrs)
            throws ArrayCommunicationException, LicenseValidationException;

    void deleteHostGroup(ArrayHostGroup hostGroup) throws ArrayCommunicationException, LicenseValidationException;

    ArrayManagementServer getManagementServer(String identifier);

    List<? extends ArrayStoragePool> getAllStoragePools() throws ArrayCommunicationException, LicenseValidationException;

    List<? extends ArrayStoragePool> getStoragePools(List<String> identifiers)
            throws ArrayCommunicationException, LicenseValidationException;

    ArrayStoragePool getStoragePool(String poolIdentifier) throws ArrayCommunicationException, LicenseValidationException;
}

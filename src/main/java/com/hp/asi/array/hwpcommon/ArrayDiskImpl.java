/*
 * Represents one disk on a storage array and answers queries about it by asking the array's
 * ArrayAccess. Callers get instances through the static getArrayDisk and getArrayDisks factories,
 * which share one disk object per array type, array name and disk id through a static cache; the
 * private constructor is called only from that cache's createObject. The display name and pool id
 * are kept after a lookup, and refresh clears the display name on every cached disk. Clone,
 * replica and presentation-path queries turn the ids returned by the access layer into cached
 * disk, replica and path objects.
 */
package com.hp.asi.array.hwpcommon;

import com.hp.asi.core.api.array.ArrayCommunicationException;
import com.hp.asi.core.api.array.ArrayDisk;
import com.hp.asi.core.api.array.ArrayDiskPresentationPath;
import com.hp.asi.core.api.array.ArrayDiskReplica;
import com.hp.asi.core.api.array.ArrayStoragePool;
import com.hp.asi.core.api.array.LicenseValidationException;
import com.hp.asi.core.api.array.attributes.ArrayDiskAttribute;
import com.hp.asi.core.api.array.attributes.ArrayDiskPresentationPathAttribute;
import com.hp.asi.core.api.array.attributes.ArrayDiskReplicaAttribute;
import com.hp.asi.core.api.array.enums.ArrayReplicationStatus;
import com.hp.asi.core.api.common.WWN;
import com.hp.asi.core.util.WeakCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArrayDiskImpl implements
      ArrayDisk
   {
   /**
    * Shared by the disks of all arrays; keys carry the array type and name, so equal disk ids on
    * different arrays do not collide.
    */
   private static final ArrayDiskCache arrayDiskCache = new ArrayDiskCache();

   private final ArrayAccess           access;

   private final ArrayImpl             array;

   /**
    * Filled lazily by getDiskDisplayName or queryAttributes and reset to null by
    * clearChangeableData, so the next read queries the array again.
    */
   private String                      displayName;

   private final String                diskIdentifier;

   /**
    * Written by queryAttributes, only while still null, and overwritten on each getDiskStoragePool
    * call; refresh does not reset it.
    */
   private String                      poolName;

   /**
    * Looks up the cache first and builds a DataStructure only on a miss. The result can be null,
    * because createObject returns null when the constructor throws ArrayCommunicationException.
    */
   static final ArrayDiskImpl getArrayDisk(final ArrayImpl array, final String diskId) throws ArrayCommunicationException {
      final String arrayDiskIdentifier = generateArrayDiskIdentifier(array, diskId);

      ArrayDiskImpl arrayDisk = arrayDiskCache.getObject(arrayDiskIdentifier);

      if (arrayDisk == null)
         {
            final DataStructure disk = new DataStructure(array, diskId);
            arrayDisk = getArrayDisk(arrayDiskIdentifier, disk);
         }

      return arrayDisk;
   }

   private static String generateArrayDiskIdentifier(final ArrayImpl array, final String diskId) {
      // For example, type X, array name A1 and disk 7 give the key X_A1_7. Hyphens are kept here
      // although equals ignores them, so ids differing only in hyphens get separate cached
      // instances that still compare equal.
      return array.getType().toString() + "_" + array.getName() + "_" + diskId;
   }

   /**
    * Results keep the order of diskIds. An id listed twice gives the same cached instance twice,
    * and an empty list gives an empty result.
    */
   static final List<ArrayDiskImpl> getArrayDisks(final ArrayImpl array, final List<String> diskIds) throws ArrayCommunicationException {
      final List<ArrayDiskImpl> disks = new ArrayList<ArrayDiskImpl>();
      for (final String diskId : diskIds)
         {
            final String arrayDiskIdentifier = generateArrayDiskIdentifier(array, diskId);
            ArrayDiskImpl arrayDisk = arrayDiskCache.getObject(arrayDiskIdentifier);
            if (arrayDisk == null)
               {
                  arrayDisk = getArrayDisk(arrayDiskIdentifier, new DataStructure(array, diskId));
               }

            disks.add(arrayDisk);
         }

      return disks;
   }

   /**
    * Hands the key and init data to the cache, whose createObject builds the disk from the
    * DataStructure.
    */
   private static final ArrayDiskImpl getArrayDisk(final String arrayDiskIdentifier,
         final DataStructure initData) {

      return arrayDiskCache.addObject(arrayDiskIdentifier, initData);
   }

   private ArrayDiskImpl(final ArrayImpl array, final DataStructure disk)
         throws ArrayCommunicationException {

      this.access = array.getArrayFactory().getArrayAccess();
      this.array = array;
      this.diskIdentifier = disk.getDiskIdentifier();
   }

   @Override
   public ArrayImpl getArray() {
      return array;
   }

   @Override
   public String getIdentifier() {
      return diskIdentifier;
   }

   @Override
   public String getDiskIdentifier() {
      return diskIdentifier;
   }

   public String getDiskDisplayName() throws UnsupportedOperationException,
         ArrayCommunicationException {
      // The name is fetched at most once until it is cleared. If the array reports no DISK_NAME
      // value, the field stays null and every later call queries again.
      if (displayName == null)
         {
            final List<ArrayDiskAttribute> attributes = new ArrayList<ArrayDiskAttribute>();
            attributes.add(ArrayDiskAttribute.DISK_NAME);

            final Map<ArrayDiskAttribute, List<String>> diskAttributeMap = access
                  .getArrayDiskAttributes(array.getName(), diskIdentifier, attributes);

            List<String> displayNames = diskAttributeMap.get(ArrayDiskAttribute.DISK_NAME);
            if (displayNames != null && !displayNames.isEmpty())
               {
                  displayName = displayNames.get(0);
               }
         }

      return displayName;
   }

   /**
    * Clone progress, clone pair status, size and the snapshot queries below are not served by this
    * class and throw UnsupportedOperationException.
    */
   public Double getCloneCopyProgress() throws UnsupportedOperationException {
      throw new UnsupportedOperationException();
   }

   public ArrayReplicationStatus getClonePairStatus() throws UnsupportedOperationException {
      throw new UnsupportedOperationException();
   }

   public ArrayDisk getCloneSource() throws ArrayCommunicationException, UnsupportedOperationException {
      final List<ArrayDiskReplicaAttribute> replicaAttributes = new ArrayList<ArrayDiskReplicaAttribute>();
      replicaAttributes.add(ArrayDiskReplicaAttribute.SOURCE_ARRAY_ID);
      replicaAttributes.add(ArrayDiskReplicaAttribute.SOURCE_DISK_ID);

      final Map<ArrayDiskReplicaAttribute, List<String>> replicaAttributeMap = access
            .getReplicaSource(array.getName(), diskIdentifier, replicaAttributes);

      // Only the first value of each attribute is used.
      final String sourceArrayId = getAttributeValue(replicaAttributeMap, ArrayDiskReplicaAttribute.SOURCE_ARRAY_ID);
      final String sourceDiskId = getAttributeValue(replicaAttributeMap, ArrayDiskReplicaAttribute.SOURCE_DISK_ID);

      // A disk that is not a clone is expected to report no source, so a missing or empty id on
      // either side gives null rather than an error.
      if (sourceArrayId == null
            || sourceDiskId == null
            || sourceArrayId.isEmpty()
            || sourceDiskId.isEmpty())
         {
            return null;
         }

      try
         {
            // The source may live on another array, so the array is resolved through the factory
            // by id before the disk is taken from the cache. A license failure there is rethrown
            // as ArrayCommunicationException, keeping the declared exceptions unchanged.
            return getArrayDisk(array.getArrayFactory().getArray(sourceArrayId), sourceDiskId);
         }
      catch (final LicenseValidationException e)
         {
            throw new ArrayCommunicationException(e);
         }
   }

   public List<? extends ArrayDisk> getClones() throws ArrayCommunicationException,
         UnsupportedOperationException {
      final List<ArrayDiskReplicaAttribute> replicaAttributes = new ArrayList<ArrayDiskReplicaAttribute>();
      replicaAttributes.add(ArrayDiskReplicaAttribute.TARGET_ARRAY_ID);
      replicaAttributes.add(ArrayDiskReplicaAttribute.TARGET_DISK_ID);

      final List<Map<ArrayDiskReplicaAttribute, List<String>>> replicaTargets = access
            .getReplicaTargets(array.getName(), diskIdentifier, replicaAttributes);

      List<ArrayDiskImpl> clones = new ArrayList<ArrayDiskImpl>();
      // Each map describes one replica target; targets missing either id are skipped instead of
      // ending the loop.
      for (final Map<ArrayDiskReplicaAttribute, List<String>> replicaAttributeMap : replicaTargets)
         {
            final String targetArrayId = getAttributeValue(replicaAttributeMap, ArrayDiskReplicaAttribute.TARGET_ARRAY_ID);
            final String targetDiskId = getAttributeValue(replicaAttributeMap, ArrayDiskReplicaAttribute.TARGET_DISK_ID);

            if (targetArrayId == null
                  || targetDiskId == null
                  || targetArrayId.isEmpty()
                  || targetDiskId.isEmpty())
               {
                  continue;
               }

            try
               {
                  final ArrayDiskImpl arrayDisk = getArrayDisk(
                        array.getArrayFactory().getArray(targetArrayId), targetDiskId);
                  // Needed because the cache yields null when building the disk fails; such
                  // targets are dropped from the result.
                  if (arrayDisk != null)
                     {
                        clones.add(arrayDisk);
                     }
               }
            catch (final LicenseValidationException e)
               {
                  throw new ArrayCommunicationException(e);
               }
         }

      return clones;
   }

   public Long getSize() throws UnsupportedOperationException {
      throw new UnsupportedOperationException();
   }

   public ArrayDisk getSnapshotSource() throws ArrayCommunicationException,
         UnsupportedOperationException {
      throw new UnsupportedOperationException();
   }

   public boolean isClone() throws UnsupportedOperationException {
      throw new UnsupportedOperationException();
   }

   public boolean isSnapshot() {
      throw new UnsupportedOperationException();
   }

   public List<ArrayDiskImpl> getSnapshots() throws ArrayCommunicationException {
      throw new UnsupportedOperationException();
   }

   public ArrayDiskImpl getSnapshotParent() throws ArrayCommunicationException {
      throw new UnsupportedOperationException();
   }

   /**
    * Carries the array and disk id into the cache so createObject can build the disk.
    */
   private static class DataStructure
      {
      private ArrayImpl array;

      private String    diskIdentifier;

      DataStructure(final ArrayImpl array, final String diskIdentifier) {
         this.array = array;
         this.diskIdentifier = diskIdentifier;
      }

      ArrayImpl getArray() {
         return array;
      }

      String getDiskIdentifier() {
         return diskIdentifier;
      }
      }

   private static class ArrayDiskCache extends
         WeakCache<String, ArrayDiskImpl, DataStructure>
      {
      @Override
      protected ArrayDiskImpl createObject(final String identifier, final DataStructure initData) {
         {
            try
               {
                  return new ArrayDiskImpl(initData.getArray(), initData);
               }
            catch (final ArrayCommunicationException e)
               {
                  // A failed build is reported as a null cache entry instead of an exception,
                  // which is why callers test the result for null.
                  return null;
               }
         }
      }
   }

   /**
    * Asks the access layer on every call; nothing is cached here.
    */
   public List<ArrayDiskAttribute> getSupportedAttributes() {
      return access.getSupportedArrayDiskAttributes();
   }

   public Map<ArrayDiskAttribute, List<String>> queryAttributes(final List<ArrayDiskAttribute> attributes)
         throws ArrayCommunicationException {
      final Map<ArrayDiskAttribute, List<String>> configurationAttributes = access.getArrayDiskAttributes(
            array.getName(), diskIdentifier,
            attributes);

      // Besides returning the raw map, the first DISK_NAME and STORAGE_POOL_ID values fill
      // displayName and poolName when those are still unset, saving a later lookup.
      if (null != configurationAttributes)
         {
            List<String> diskNames = null;
            List<String> poolIds = null;

            if (displayName == null)
               {
                  diskNames = configurationAttributes.get(ArrayDiskAttribute.DISK_NAME);
                  if (diskNames != null && !diskNames.isEmpty())
                     {
                        displayName = diskNames.get(0);
                     }
               }

            // getDiskStoragePool also sets poolName, from a fresh query.
            if (poolName == null)
               {
                  poolIds = configurationAttributes.get(ArrayDiskAttribute.STORAGE_POOL_ID);
                  if (poolIds != null && !poolIds.isEmpty())
                     {
                        poolName = poolIds.get(0);
                     }
               }
         }
      else
         {
            // A null answer becomes an empty map, so callers never have to test the result for
            // null.
            return new HashMap<ArrayDiskAttribute, List<String>>();
         }

      return configurationAttributes;
   }

   @Override
   public List<? extends ArrayDiskPresentationPath> getPresentationPaths()
         throws ArrayCommunicationException {
      final List<ArrayDiskPresentationPath> presentationPaths = new ArrayList<ArrayDiskPresentationPath>();

      // Narrows the attributes the access layer supports to the array port WWN, host WWN and LUN,
      // so an unsupported one is never requested.
      List<ArrayDiskPresentationPathAttribute> attributes = access.getSupportedArrayDiskPathAttributes();
      List<ArrayDiskPresentationPathAttribute> toRetain = new ArrayList<ArrayDiskPresentationPathAttribute>();
      toRetain.add(ArrayDiskPresentationPathAttribute.ARRAY_PORT_WWN);
      toRetain.add(ArrayDiskPresentationPathAttribute.HOST_WWN);
      toRetain.add(ArrayDiskPresentationPathAttribute.LUN_NUMBER);
      attributes.retainAll(toRetain);

      final List<Map<ArrayDiskPresentationPathAttribute, List<String>>> pathAttributes = access.getArrayDiskPresentationPathAttributes(
            array.getName(), diskIdentifier, attributes);
      // Each map is one path. A path reported without a LUN value cannot be addressed, so it is
      // left out.
      for (final Map<ArrayDiskPresentationPathAttribute, List<String>> path : pathAttributes)
         {
            final String lun = getAttributeValue(path, ArrayDiskPresentationPathAttribute.LUN_NUMBER);
            if (lun == null)
               continue;
            // make a path out of it
            final WWN arrayWWN = WWN.parse(getAttributeValue(path, ArrayDiskPresentationPathAttribute.ARRAY_PORT_WWN));
            final WWN hostWWN = WWN.parse(getAttributeValue(path, ArrayDiskPresentationPathAttribute.HOST_WWN));
            // Long.valueOf throws NumberFormatException if the LUN text is not a decimal number,
            // and that ends the whole call.
            final Long lunNumber = Long.valueOf(lun);

            // Paths are shared through their own cache keyed by array port WWN, host WWN and LUN,
            // so the same triple returns the same object.
            final ArrayDiskPresentationPathImpl realPath = ArrayDiskPresentationPathImpl.getPath(
                  array, arrayWWN, hostWWN, lunNumber);
            // Storing the id here means the path's getArrayDisk can return this disk without
            // asking the array for it.
            realPath.setDiskIdentifier(diskIdentifier);
            presentationPaths.add(realPath);
         }

      return presentationPaths;
   }

   public List<ArrayDiskReplica> getReplications() throws ArrayCommunicationException {
      List<ArrayDiskReplica> replications = new ArrayList<ArrayDiskReplica>();
      List<ArrayDiskReplicaAttribute> replicaAttributes = new ArrayList<ArrayDiskReplicaAttribute>();
      replicaAttributes.add(ArrayDiskReplicaAttribute.TARGET_ARRAY_ID);
      replicaAttributes.add(ArrayDiskReplicaAttribute.TARGET_DISK_ID);
      replicaAttributes.add(ArrayDiskReplicaAttribute.DR_GROUP_NAME);
      replicaAttributes.add(ArrayDiskReplicaAttribute.TARGET_ARRAY_NAME);
      replicaAttributes.add(ArrayDiskReplicaAttribute.TARGET_DISK_NAME);

      List<Map<ArrayDiskReplicaAttribute, List<String>>> replicas = access
            .getReplicaTargets(array.getName(), diskIdentifier, replicaAttributes);

      for (Map<ArrayDiskReplicaAttribute, List<String>> replica : replicas)
         {
            final String targetArrayId = HelperMethods.getAttributeValue(replica, ArrayDiskReplicaAttribute.TARGET_ARRAY_ID);
            final String targetDiskId = HelperMethods.getAttributeValue(replica, ArrayDiskReplicaAttribute.TARGET_DISK_ID);
            // A target whose array id equals this array's name is treated as local and resolved to
            // a disk object. Any other target, including one without an array id, becomes a remote
            // replica built from the raw attribute map.
            if (targetArrayId != null && targetArrayId.equals(array.getName()))
               {
                  replications.add(ArrayDiskReplicaImpl.getArrayDiskReplica(this,
                        array.getArrayDisk(targetDiskId)));
               }
            else
               {
                  replications.add(ArrayDiskReplicaImpl.getRemoteDiskReplica(this, replica));
               }
         }

      return replications;
   }

   /**
    * Only the display name is treated as changeable; the disk id and array never change for an
    * instance.
    */
   void clearChangeableData() {
      this.displayName = null;
   }

   /**
    * Clears the display name of every disk currently held by the cache, so the next
    * getDiskDisplayName call queries the array again.
    */
   static void refresh() {
      List<ArrayDiskImpl> disks = arrayDiskCache.getCachedObjects();

      for (ArrayDiskImpl disk : disks)
         {
            disk.clearChangeableData();
         }
   }

   <T> String getAttributeValue(final Map<T, List<String>> attributes,
         final T attr) {
      // Gives the first value for attr, or null when the key is absent or its list is empty.
      final List<String> values = attributes.get(attr);
      if (values == null || values.size() == 0)
         return null;
      return values.get(0);
   }

   public ArrayStoragePool getDiskStoragePool() throws UnsupportedOperationException,
         ArrayCommunicationException {
      // The pool id is read from the array on every call, and poolName is overwritten, possibly
      // with null.
      List<ArrayDiskAttribute> attributes = new ArrayList<ArrayDiskAttribute>();
      // The pool id is only requested when the access layer supports STORAGE_POOL_ID; otherwise
      // null is returned without querying the array.
      if (access.getSupportedArrayDiskAttributes().contains(ArrayDiskAttribute.STORAGE_POOL_ID))
         {
            attributes.add(ArrayDiskAttribute.STORAGE_POOL_ID);

            Map<ArrayDiskAttribute, List<String>> configurationAttributes = access
                  .getArrayDiskAttributes(array.getName(), diskIdentifier,
                        attributes);
            poolName = getAttributeValue(configurationAttributes,
                  ArrayDiskAttribute.STORAGE_POOL_ID);
            return ArrayStoragePoolImpl.getArrayStoragePool(array, poolName);
         }

      return null;
   }

   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      // Uses only the hyphen-free disk id, matching equals; for example, ids 1-2 and 12 both hash
      // as 31 plus the hash of the string 12. A null id gives 31.
      result = prime * result + ((this.diskIdentifier == null) ? 0 : formatDiskId(this.diskIdentifier).hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (obj instanceof ArrayDiskImpl)
         {
            ArrayDiskImpl that = (ArrayDiskImpl) obj;
            String thisID = formatDiskId(this.diskIdentifier);
            String thatID = formatDiskId(that.diskIdentifier);
            // Two disks are equal when they belong to equal arrays and their ids match after
            // hyphens are removed, so AB-12 and AB12 on the same array compare equal.
            return this.array.equals(that.array) && thisID.equals(thatID);
         }
      else
         {
            return false;
         }
   }

   /**
    * Removes every hyphen; an id without hyphens is returned unchanged.
    */
   private String formatDiskId(String id) {
      if (id.indexOf("-") == -1) //$NON-NLS-1$
         return id;
      else
         return id.replace("-", ""); //$NON-NLS-1$ //$NON-NLS-2$

   }
   }

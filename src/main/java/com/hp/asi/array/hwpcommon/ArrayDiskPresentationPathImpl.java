package com.hp.asi.array.hwpcommon;

import com.hp.asi.core.api.array.ArrayCommunicationException;
import com.hp.asi.core.api.array.ArrayDiskPresentationPath;
import com.hp.asi.core.api.array.attributes.ArrayDiskPresentationPathAttribute;
import com.hp.asi.core.api.array.enums.ArrayProtocol;
import com.hp.asi.core.api.common.WWN;
import com.hp.asi.core.util.WeakCache;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One object per array port WWN, host port WWN and LUN, kept in a weak cache. The array is not
 * part of the key.
 */
public class ArrayDiskPresentationPathImpl implements
      ArrayDiskPresentationPath {
   /**
    * Shared by all arrays. Keys come from DataStructure.getIdentifier.
    */
   private static final PresentationPathCache presentationPathCache = new PresentationPathCache();

   /**
    * The access to the real array
    */
   private final ArrayAccess            access;

   /**
    * The array that this presentation path is for
    */
   private ArrayImpl                    array;

   /**
    * The port on the array that handled this request
    */
   private WWN                          arrayPortWWN;

   /**
    * The host port that the disk is presented to
    */
   private WWN                          hostPortWWN;

   /**
    * Logical Unit Number
    */
   private Long                         lunNumber;

   /**
    * The identifier used by the array to identify this disk
    */
   private String                       diskIdentifier;

   /**
    * Returns the cached path object, building it if needed
    * 
    * @param array
    *           - array used to perform facility access
    * @param arrayPortWWN
    *           - array port wwn
    * @param hostPortWWN
    *           - host port wwn
    * @param lunNumberOnHost
    *           - lun used to present the disk
    */
   static final ArrayDiskPresentationPathImpl getPath(final ArrayImpl array, final WWN arrayPortWWN, final WWN hostPortWWN, final Long lunNumberOnHost) {
      // The init data also yields the cache key, so the key is computed even on a cache hit.
      final DataStructure path = new DataStructure(array, arrayPortWWN, hostPortWWN, lunNumberOnHost);

      ArrayDiskPresentationPathImpl presentationPath = presentationPathCache.getObject(path.getIdentifier());

      if (presentationPath != null)
         return presentationPath;

      return presentationPathCache.addObject(path.getIdentifier(), path);
   }

   /**
    * The disk id is not set here. It comes from setDiskIdentifier or is fetched lazily in
    * getArrayDisk.
    */
   private ArrayDiskPresentationPathImpl(final DataStructure initData) {
      array = initData.getArray();
      access = initData.getArray().getArrayFactory().getArrayAccess();
      arrayPortWWN = initData.getArrayPortWWN();
      hostPortWWN = initData.getHostPortWWN();
      lunNumber = initData.getLunNumber();
   }

   public ArrayProtocol getProtocol() {
      // Always reports FC.
      return ArrayProtocol.FC;
   }

   public Long getLUN() {
      return lunNumber;
   }

   @Override
   public boolean equals(Object that) {
      if (that instanceof ArrayDiskPresentationPathImpl)
         {
            ArrayDiskPresentationPathImpl otherPath = (ArrayDiskPresentationPathImpl) that;
            // Compares only the three key parts, so the array and the disk id do not affect
            // equality.
            return this.arrayPortWWN.equals(otherPath.arrayPortWWN)
                  && this.hostPortWWN.equals(otherPath.hostPortWWN)
                  && this.lunNumber.equals(otherPath.lunNumber);
         }
      else
         {
            return false;
         }
   }

   @Override
   public int hashCode() {
      // Uses the array port and LUN only. Equal paths share both values, so their hashes agree.
      return Math.abs(arrayPortWWN.hashCode()) - Math.abs(lunNumber.hashCode());
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("Path belongs to host port "); //$NON-NLS-1$
      sb.append(hostPortWWN);
      sb.append(" on array port "); //$NON-NLS-1$
      sb.append(arrayPortWWN);
      sb.append(" using lun number "); //$NON-NLS-1$
      sb.append(lunNumber);
      sb.append("."); //$NON-NLS-1$

      return sb.toString();
   }

   public List<ArrayDiskPresentationPathAttribute> getSupportedAttributes() {
      return access.getSupportedArrayDiskPathAttributes();
   }

   public Map<ArrayDiskPresentationPathAttribute, List<String>> queryAttributes(
         final List<ArrayDiskPresentationPathAttribute> attributes) throws ArrayCommunicationException {
      final String arrayKey = array.getName();
      return access.getPresentationPathAttributes(arrayKey, arrayPortWWN, lunNumber, hostPortWWN, attributes);
   }

   @Override
   public ArrayDiskImpl getArrayDisk() throws ArrayCommunicationException {
      // The id is cached once non-null. A null answer is queried again on the next call. Both null
      // and empty give a null disk.
      if (diskIdentifier == null)
         {
            diskIdentifier = access.getArrayDiskIdentifier(array.getName(), arrayPortWWN, lunNumber, hostPortWWN);
         }

      return (diskIdentifier == null || diskIdentifier.isEmpty()) ? null : ArrayDiskImpl.getArrayDisk(array, diskIdentifier);
   }

   public WWN getArrayPortWWN() {
      return arrayPortWWN;
   }

   @Override
   public WWN getHostPortWWN() {
      return hostPortWWN;
   }

   @Override
   public ArrayControllerImpl getController() throws UnsupportedOperationException,
         ArrayCommunicationException {
      // Only the first controller id returned is used. A null or empty list, or a null or empty
      // id, gives null.
      List<WWN> wwns = Collections.singletonList(arrayPortWWN);
      List<String> arrayControllerIdentifiers = access.getArrayControllerIdentifiers(array.getName(), wwns);

      if (arrayControllerIdentifiers == null || arrayControllerIdentifiers.isEmpty())
         return null;

      String arrayControllerIdentifier = arrayControllerIdentifiers.get(0);
      return (arrayControllerIdentifier == null || arrayControllerIdentifier.isEmpty()) ? null : ArrayControllerImpl.getArrayController(array, arrayControllerIdentifier);
   }

   @Override
   public ArrayImpl getArray() {
      return array;
   }

   /**
    * Sets the disk identifier associated to this path
    * 
    * @param identifier
    *           - disk id in the api
    */
   void setDiskIdentifier(final String identifier) {
      this.diskIdentifier = identifier;
   }

   /**
    * A class that holds on to the init data for the path
    */
   private static class DataStructure {
      // Associated array
      private ArrayImpl array;

      // FC port network address (WWN)
      private WWN       arrayPortWWN;

      // FC host port network address (WWN)
      private WWN       hostPortWWN;

      // logical unit number on host
      private long      lunNumber;

      // cache key for the path
      private String    presentationPathIdentifier;

      // Construction
      DataStructure(final ArrayImpl array, final WWN arrayPortWWN, final WWN hostPortWWN, final Long lunNumber) {
         this.array = array;
         this.arrayPortWWN = arrayPortWWN;
         this.hostPortWWN = hostPortWWN;
         // The field is a primitive long, so a null LUN throws NullPointerException here on
         // unboxing.
         this.lunNumber = lunNumber;
         // Key layout is arrayPort_hostPort_lun, using the WWN text forms. For example, LUN 7 ends
         // the key with "_7".
         this.presentationPathIdentifier = arrayPortWWN + "_" + hostPortWWN + "_" + lunNumber;
      }

      // Accessors
      ArrayImpl getArray() {
         return array;
      }

      WWN getArrayPortWWN() {
         return arrayPortWWN;
      }

      WWN getHostPortWWN() {
         return hostPortWWN;
      }

      Long getLunNumber() {
         return lunNumber;
      }

      String getIdentifier() {
         return presentationPathIdentifier;
      }
   }

   /**
    * Cache for path objects
    */
   private static class PresentationPathCache extends
         WeakCache<String, ArrayDiskPresentationPathImpl, DataStructure> {
      @Override
      protected ArrayDiskPresentationPathImpl createObject(final String identifier, final DataStructure createData) {
         // Built from the init data alone, so creation never returns null.
         return new ArrayDiskPresentationPathImpl(createData);
      }
   }

}

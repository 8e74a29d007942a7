/*
 * Models a replication pairing between a source disk and either a local target disk or a remote
 * target known only through an attribute map, and hands out shared instances through a cache keyed
 * by a derived string. Each static factory first builds a DataStructure, which computes that key
 * and can throw ArrayCommunicationException, in which case the factory returns null. It then looks
 * the key up in the cache, and on a miss passes the DataStructure to the cache, whose createObject
 * calls the private constructor. queryAttributes, equals and hashCode each branch on isRemote,
 * answering remote replicas from the stored map and local ones from the two disk objects.
 */
package com.hp.asi.array.hwpcommon;

import com.hp.asi.core.api.array.Array;
import com.hp.asi.core.api.array.ArrayCommunicationException;
import com.hp.asi.core.api.array.ArrayDisk;
import com.hp.asi.core.api.array.ArrayDiskReplica;
import com.hp.asi.core.api.array.attributes.ArrayDiskReplicaAttribute;
import com.hp.asi.core.util.WeakCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * ArrayDiskReplicaImpl provides the implementation of the ArrayDiskReplica
 * interface.
 * <p>
 * ArrayDiskReplicaImpl provides the ability to query replication attributes for
 * the local and remote disks on the owning array.
 * <p>
 * The caching is provided using the internal ReplicaCache concrete implementation
 * which implements the following abstract methods as defined in the base class
 * (WeakCache).
 * <ul>
 * <li>createObject</li>
 * </ul>
 */
public class ArrayDiskReplicaImpl
        implements ArrayDiskReplica {
    /**
     * Static, so every caller asking for the same source and target key gets back the instance
     * already held here instead of a new one.
     */
    private static final ReplicaCache cache = new ReplicaCache();
    private ArrayDiskImpl source;
    private ArrayDiskImpl target;
    private ArrayImpl array;
    /**
     * Taken from the source array's factory at construction; serves the supported-attribute list
     * and every attribute query sent to the array.
     */
    private final ArrayAccess access;
    /**
     * True only for replicas built from an attribute map; those have no target disk object, so
     * target stays null.
     */
    private boolean isRemote = false;
    /**
     * Set only on the remote path; for local replicas it stays null and is never read.
     */
    private Map<ArrayDiskReplicaAttribute, List<String>> attributes;

    /**
     * Local-pair factory: returns null when the key cannot be built, otherwise the cached instance
     * for the key or a newly created one.
     */
    final static ArrayDiskReplicaImpl getArrayDiskReplica(ArrayDiskImpl srcDisk,
                                                          ArrayDiskImpl targetDisk) {
        DataStructure ds;

        try {
            ds = new DataStructure(srcDisk, targetDisk);
        }
        catch (ArrayCommunicationException e) {
            return null;
        }

        // For array "A1", source identifier "5" and target identifier "7" the key is "A1_5_7", so
        // repeated calls with the same pair reuse one object.
        ArrayDiskReplicaImpl replica = cache.getObject(ds.getIdentifier());

        if (replica != null) {
            return replica;
        }

        return cache.addObject(ds.getIdentifier(), ds);
    }

    /**
     * Remote factory: the key comes from the attribute map, and a map with neither a usable target
     * nor a DR group name makes DataStructure throw, which yields null here.
     */
    final static ArrayDiskReplicaImpl getRemoteDiskReplica(
            ArrayDiskImpl sourceDisk,
            Map<ArrayDiskReplicaAttribute, List<String>> attributeMap) {
        DataStructure ds;

        try {
            ds = new DataStructure(sourceDisk, attributeMap);
        }
        catch (ArrayCommunicationException e) {
            return null;
        }

        ArrayDiskReplicaImpl replica = cache.getObject(ds.getIdentifier());

        if (replica != null) {
            return replica;
        }

        return cache.addObject(ds.getIdentifier(), ds);
    }

    /**
     * Private, so instances come only through ReplicaCache.createObject; it copies what
     * DataStructure already resolved.
     */
    private ArrayDiskReplicaImpl(DataStructure ds) {
        isRemote = ds.isRemote();
        attributes = ds.getAttributes();
        array = ds.getArray();
        access = ds.getArray().getArrayFactory().getArrayAccess();
        source = ds.getSourceDisk();
        target = ds.getTargetDisk();
    }

    //////////////////////////////////////////////////////////////////////
    // Public Methods
    //////////////////////////////////////////////////////////////////////
    @Override
    public ArrayDisk getSourceDisk() {
        return source;
    }

    @Override
    public Array getSourceDiskArray() {
        return array;
    }

    @Override
    public List<ArrayDiskReplicaAttribute> getSupportedAttributes() {
        return access.getSupportedArrayDiskReplicaAttributes();
    }

    /**
     * Remote replicas hold no target disk object, so callers get null rather than a disk.
     */
    @Override
    public ArrayDisk getTargetDisk() {
        if (isRemote) {
            return null;
        }

        return target;
    }

    @Override
    public Array getTargetDiskArray()
            throws ArrayCommunicationException {
        if (isRemote) {
            return null;
        }

        // Reading the target's array can raise ArrayCommunicationException, which is passed on to
        // the caller.
        return target.getArray();
    }

    /**
     * Builds the answer in rv; every requested attribute resolved locally gets a key, with an
     * empty list when no value is known.
     */
    @Override
    public Map<ArrayDiskReplicaAttribute, List<String>> queryAttributes(
            List<ArrayDiskReplicaAttribute> attributeList)
            throws ArrayCommunicationException {
        Map<ArrayDiskReplicaAttribute, List<String>> rv = new HashMap<>();
        List<ArrayDiskReplicaAttribute> updateList = new ArrayList<>();

        // Remote path: five attributes come straight from the stored map, SOURCE_DISK_NAME from
        // the source disk, and any other attribute is collected in updateList for one array query.
        if (isRemote) {
            for (ArrayDiskReplicaAttribute attr : attributeList) {
                switch (attr) {
                    case TARGET_DISK_NAME:
                        List<String> values = attributes.get(attr);
                        if (values != null) {
                            rv.put(attr, values);
                        } else {
                            // An empty list, not null, so callers can tell the attribute was
                            // requested but unknown.
                            rv.put(attr, new ArrayList<String>());
                        }

                        break;

                    case TARGET_ARRAY_ID:
                        values = attributes.get(attr);
                        if (values != null) {
                            rv.put(attr, values);
                        } else {
                            rv.put(attr, new ArrayList<String>());
                        }

                        break;

                    case TARGET_ARRAY_NAME:
                        values = attributes.get(attr);
                        if (values != null) {
                            rv.put(attr, values);
                        } else {
                            rv.put(attr, new ArrayList<String>());
                        }

                        break;

                    case DR_GROUP_NAME:
                        values = attributes.get(attr);
                        if (values != null) {
                            rv.put(attr, values);
                        } else {
                            rv.put(attr, new ArrayList<String>());
                        }

                        break;

                    case SOURCE_DISK_NAME:
                        // Uses the source disk's display name instead of the stored map, so it
                        // reflects the local disk object.
                        String displayName = source.getDiskDisplayName();

                        if (displayName != null) {
                            rv.put(attr, Collections.singletonList(displayName));
                        } else {
                            rv.put(attr, new ArrayList<String>());
                        }

                        break;

                    case SOURCE_DISK_UUID:
                        values = attributes.get(attr);
                        if (values != null) {
                            rv.put(attr, values);
                        } else {
                            rv.put(attr, new ArrayList<String>());
                        }
                        break;

                    // Attributes that cannot be answered from the stored map need a round trip to
                    // the array.
                    default:
                        updateList.add(attr);
                        break;
                }
            }

            // The call is skipped when every requested attribute was answered locally; the target
            // array and disk IDs come from the stored map because no target object exists.
            if (!updateList.isEmpty()) {
                rv.putAll(access.getReplicaAttributes(
                        array.getName(),
                        source.getIdentifier(),
                        HelperMethods.getAttributeValue(attributes,
                                ArrayDiskReplicaAttribute.TARGET_ARRAY_ID),
                        HelperMethods.getAttributeValue(attributes,
                                ArrayDiskReplicaAttribute.TARGET_DISK_ID),
                        updateList));
            }
        } else {
            // Local path: the whole request goes to the array first, naming both disks by their
            // arrays and identifiers.
            rv.putAll(access.getReplicaAttributes(
                    array.getName(),
                    source.getIdentifier(),
                    target.getArray().getName(),
                    target.getIdentifier(),
                    attributeList));

            // Done after putAll so the display name replaces whatever value the array returned for
            // this attribute.
            if (attributeList.contains(
                    ArrayDiskReplicaAttribute.SOURCE_DISK_NAME)) {
                String displayName = source.getDiskDisplayName();
                if (displayName != null) {
                    rv.put(ArrayDiskReplicaAttribute.SOURCE_DISK_NAME,
                            Collections.singletonList(displayName));
                } else {
                    rv.put(ArrayDiskReplicaAttribute.SOURCE_DISK_NAME,
                            new ArrayList<String>());
                }
            }

            // Same override for the target, using the local target disk's display name.
            if (attributeList.contains(
                    ArrayDiskReplicaAttribute.TARGET_DISK_NAME)) {
                String displayName = target.getDiskDisplayName();
                if (displayName != null) {
                    rv.put(ArrayDiskReplicaAttribute.TARGET_DISK_NAME,
                            Collections.singletonList(displayName));
                } else {
                    rv.put(ArrayDiskReplicaAttribute.TARGET_DISK_NAME,
                            new ArrayList<String>());
                }
            }
        }

        return rv;
    }

    /**
     * A remote replica equals only another remote replica whose attribute map is equal; source
     * disk and array are not compared in that case.
     */
    @Override
    public boolean equals(Object otherobj) {
        if (isRemote) {
            if (otherobj instanceof ArrayDiskReplicaImpl) {
                ArrayDiskReplicaImpl other = (ArrayDiskReplicaImpl) otherobj;
                if (other.isRemote && this.attributes.equals(other.attributes)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        // Local replicas are equal when array, source and target all match.
        if (otherobj instanceof ArrayDiskReplicaImpl) {
            ArrayDiskReplicaImpl other = (ArrayDiskReplicaImpl) otherobj;
            if (this.array.equals(other.array)
                    && this.source.equals(other.source)
                    && this.target.equals(other.target)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: remote replicas hash their attribute map, and local ones combine source
        // and target, e.g. hashes 3 and 4 give 31*3+4 = 97; leaving out the array still keeps
        // equal objects on equal hashes.
        return isRemote ? attributes.hashCode() : 31 * source.hashCode() + target.hashCode();
    }

    /**
     * Carries the factory inputs and the computed cache key, so the key can be checked before any
     * replica object exists.
     */
    private static class DataStructure {
        private ArrayImpl array;
        private ArrayDiskImpl source;
        private ArrayDiskImpl target;
        private String identifier;
        private boolean isRemote = false;
        private Map<ArrayDiskReplicaAttribute, List<String>> attributes;

        DataStructure(ArrayDiskImpl srcDisk,
                      ArrayDiskImpl targetDisk)
                throws ArrayCommunicationException {
            array = srcDisk.getArray();
            source = srcDisk;
            target = targetDisk;
            // Joins array name, source disk identifier and target disk identifier with
            // underscores.
            identifier = array.getName()
                    + "_"
                    + srcDisk.getDiskIdentifier()
                    + "_"
                    + targetDisk.getDiskIdentifier();
        }

        /**
         * Remote variant: the key prefers the target array and disk names and falls back to the DR
         * group name.
         */
        DataStructure(ArrayDiskImpl sourceDisk,
                      Map<ArrayDiskReplicaAttribute, List<String>> attrs)
                throws ArrayCommunicationException {
            isRemote = true;
            attributes = attrs;
            source = sourceDisk;
            array = source.getArray();

            // Only the first element of each list is used below; the other elements are ignored.
            List<String> targetDiskList = attrs.get(
                    ArrayDiskReplicaAttribute.TARGET_DISK_NAME);
            List<String> targetArrayList = attrs.get(
                    ArrayDiskReplicaAttribute.TARGET_ARRAY_NAME);
            List<String> groupNameList = attrs.get(
                    ArrayDiskReplicaAttribute.DR_GROUP_NAME);

            if (targetDiskList != null
                    && targetArrayList != null
                    && !targetDiskList.isEmpty()
                    && !targetArrayList.isEmpty()) {
                String targetDiskName = targetDiskList.get(0);
                String targetArrayName = targetArrayList.get(0);
                // A case-insensitive "UNKNOWN" in either name means the target is not identified,
                // so identifier stays null and the group-name fallback applies.
                if (!"UNKNOWN".equalsIgnoreCase(
                        targetDiskName)
                        && !"UNKNOWN".equalsIgnoreCase(
                        targetArrayName)) {
                    // Array "A1", source "5", target array "B2" and target disk "D9" give
                    // "A1_5_B2_D9".
                    identifier = array.getName()
                            + "_"
                            + sourceDisk.getDiskIdentifier()
                            + "_"
                            + targetArrayName
                            + "_"
                            + targetDiskName;
                }
            }

            // Without a known target disk and array, fall back to the DR group name
            if (identifier == null) {
                // Reached when there is no usable target and no group name, so no key can be
                // formed.
                if (groupNameList == null || groupNameList.isEmpty()) {
                    throw new ArrayCommunicationException("Invalid DR_GROUP_NAME"
                            + " value."
                            + "  Remote replications must contain a DR_GROUP_NAME"
                            + " attribute.");
                }

                String groupName = groupNameList.get(0);
                // Array "A1", source "5" and group "GroupX" give "A1_5_GroupX".
                identifier = array.getName()
                        + "_"
                        + sourceDisk.getDiskIdentifier()
                        + "_"
                        + groupName;

            }
        }

        ArrayImpl getArray() {
            return array;
        }

        ArrayDiskImpl getSourceDisk() {
            return source;
        }

        ArrayDiskImpl getTargetDisk() {
            return target;
        }

        String getIdentifier() {
            return identifier;
        }

        boolean isRemote() {
            return isRemote;
        }

        Map<ArrayDiskReplicaAttribute, List<String>> getAttributes() {
            return attributes;
        }
    }


    /**
     * The cache's only link to construction: createObject turns the DataStructure passed to
     * addObject into a new replica through the private constructor.
     */
    private static class ReplicaCache
            extends WeakCache<String, ArrayDiskReplicaImpl, DataStructure> {
        @Override
        protected ArrayDiskReplicaImpl createObject(String key,
                                                    DataStructure ds) {
            return new ArrayDiskReplicaImpl(ds);
        }
    }
}

/*
 * Stand-in for a storage array and its management interface: an in-memory backend behind
 * ArrayAccess. It holds arrays (ports, controllers, storage pools, disks, host groups, host WWNs,
 * presentations, clone pairs), replica groups with their remote replicas, and management servers
 * with their credentials. Every answer is computed from that state, and the provisioning, clone
 * and replication calls change it. The public add and set methods put an inventory in place.
 */
package com.hp.asi.array.inmemory;

import com.hp.asi.array.hwpcommon.ArrayAccess;
import com.hp.asi.array.hwpcommon.HelperMethods;
import com.hp.asi.core.api.array.ArrayAlarm;
import com.hp.asi.core.api.array.ArrayCommunicationException;
import com.hp.asi.core.api.array.ArrayCommunicationTimeoutException;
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
import com.hp.asi.core.api.array.enums.ArrayManagementType;
import com.hp.asi.core.api.array.enums.ArrayModel;
import com.hp.asi.core.api.array.enums.ArrayReplicationStatus;
import com.hp.asi.core.api.array.enums.ArrayReplicationType;
import com.hp.asi.core.api.array.enums.ArraySCSIProductId;
import com.hp.asi.core.api.array.enums.ArraySCSIVendorId;
import com.hp.asi.core.api.array.enums.ArrayType;
import com.hp.asi.core.api.common.WWN;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class InMemoryArrayAccess implements ArrayAccess {

    /** Clones one source disk may have at a time. */
    public static final int MAX_CLONES_PER_DISK = 4;

    private static final long GIB = 1024L * 1024L * 1024L;

    private final List<ArrayType> supportedTypes;
    private final Map<String, ArrayState> arrays = new LinkedHashMap<String, ArrayState>();
    private final Map<String, Server> servers = new LinkedHashMap<String, Server>();
    private final Map<String, ReplicaGroup> replicaGroups = new LinkedHashMap<String, ReplicaGroup>();
    private boolean hostWWNListing = true;
    private int refreshCount;
    private int nextId;

    private static class ArrayState {
        String id, name, firmware;
        ArrayType type;
        ArrayModel model;
        boolean unreachable;
        Map<WWN, Port> ports = new LinkedHashMap<WWN, Port>();
        Map<String, String> controllers = new LinkedHashMap<String, String>();
        Map<String, String> pools = new LinkedHashMap<String, String>();
        Map<String, Disk> disks = new LinkedHashMap<String, Disk>();
        Map<String, HostGroup> hostGroups = new LinkedHashMap<String, HostGroup>();
        TreeSet<WWN> hostWWNs = new TreeSet<WWN>();
        List<Presentation> presentations = new ArrayList<Presentation>();
        List<Pair> clones = new ArrayList<Pair>();
        List<ArrayAlarm> alarms = new ArrayList<ArrayAlarm>();
    }

    private static class Port {
        WWN wwn;
        String name, controllerId;
    }

    private static class Disk {
        String id, name, poolId;
        long capacity;
    }

    private static class HostGroup {
        String id, name;
        List<WWN> wwns = new ArrayList<WWN>();
    }

    private static class Presentation {
        String diskId;
        WWN arrayPort, host;
        long lun;
    }

    /** A local clone pair (source and target disk ids) or a member of a replica group. */
    private static class Pair {
        String source, target;
        ArrayReplicationStatus status;
        int progress;
    }

    private static class ReplicaGroup {
        String id, name, sourceArray, targetArray;
        List<Pair> members = new ArrayList<Pair>();
    }

    private static class Server {
        String host, user, password;
        boolean unreachable;
        /** Array id to true when managed actively, false when passively. */
        Map<String, Boolean> arrays = new LinkedHashMap<String, Boolean>();
    }

    /**
     * An empty backend that serves arrays of the given types.
     */
    public InMemoryArrayAccess(ArrayType... supportedTypes) {
        this.supportedTypes = Arrays.asList(supportedTypes);
    }

    //--------------------------------------------------------------------------
    // Setup: the fixed inventory
    //--------------------------------------------------------------------------

    /** Adds an empty array; its type must be one this backend serves. */
    public synchronized void addArray(String arrayId, String displayName, ArrayType type, ArrayModel model) {
        if (!supportedTypes.contains(type)) {
            throw new IllegalArgumentException("Type " + type + " is not served by this backend.");
        }
        ArrayState a = new ArrayState();
        a.id = arrayId;
        a.name = displayName;
        a.type = type;
        a.model = model;
        arrays.put(arrayId, a);
    }

    public synchronized void setFirmwareVersion(String arrayId, String version) {
        known(arrayId).firmware = version;
    }

    public synchronized void addController(String arrayId, String controllerId, String name) {
        known(arrayId).controllers.put(controllerId, name);
    }

    /** Adds an array port (target port) served by the given controller. */
    public synchronized void addPort(String arrayId, WWN wwn, String name, String controllerId) {
        Port p = new Port();
        p.wwn = wwn;
        p.name = name;
        p.controllerId = controllerId;
        known(arrayId).ports.put(wwn, p);
    }

    public synchronized void addPool(String arrayId, String poolId, String name) {
        known(arrayId).pools.put(poolId, name);
    }

    /** Adds a disk as createArrayDisks would and returns its id. */
    public synchronized String addDisk(String arrayId, String name, String poolId, long capacityBytes)
            throws ArrayCommunicationException {
        return newDisk(known(arrayId), name, poolId, capacityBytes);
    }

    /** Configures a host port WWN on the array (a host the array knows). */
    public synchronized void addHostWWN(String arrayId, WWN wwn) {
        known(arrayId).hostWWNs.add(wwn);
    }

    /**
     * With false, getConfiguredHostWWNs throws UnsupportedOperationException, so callers fall
     * back to the host groups.
     */
    public synchronized void setHostWWNListing(boolean supported) {
        hostWWNListing = supported;
    }

    public synchronized void addAlarm(String arrayId, ArrayAlarm alarm) {
        known(arrayId).alarms.add(alarm);
    }

    public synchronized void addManagementServer(String host, String user, String password) {
        Server s = new Server();
        s.host = host;
        s.user = user;
        s.password = password;
        servers.put(host, s);
    }

    /** Lets the server manage the array, actively or passively. */
    public synchronized void manageArray(String host, String arrayId, boolean active) {
        known(arrayId);
        Server s = servers.get(host);
        if (s == null) {
            throw new IllegalArgumentException("No management server " + host);
        }
        s.arrays.put(arrayId, active);
    }

    /** Adds a remote replication group from one array of this backend to another. */
    public synchronized void addReplicaGroup(String groupId, String name, String sourceArrayId,
            String targetArrayId) {
        known(sourceArrayId);
        known(targetArrayId);
        ReplicaGroup g = new ReplicaGroup();
        g.id = groupId;
        g.name = name;
        g.sourceArray = sourceArrayId;
        g.targetArray = targetArrayId;
        replicaGroups.put(groupId, g);
    }

    /** Adds a remote replica, in PAIR, to the group; the disks must exist on its two arrays. */
    public synchronized void addRemoteReplica(String groupId, String sourceDiskId, String targetDiskId)
            throws ArrayCommunicationException {
        ReplicaGroup g = replicaGroups.get(groupId);
        disk(known(g.sourceArray), sourceDiskId);
        disk(known(g.targetArray), targetDiskId);
        g.members.add(pair(sourceDiskId, targetDiskId, ArrayReplicationStatus.PAIR, 100));
    }

    /**
     * Makes an array, or a management server by host name, stop answering: its calls throw
     * ArrayCommunicationTimeoutException until set back to false.
     */
    public synchronized void setUnreachable(String arrayIdOrServer, boolean unreachable) {
        if (arrays.containsKey(arrayIdOrServer)) {
            arrays.get(arrayIdOrServer).unreachable = unreachable;
        }
        if (servers.containsKey(arrayIdOrServer)) {
            servers.get(arrayIdOrServer).unreachable = unreachable;
        }
    }

    /** Number of refresh calls received so far. */
    public synchronized int getRefreshCount() {
        return refreshCount;
    }

    //--------------------------------------------------------------------------
    // Lookups and answer builders
    //--------------------------------------------------------------------------

    private ArrayState known(String arrayId) {
        ArrayState a = arrays.get(arrayId);
        if (a == null) {
            throw new IllegalArgumentException("No array " + arrayId);
        }
        return a;
    }

    private ArrayState array(String arrayId) throws ArrayCommunicationException {
        ArrayState a = arrays.get(arrayId);
        if (a == null) {
            throw new ArrayCommunicationException("No array " + arrayId + " is known.");
        }
        if (a.unreachable) {
            throw new ArrayCommunicationTimeoutException("Array " + arrayId + " does not answer.");
        }
        return a;
    }

    private Server server(String host) throws ArrayCommunicationException {
        Server s = servers.get(host);
        if (s == null) {
            throw new ArrayCommunicationException("No management server " + host + " is known.");
        }
        if (s.unreachable) {
            throw new ArrayCommunicationTimeoutException("Management server " + host + " does not answer.");
        }
        return s;
    }

    private Server login(String host, String user, String password) throws ArrayCommunicationException {
        Server s = server(host);
        if (!s.user.equals(user) || !s.password.equals(password)) {
            throw new ArrayCommunicationException("Login to management server " + host + " refused.");
        }
        return s;
    }

    private static Disk disk(ArrayState a, String diskId) throws ArrayCommunicationException {
        Disk d = a.disks.get(diskId);
        if (d == null) {
            throw new ArrayCommunicationException("No disk " + diskId + " on array " + a.id);
        }
        return d;
    }

    private String diskName(String arrayId, String diskId) {
        ArrayState a = arrays.get(arrayId);
        Disk d = a == null ? null : a.disks.get(diskId);
        return d == null ? "UNKNOWN" : d.name;
    }

    private ReplicaGroup group(String arrayId, String groupId) throws ArrayCommunicationException {
        ReplicaGroup g = replicaGroups.get(groupId);
        if (g == null || !(arrayId.equals(g.sourceArray) || arrayId.equals(g.targetArray))) {
            throw new ArrayCommunicationException("No replica group " + groupId + " on array " + arrayId);
        }
        return g;
    }

    private static Pair pair(String source, String target, ArrayReplicationStatus status, int progress) {
        Pair p = new Pair();
        p.source = source;
        p.target = target;
        p.status = status;
        p.progress = progress;
        return p;
    }

    /** The local clone pair of source and target; either may be null to match any. */
    private static Pair clonePair(ArrayState a, String source, String target) {
        for (Pair p : a.clones) {
            if ((source == null || p.source.equals(source)) && (target == null || p.target.equals(target))) {
                return p;
            }
        }
        return null;
    }

    /** The clone pairs for the sources and targets, paired by index. */
    private static List<Pair> clonePairs(ArrayState a, List<String> sources, List<String> targets)
            throws ArrayCommunicationException {
        List<Pair> pairs = new ArrayList<Pair>();
        for (int i = 0; i < targets.size(); i++) {
            Pair p = clonePair(a, sources == null ? null : sources.get(i), targets.get(i));
            if (p == null) {
                throw new ArrayCommunicationException("Disk " + targets.get(i) + " is not a clone on " + a.id);
            }
            pairs.add(p);
        }
        return pairs;
    }

    private static void setStatus(List<Pair> pairs, ArrayReplicationStatus required,
            ArrayReplicationStatus status, int progress) throws ArrayCommunicationException {
        for (Pair p : pairs) {
            if (required != null && p.status != required) {
                throw new ArrayCommunicationException("Pair " + p.source + "/" + p.target + " is "
                        + p.status + ", not " + required);
            }
        }
        for (Pair p : pairs) {
            p.status = status != null ? status : p.status;
            p.progress = status != null ? progress : p.progress;
        }
    }

    private String newDisk(ArrayState a, String name, String poolId, long capacity)
            throws ArrayCommunicationException {
        if (poolId != null && !a.pools.containsKey(poolId)) {
            throw new ArrayCommunicationException("No storage pool " + poolId + " on array " + a.id);
        }
        Disk d = new Disk();
        d.id = String.format("LD%04d", ++nextId);
        d.name = name != null ? name : "disk" + nextId;
        for (Disk other : a.disks.values()) {
            if (other.name.equals(d.name)) {
                throw new ArrayCommunicationException("Disk name " + d.name + " is taken on " + a.id);
            }
        }
        d.poolId = poolId;
        d.capacity = capacity;
        a.disks.put(d.id, d);
        return d.id;
    }

    @SafeVarargs
    private static <T> List<T> list(T... items) {
        return new ArrayList<T>(Arrays.asList(items));
    }

    private static List<String> values(Object... items) {
        List<String> result = new ArrayList<String>();
        for (Object item : items) {
            result.add(String.valueOf(item));
        }
        return result;
    }

    private static List<String> wwnValues(Collection<WWN> wwns) {
        List<String> result = new ArrayList<String>();
        for (WWN wwn : wwns) {
            result.add(wwn.toString());
        }
        return result;
    }

    /** A fresh map with the wanted entries of the full answer (all of them for null). */
    private static <T> Map<T, List<String>> pick(Map<T, List<String>> all, List<T> wanted) {
        Map<T, List<String>> result = new HashMap<T, List<String>>();
        for (Map.Entry<T, List<String>> e : all.entrySet()) {
            if (wanted == null || wanted.contains(e.getKey())) {
                result.put(e.getKey(), new ArrayList<String>(e.getValue()));
            }
        }
        return result;
    }

    private static Map<ArrayDiskAttribute, List<String>> diskMap(Disk d) {
        Map<ArrayDiskAttribute, List<String>> m = new HashMap<ArrayDiskAttribute, List<String>>();
        if (d != null) {
            m.put(ArrayDiskAttribute.DISK_IDENTIFIER, values(d.id));
            m.put(ArrayDiskAttribute.DISK_NAME, values(d.name));
            m.put(ArrayDiskAttribute.TOTAL_CAPACITY, values(d.capacity));
            if (d.poolId != null) {
                m.put(ArrayDiskAttribute.STORAGE_POOL_ID, values(d.poolId));
            }
        }
        return m;
    }

    private static Map<ArrayDiskPresentationPathAttribute, List<String>> pathMap(Presentation p) {
        Map<ArrayDiskPresentationPathAttribute, List<String>> m =
                new HashMap<ArrayDiskPresentationPathAttribute, List<String>>();
        m.put(ArrayDiskPresentationPathAttribute.ARRAY_PORT_WWN, values(p.arrayPort));
        m.put(ArrayDiskPresentationPathAttribute.HOST_WWN, values(p.host));
        m.put(ArrayDiskPresentationPathAttribute.LUN_NUMBER, values(p.lun));
        m.put(ArrayDiskPresentationPathAttribute.DISK_ID, values(p.diskId));
        return m;
    }

    private static Map<ArrayHostGroupAttribute, List<String>> hostGroupMap(HostGroup g) {
        Map<ArrayHostGroupAttribute, List<String>> m = new HashMap<ArrayHostGroupAttribute, List<String>>();
        if (g != null) {
            m.put(ArrayHostGroupAttribute.ID, values(g.id));
            m.put(ArrayHostGroupAttribute.NAME, values(g.name));
            m.put(ArrayHostGroupAttribute.PORT_WWNS, wwnValues(g.wwns));
        }
        return m;
    }

    private Map<ArrayDiskReplicaAttribute, List<String>> replicaMap(String sourceArray, String targetArray,
            Pair p, String groupName) {
        Map<ArrayDiskReplicaAttribute, List<String>> m = new HashMap<ArrayDiskReplicaAttribute, List<String>>();
        m.put(ArrayDiskReplicaAttribute.SOURCE_ARRAY_ID, values(sourceArray));
        m.put(ArrayDiskReplicaAttribute.SOURCE_DISK_ID, values(p.source));
        m.put(ArrayDiskReplicaAttribute.SOURCE_DISK_NAME, values(diskName(sourceArray, p.source)));
        m.put(ArrayDiskReplicaAttribute.SOURCE_DISK_UUID, values(p.source));
        m.put(ArrayDiskReplicaAttribute.TARGET_ARRAY_ID, values(targetArray));
        ArrayState target = arrays.get(targetArray);
        m.put(ArrayDiskReplicaAttribute.TARGET_ARRAY_NAME, values(target == null ? "UNKNOWN" : target.name));
        m.put(ArrayDiskReplicaAttribute.TARGET_DISK_ID, values(p.target));
        m.put(ArrayDiskReplicaAttribute.TARGET_DISK_NAME, values(diskName(targetArray, p.target)));
        if (groupName != null) {
            m.put(ArrayDiskReplicaAttribute.DR_GROUP_NAME, values(groupName));
        }
        m.put(ArrayDiskReplicaAttribute.REPLICATION_STATUS, values(p.status.name()));
        m.put(ArrayDiskReplicaAttribute.COPY_PROGRESS, values(p.progress));
        return m;
    }

    private Map<ManagedArrayAttribute, List<String>> managedArrayMap(Server s, String arrayId) {
        ArrayState a = arrays.get(arrayId);
        Map<ManagedArrayAttribute, List<String>> m = new HashMap<ManagedArrayAttribute, List<String>>();
        m.put(ManagedArrayAttribute.MANAGEMENT_SERVER_NAME, values(s.host));
        m.put(ManagedArrayAttribute.ARRAY_IDENTIFIER, values(a.id));
        m.put(ManagedArrayAttribute.ARRAY_NAME, values(a.name));
        m.put(ManagedArrayAttribute.ARRAY_TYPE, values(a.type));
        m.put(ManagedArrayAttribute.ACTIVELY_MANAGED, values(s.arrays.get(arrayId)
                ? ArrayManagementType.ACTIVE.name() : ArrayManagementType.PASSIVE.name()));
        m.put(ManagedArrayAttribute.ARRAY_MODEL, values(a.model == null ? "" : a.model.name()));
        m.put(ManagedArrayAttribute.ARRAY_STORAGE_POOL_IDS, new ArrayList<String>(a.pools.keySet()));
        m.put(ManagedArrayAttribute.IS_ACCESSIBLE, values(!a.unreachable));
        return m;
    }

    //--------------------------------------------------------------------------
    // Backend-wide calls
    //--------------------------------------------------------------------------

    @Override
    public synchronized void refresh() {
        // The backend keeps no cache of its own; the count shows that the call arrived.
        refreshCount++;
    }

    @Override
    public synchronized void refresh(List<String> arrayNames) {
        refreshCount++;
    }

    @Override
    public boolean provisioningRequiresRefresh() {
        return true;
    }

    @Override
    public List<ArrayType> getSupportedArrayTypes() {
        return new ArrayList<ArrayType>(supportedTypes);
    }

    @Override
    public Map<ArraySCSIVendorId, List<ArraySCSIProductId>> getSupportedSCSIVendorProducts() {
        Map<ArraySCSIVendorId, List<ArraySCSIProductId>> m = new HashMap<ArraySCSIVendorId, List<ArraySCSIProductId>>();
        m.put(ArraySCSIVendorId.MEMORY, list(ArraySCSIProductId.MEMORY_DISK));
        return m;
    }

    @Override
    public synchronized void checkManagementConnection(String arrayName, String username, String password)
            throws ArrayCommunicationException {
        login(arrayName, username, password);
    }

    @Override
    public synchronized Map<ArrayManagementServerAttribute, List<String>> getArrayMgmtServerAttributes(
            String arrayName, List<ArrayManagementServerAttribute> attributes) throws ArrayCommunicationException {
        Server s = server(arrayName);
        Map<ArrayManagementServerAttribute, List<String>> m =
                new HashMap<ArrayManagementServerAttribute, List<String>>();
        m.put(ArrayManagementServerAttribute.HOST_NAME, values(s.host));
        m.put(ArrayManagementServerAttribute.MANAGED_ARRAYS, new ArrayList<String>(s.arrays.keySet()));
        return pick(m, attributes);
    }

    @Override
    public synchronized List<Map<ManagedArrayAttribute, List<String>>> getManagedArrays(String arrayName,
            String username, String password) throws ArrayCommunicationException {
        Server s = login(arrayName, username, password);
        List<Map<ManagedArrayAttribute, List<String>>> result = new ArrayList<Map<ManagedArrayAttribute, List<String>>>();
        for (String arrayId : s.arrays.keySet()) {
            result.add(managedArrayMap(s, arrayId));
        }
        return result;
    }

    @Override
    public List<Map<ManagedArrayAttribute, List<String>>> getManagedArrays() throws ArrayCommunicationException {
        return HelperMethods.getManagedArrays(this);
    }

    @Override
    public synchronized void activeManageArrays(List<String> monitorOnlyArraysToManage, List<String> removeArrays)
            throws ArrayCommunicationException {
        // The second list names the servers (host name or IP) that take over active management;
        // the other servers of those arrays go passive.
        List<Server> managers = new ArrayList<Server>();
        for (Server s : servers.values()) {
            for (String name : removeArrays) {
                if (name != null && (name.equalsIgnoreCase(s.host) || name.equals(HelperMethods.getIPAddress(s.host)))) {
                    managers.add(server(s.host));
                    break;
                }
            }
        }
        if (managers.isEmpty()) {
            throw new ArrayCommunicationException("No management server among " + removeArrays);
        }
        for (String arrayId : monitorOnlyArraysToManage) {
            array(arrayId);
            for (Server s : managers) {
                if (!s.arrays.containsKey(arrayId)) {
                    throw new ArrayCommunicationException(s.host + " does not manage array " + arrayId);
                }
            }
        }
        for (String arrayId : monitorOnlyArraysToManage) {
            for (Server s : servers.values()) {
                if (s.arrays.containsKey(arrayId)) {
                    s.arrays.put(arrayId, managers.contains(s));
                }
            }
        }
    }

    @Override
    public synchronized List<ArrayAlarm> getArrayAlarms(List<String> arrayNames) {
        List<ArrayAlarm> alarms = new ArrayList<ArrayAlarm>();
        for (String arrayId : arrayNames) {
            ArrayState a = arrays.get(arrayId);
            if (a != null && !a.unreachable) {
                alarms.addAll(a.alarms);
            }
        }
        return alarms;
    }

    //--------------------------------------------------------------------------
    // Array identity, ports and controllers
    //--------------------------------------------------------------------------

    @Override
    public synchronized String getArrayDisplayName(String arrayName) throws ArrayCommunicationException {
        return array(arrayName).name;
    }

    @Override
    public synchronized ArrayType getArrayType(String arrayName) {
        ArrayState a = arrays.get(arrayName);
        return a == null ? null : a.type;
    }

    @Override
    public synchronized String getArrayIdentifier(WWN portWwn) throws ArrayCommunicationException {
        for (ArrayState a : arrays.values()) {
            if (a.ports.containsKey(portWwn)) {
                return array(a.id).id;
            }
        }
        return null;
    }

    @Override
    public int getMaxDiskName(String arrayName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized List<WWN> getArrayPortWWNs(String arrayName) throws ArrayCommunicationException {
        return new ArrayList<WWN>(array(arrayName).ports.keySet());
    }

    @Override
    public synchronized List<Map<ArrayPortAttribute, List<String>>> getArrayPortAttributes(String arrayName,
            List<WWN> portWwns, List<ArrayPortAttribute> attributes) throws ArrayCommunicationException {
        ArrayState a = array(arrayName);
        List<Map<ArrayPortAttribute, List<String>>> result = new ArrayList<Map<ArrayPortAttribute, List<String>>>();
        for (WWN wwn : portWwns) {
            Port p = a.ports.get(wwn);
            // An unknown WWN adds nothing, so asking for it alone answers an empty list.
            if (p != null) {
                Map<ArrayPortAttribute, List<String>> m = new HashMap<ArrayPortAttribute, List<String>>();
                m.put(ArrayPortAttribute.IDENTIFIER, values(p.wwn));
                m.put(ArrayPortAttribute.NAME, values(p.name));
                result.add(pick(m, attributes));
            }
        }
        return result;
    }

    @Override
    public synchronized List<String> getProcessorIdentifiers(String arrayName) throws ArrayCommunicationException {
        return new ArrayList<String>(array(arrayName).controllers.keySet());
    }

    @Override
    public synchronized Map<ArrayAttribute, List<String>> getArrayAttributes(String arrayName,
            List<ArrayAttribute> attributes) throws ArrayCommunicationException {
        ArrayState a = array(arrayName);
        Map<ArrayAttribute, List<String>> m = new HashMap<ArrayAttribute, List<String>>();
        if (a.model != null) {
            m.put(ArrayAttribute.MODEL, values(a.model.name()));
        }
        if (a.firmware != null) {
            m.put(ArrayAttribute.FIRMWARE_VERSION, values(a.firmware));
        }
        return pick(m, attributes);
    }

    @Override
    public synchronized List<String> getArrayControllerIdentifiers(String arrayName, List<WWN> hostPortWwn)
            throws ArrayCommunicationException {
        ArrayState a = array(arrayName);
        List<String> ids = new ArrayList<String>();
        for (WWN wwn : hostPortWwn) {
            Port p = a.ports.get(wwn);
            ids.add(p == null ? null : p.controllerId);
        }
        return ids;
    }

    @Override
    public synchronized Map<ArrayControllerAttribute, List<String>> getArrayControllerAttributes(String arrayName,
            String controllerIdentifier, List<ArrayControllerAttribute> attributes)
            throws ArrayCommunicationException {
        ArrayState a = array(arrayName);
        Map<ArrayControllerAttribute, List<String>> m = new HashMap<ArrayControllerAttribute, List<String>>();
        if (a.controllers.containsKey(controllerIdentifier)) {
            m.put(ArrayControllerAttribute.NAME, values(a.controllers.get(controllerIdentifier)));
        }
        return pick(m, attributes);
    }

    //--------------------------------------------------------------------------
    // Disks and provisioning
    //--------------------------------------------------------------------------

    @Override
    public synchronized List<String> getArrayDiskIdentifiers(String arrayName) throws ArrayCommunicationException {
        return new ArrayList<String>(array(arrayName).disks.keySet());
    }

    /** Its one caller passes a storage pool id: answers the disks of that pool. */
    @Override
    public synchronized List<String> getArrayDiskIdentifiers(String arrayName, String storagePoolIdentifier)
            throws ArrayCommunicationException {
        List<String> ids = new ArrayList<String>();
        for (Disk d : array(arrayName).disks.values()) {
            if (storagePoolIdentifier.equals(d.poolId)) {
                ids.add(d.id);
            }
        }
        return ids;
    }

    @Override
    public synchronized List<String> getArrayDiskIdentifiers(String arrayName, List<String> diskNames)
            throws ArrayCommunicationException {
        ArrayState a = array(arrayName);
        List<String> ids = new ArrayList<String>();
        for (String name : diskNames) {
            for (Disk d : a.disks.values()) {
                if (d.name.equals(name)) {
                    ids.add(d.id);
                }
            }
        }
        return ids;
    }

    @Override
    public synchronized Map<ArrayDiskAttribute, List<String>> getArrayDiskAttributes(String arrayName,
            String diskIdentifier, List<ArrayDiskAttribute> attributes) throws ArrayCommunicationException {
        return pick(diskMap(array(arrayName).disks.get(diskIdentifier)), attributes);
    }

    @Override
    public synchronized List<Map<ArrayDiskAttribute, List<String>>> getArrayDiskAttributes(String arrayName,
            List<String> diskIdentifileList, List<ArrayDiskAttribute> attributes) throws ArrayCommunicationException {
        ArrayState a = array(arrayName);
        List<Map<ArrayDiskAttribute, List<String>>> result = new ArrayList<Map<ArrayDiskAttribute, List<String>>>();
        for (String id : diskIdentifileList) {
            result.add(pick(diskMap(a.disks.get(id)), attributes));
        }
        return result;
    }

    @Override
    public Map<DiskPropertyType, List<String>> getSupportedCreateProperties(String arrayName) {
        throw new UnsupportedOperationException();
    }

    /** SUGGESTED_NAME names a disk and DISK_GROUP its pool; such a disk starts with no capacity. */
    @Override
    public synchronized List<String> createDisks(String arrayName, List<Map<DiskPropertyType, String>> disks)
            throws ArrayCommunicationException {
        ArrayState a = array(arrayName);
        List<String> ids = new ArrayList<String>();
        for (Map<DiskPropertyType, String> props : disks) {
            ids.add(newDisk(a, props.get(DiskPropertyType.SUGGESTED_NAME), props.get(DiskPropertyType.DISK_GROUP), 0));
        }
        return ids;
    }

    @Override
    public synchronized List<String> createArrayDisks(String arrayName,
            List<Map<ArrayDiskAttribute, List<String>>> disks) throws ArrayCommunicationException {
        ArrayState a = array(arrayName);
        List<String> ids = new ArrayList<String>();
        for (Map<ArrayDiskAttribute, List<String>> attrs : disks) {
            String capacity = HelperMethods.getAttributeValue(attrs, ArrayDiskAttribute.TOTAL_CAPACITY);
            ids.add(newDisk(a, HelperMethods.getAttributeValue(attrs, ArrayDiskAttribute.DISK_NAME),
                    HelperMethods.getAttributeValue(attrs, ArrayDiskAttribute.STORAGE_POOL_ID),
                    capacity == null ? 0 : Long.parseLong(capacity)));
        }
        return ids;
    }

    @Override
    public synchronized List<String> expandDisks(String arrayName, List<String> disks, List<Long> newDiskSizesGiB)
            throws ArrayCommunicationException {
        ArrayState a = array(arrayName);
        for (int i = 0; i < disks.size(); i++) {
            Disk d = disk(a, disks.get(i));
            long capacity = newDiskSizesGiB.get(i) * GIB;
            if (capacity < d.capacity) {
                throw new ArrayCommunicationException("Disk " + d.id + " cannot shrink.");
            }
            d.capacity = capacity;
        }
        return new ArrayList<String>(disks);
    }

    /** Renames the disk (DISK_NAME) or moves it to another pool (STORAGE_POOL_ID). */
    @Override
    public synchronized String modifyDisk(String arrayName, String diskIdentifier,
            Map<ArrayDiskAttribute, List<String>> attributesToModify) throws ArrayCommunicationException {
        ArrayState a = array(arrayName);
        Disk d = disk(a, diskIdentifier);
        String name = HelperMethods.getAttributeValue(attributesToModify, ArrayDiskAttribute.DISK_NAME);
        String poolId = HelperMethods.getAttributeValue(attributesToModify, ArrayDiskAttribute.STORAGE_POOL_ID);
        if (poolId != null && !a.pools.containsKey(poolId)) {
            throw new ArrayCommunicationException("No storage pool " + poolId + " on array " + a.id);
        }
        if (name != null && !name.equals(d.name) && !getArrayDiskIdentifiers(arrayName, list(name)).isEmpty()) {
            throw new ArrayCommunicationException("Disk name " + name + " is taken on " + a.id);
        }
        d.name = name != null ? name : d.name;
        d.poolId = poolId != null ? poolId : d.poolId;
        return d.id;
    }

    /** Deletes the disks with their presentations, clone pairs and remote replicas. */
    @Override
    public synchronized void deleteDisk(String arrayName, List<String> disks) throws ArrayCommunicationException {
        ArrayState a = array(arrayName);
        for (String id : disks) {
            disk(a, id);
        }
        for (String id : disks) {
            a.disks.remove(id);
            for (Iterator<Presentation> it = a.presentations.iterator(); it.hasNext();) {
                if (it.next().diskId.equals(id)) {
                    it.remove();
                }
            }
            removePairs(a.clones, id, id);
            for (ReplicaGroup g : replicaGroups.values()) {
                removePairs(g.members, g.sourceArray.equals(a.id) ? id : null, g.targetArray.equals(a.id) ? id : null);
            }
        }
    }

    private static void removePairs(List<Pair> pairs, String source, String target) {
        for (Iterator<Pair> it = pairs.iterator(); it.hasNext();) {
            Pair p = it.next();
            if (p.source.equals(source) || p.target.equals(target)) {
                it.remove();
            }
        }
    }

    //--------------------------------------------------------------------------
    // Hosts and presentation
    //--------------------------------------------------------------------------

    @Override
    public synchronized List<WWN> getConfiguredHostWWNs(String arrayName) throws ArrayCommunicationException {
        ArrayState a = array(arrayName);
        if (!hostWWNListing) {
            throw new UnsupportedOperationException("Host WWN listing is switched off.");
        }
        TreeSet<WWN> wwns = new TreeSet<WWN>(a.hostWWNs);
        for (HostGroup g : a.hostGroups.values()) {
            wwns.addAll(g.wwns);
        }
        return new ArrayList<WWN>(wwns);
    }

    @Override
    public List<WWN> getConfiguredHostWWNs(String arrayName, List<WWN> targetWwn) {
        throw new UnsupportedOperationException();
    }

    /**
     * Presents each disk to each host WWN (the targetPorts the caller passes) through every array
     * port, or through the ARRAY_PORT_WWN values of that disk's path attributes. A missing LUN
     * takes the next free one for the host.
     */
    @Override
    public synchronized void present(String arrayName, List<String> diskIdentifiers, List<Long> luns,
            List<WWN> targetPorts, List<Map<ArrayDiskPresentationPathAttribute, List<String>>> pathAttributes)
            throws ArrayCommunicationException {
        ArrayState a = array(arrayName);
        for (int i = 0; i < diskIdentifiers.size(); i++) {
            String diskId = disk(a, diskIdentifiers.get(i)).id;
            List<WWN> arrayPorts = new ArrayList<WWN>(a.ports.keySet());
            if (pathAttributes != null && i < pathAttributes.size() && pathAttributes.get(i) != null
                    && pathAttributes.get(i).get(ArrayDiskPresentationPathAttribute.ARRAY_PORT_WWN) != null) {
                arrayPorts.clear();
                for (String wwn : pathAttributes.get(i).get(ArrayDiskPresentationPathAttribute.ARRAY_PORT_WWN)) {
                    arrayPorts.add(WWN.parse(wwn));
                }
            }
            for (WWN host : targetPorts) {
                Long lun = luns != null && i < luns.size() ? luns.get(i) : null;
                lun = lun != null ? lun : nextLun(a, diskId, host);
                for (WWN arrayPort : arrayPorts) {
                    if (!a.ports.containsKey(arrayPort)) {
                        throw new ArrayCommunicationException("No port " + arrayPort + " on array " + a.id);
                    }
                    Presentation existing = presentation(a, arrayPort, lun, host);
                    if (existing != null && !existing.diskId.equals(diskId)) {
                        throw new ArrayCommunicationException("LUN " + lun + " is taken for host " + host);
                    }
                    if (existing == null) {
                        Presentation p = new Presentation();
                        p.diskId = diskId;
                        p.arrayPort = arrayPort;
                        p.host = host;
                        p.lun = lun;
                        a.presentations.add(p);
                    }
                }
            }
        }
    }

    @Override
    public synchronized void unpresent(String arrayName, List<String> diskIdentifiers, List<WWN> targetPorts)
            throws ArrayCommunicationException {
        ArrayState a = array(arrayName);
        for (Iterator<Presentation> it = a.presentations.iterator(); it.hasNext();) {
            Presentation p = it.next();
            if (diskIdentifiers.contains(p.diskId) && targetPorts.contains(p.host)) {
                it.remove();
            }
        }
    }

    /** The LUN the disk already has for the host, or the next free one. */
    private static long nextLun(ArrayState a, String diskId, WWN host) {
        long lun = 0;
        for (Presentation p : a.presentations) {
            if (p.host.equals(host) && p.diskId.equals(diskId)) {
                return p.lun;
            }
            lun = p.host.equals(host) && p.lun >= lun ? p.lun + 1 : lun;
        }
        return lun;
    }

    private static Presentation presentation(ArrayState a, WWN arrayPort, Long lun, WWN host) {
        for (Presentation p : a.presentations) {
            if (p.arrayPort.equals(arrayPort) && p.host.equals(host) && lun != null && p.lun == lun) {
                return p;
            }
        }
        return null;
    }

    @Override
    public synchronized String getArrayDiskIdentifier(String arrayName, WWN controllerName, Long lun, WWN targetWwn)
            throws ArrayCommunicationException {
        Presentation p = presentation(array(arrayName), controllerName, lun, targetWwn);
        return p == null ? null : p.diskId;
    }

    @Override
    public synchronized Map<ArrayDiskPresentationPathAttribute, List<String>> getPresentationPathAttributes(
            String arrayName, WWN controllerWWN, Long lun, WWN targetWwn,
            List<ArrayDiskPresentationPathAttribute> attributes) throws ArrayCommunicationException {
        Presentation p = presentation(array(arrayName), controllerWWN, lun, targetWwn);
        if (p == null) {
            return new HashMap<ArrayDiskPresentationPathAttribute, List<String>>();
        }
        return pick(pathMap(p), attributes);
    }

    @Override
    public synchronized List<Map<ArrayDiskPresentationPathAttribute, List<String>>> getArrayDiskPresentationPathAttributes(
            String arrayName, String arrayDiskIdentifier, List<ArrayDiskPresentationPathAttribute> attributes)
            throws ArrayCommunicationException {
        List<Map<ArrayDiskPresentationPathAttribute, List<String>>> result =
                new ArrayList<Map<ArrayDiskPresentationPathAttribute, List<String>>>();
        for (Presentation p : array(arrayName).presentations) {
            if (p.diskId.equals(arrayDiskIdentifier)) {
                result.add(pick(pathMap(p), attributes));
            }
        }
        return result;
    }

    @Override
    public synchronized List<Map<ArrayDiskPresentationPathAttribute, List<String>>> getHostPresentationPathAttributes(
            String arrayName, List<WWN> hostPortWwn, List<ArrayDiskPresentationPathAttribute> attributes)
            throws ArrayCommunicationException {
        List<Map<ArrayDiskPresentationPathAttribute, List<String>>> result =
                new ArrayList<Map<ArrayDiskPresentationPathAttribute, List<String>>>();
        for (Presentation p : array(arrayName).presentations) {
            if (hostPortWwn.contains(p.host)) {
                result.add(pick(pathMap(p), attributes));
            }
        }
        return result;
    }

    //--------------------------------------------------------------------------
    // Host groups
    //--------------------------------------------------------------------------

    @Override
    public synchronized List<Map<ArrayHostGroupAttribute, List<String>>> getHostGroups(String arrayName,
            List<ArrayHostGroupAttribute> attributes) throws ArrayCommunicationException {
        ArrayState a = array(arrayName);
        return getHostGroupsByIds(arrayName, new ArrayList<String>(a.hostGroups.keySet()), attributes);
    }

    @Override
    public synchronized List<Map<ArrayHostGroupAttribute, List<String>>> getHostGroupsByIds(String arrayName,
            List<String> groupIds, List<ArrayHostGroupAttribute> attributes) throws ArrayCommunicationException {
        ArrayState a = array(arrayName);
        List<Map<ArrayHostGroupAttribute, List<String>>> result = new ArrayList<Map<ArrayHostGroupAttribute, List<String>>>();
        for (String id : groupIds) {
            result.add(pick(hostGroupMap(a.hostGroups.get(id)), attributes));
        }
        return result;
    }

    @Override
    public synchronized Map<WWN, List<Map<ArrayHostGroupAttribute, List<String>>>> getHostGroupsByHostPorts(
            String arrayName, List<WWN> hostPortWwns, List<ArrayHostGroupAttribute> attributes)
            throws ArrayCommunicationException {
        ArrayState a = array(arrayName);
        Map<WWN, List<Map<ArrayHostGroupAttribute, List<String>>>> result =
                new HashMap<WWN, List<Map<ArrayHostGroupAttribute, List<String>>>>();
        for (WWN wwn : hostPortWwns) {
            List<Map<ArrayHostGroupAttribute, List<String>>> groups = new ArrayList<Map<ArrayHostGroupAttribute, List<String>>>();
            for (HostGroup g : a.hostGroups.values()) {
                if (g.wwns.contains(wwn)) {
                    groups.add(pick(hostGroupMap(g), attributes));
                }
            }
            result.put(wwn, groups);
        }
        return result;
    }

    @Override
    public synchronized Map<ArrayHostGroupAttribute, List<String>> createHostGroup(String arrayName,
            Map<ArrayHostGroupAttribute, List<String>> attributes) throws ArrayCommunicationException {
        ArrayState a = array(arrayName);
        HostGroup g = new HostGroup();
        g.id = "HG" + (++nextId);
        g.name = g.id;
        setHostGroup(g, attributes);
        a.hostGroups.put(g.id, g);
        return hostGroupMap(g);
    }

    private static void setHostGroup(HostGroup g, Map<ArrayHostGroupAttribute, List<String>> attributes)
            throws ArrayCommunicationException {
        String name = HelperMethods.getAttributeValue(attributes, ArrayHostGroupAttribute.NAME);
        List<String> wwns = attributes.get(ArrayHostGroupAttribute.PORT_WWNS);
        if (wwns != null) {
            List<WWN> parsed = new ArrayList<WWN>();
            for (String wwn : wwns) {
                if (WWN.parse(wwn) == null) {
                    throw new ArrayCommunicationException("Not a WWN: " + wwn);
                }
                parsed.add(WWN.parse(wwn));
            }
            g.wwns = parsed;
        }
        g.name = name != null ? name : g.name;
    }

    @Override
    public synchronized Map<ArrayHostGroupAttribute, List<String>> modifyHostGroup(String arrayName,
            String hostGroupId, Map<ArrayHostGroupAttribute, List<String>> attributes)
            throws ArrayCommunicationException {
        HostGroup g = array(arrayName).hostGroups.get(hostGroupId);
        if (g == null) {
            throw new ArrayCommunicationException("No host group " + hostGroupId + " on array " + arrayName);
        }
        setHostGroup(g, attributes);
        return hostGroupMap(g);
    }

    @Override
    public synchronized void deleteHostGroup(String arrayName, String groupId) throws ArrayCommunicationException {
        if (array(arrayName).hostGroups.remove(groupId) == null) {
            throw new ArrayCommunicationException("No host group " + groupId + " on array " + arrayName);
        }
    }

    //--------------------------------------------------------------------------
    // Storage pools
    //--------------------------------------------------------------------------

    @Override
    public synchronized List<String> getStoragePools(String arrayName) throws ArrayCommunicationException {
        return new ArrayList<String>(array(arrayName).pools.keySet());
    }

    @Override
    public synchronized List<String> getStoragePoolNames(String arrayName, List<String> storagePoolsId)
            throws ArrayCommunicationException {
        ArrayState a = array(arrayName);
        List<String> names = new ArrayList<String>();
        if (storagePoolsId != null) {
            for (String id : storagePoolsId) {
                names.add(a.pools.get(id));
            }
        }
        return names;
    }

    @Override
    public synchronized List<Map<ArrayStoragePoolAttribute, List<String>>> getStoragePoolAttributes(String arrayName,
            List<String> storagePools, List<ArrayStoragePoolAttribute> attributes) throws ArrayCommunicationException {
        ArrayState a = array(arrayName);
        List<Map<ArrayStoragePoolAttribute, List<String>>> result = new ArrayList<Map<ArrayStoragePoolAttribute, List<String>>>();
        for (String id : storagePools) {
            Map<ArrayStoragePoolAttribute, List<String>> m = new HashMap<ArrayStoragePoolAttribute, List<String>>();
            if (a.pools.containsKey(id)) {
                m.put(ArrayStoragePoolAttribute.ID, values(id));
                m.put(ArrayStoragePoolAttribute.NAME, values(a.pools.get(id)));
            }
            result.add(pick(m, attributes));
        }
        return result;
    }

    //--------------------------------------------------------------------------
    // Supported attributes
    //--------------------------------------------------------------------------

    @Override
    public List<ArrayAttribute> getSupportedArrayAttributes() {
        return list(ArrayAttribute.MODEL, ArrayAttribute.FIRMWARE_VERSION);
    }

    @Override
    public List<ArrayDiskAttribute> getSupportedArrayDiskAttributes() {
        return list(ArrayDiskAttribute.DISK_IDENTIFIER, ArrayDiskAttribute.DISK_NAME,
                ArrayDiskAttribute.STORAGE_POOL_ID, ArrayDiskAttribute.TOTAL_CAPACITY);
    }

    @Override
    public List<ArrayDiskPresentationPathAttribute> getSupportedArrayDiskPathAttributes() {
        return list(ArrayDiskPresentationPathAttribute.ARRAY_PORT_WWN, ArrayDiskPresentationPathAttribute.HOST_WWN,
                ArrayDiskPresentationPathAttribute.LUN_NUMBER, ArrayDiskPresentationPathAttribute.DISK_ID);
    }

    @Override
    public List<ArrayControllerAttribute> getSupportedArrayControllerAttributes() {
        return list(ArrayControllerAttribute.NAME);
    }

    @Override
    public List<ArrayPortAttribute> getSupportedArrayPortAttributes() {
        return list(ArrayPortAttribute.IDENTIFIER, ArrayPortAttribute.NAME);
    }

    @Override
    public List<ArrayManagementServerAttribute> getSupportedMgmtServerAttributes() {
        return list(ArrayManagementServerAttribute.HOST_NAME, ArrayManagementServerAttribute.MANAGED_ARRAYS);
    }

    @Override
    public List<ArrayDiskReplicaAttribute> getSupportedArrayDiskReplicaAttributes() {
        return list(ArrayDiskReplicaAttribute.values());
    }

    @Override
    public List<ArrayStoragePoolAttribute> getSupportedStoragePoolAttributes() {
        return list(ArrayStoragePoolAttribute.ID, ArrayStoragePoolAttribute.NAME);
    }

    @Override
    public List<ArrayReplicaGroupAttribute> getSupportedArrayReplicaGroupAttributes() {
        return list(ArrayReplicaGroupAttribute.REPLICA_GROUP_NAME);
    }

    @Override
    public List<ArrayReplicaGroupAttribute> getSupportedModifyReplicaGroupAttributes() {
        return list(ArrayReplicaGroupAttribute.REPLICA_GROUP_NAME);
    }

    @Override
    public List<ArrayHostGroupAttribute> getSupportedHostGroupAttributes() {
        return list(ArrayHostGroupAttribute.ID, ArrayHostGroupAttribute.NAME, ArrayHostGroupAttribute.PORT_WWNS);
    }

    @Override
    public List<ArrayHostGroupAttribute> getSupportedCreateHostGroupAttributes() {
        return list(ArrayHostGroupAttribute.NAME, ArrayHostGroupAttribute.PORT_WWNS);
    }

    @Override
    public List<ArrayHostGroupAttribute> getSupportedModifyHostGroupAttributes() {
        return list(ArrayHostGroupAttribute.NAME, ArrayHostGroupAttribute.PORT_WWNS);
    }

    @Override
    public List<ArrayDiskAttribute> getSupportedModifyArrayDiskAttributes() {
        return list(ArrayDiskAttribute.DISK_NAME, ArrayDiskAttribute.STORAGE_POOL_ID);
    }

    @Override
    public List<ArrayDiskAttribute> getSupportedCreateArrayDiskAttributes() {
        return list(ArrayDiskAttribute.DISK_NAME, ArrayDiskAttribute.STORAGE_POOL_ID, ArrayDiskAttribute.TOTAL_CAPACITY);
    }

    //--------------------------------------------------------------------------
    // Clones (local, BUSINESS_COPY only)
    //--------------------------------------------------------------------------

    @Override
    public synchronized boolean isCloneSupported(String arrayName, ArrayReplicationType replicationType)
            throws ArrayCommunicationException {
        array(arrayName);
        return replicationType == ArrayReplicationType.BUSINESS_COPY;
    }

    @Override
    public boolean isCloneResyncSupported(String arrayName, ArrayReplicationType replicationType)
            throws ArrayCommunicationException {
        return isCloneSupported(arrayName, replicationType);
    }

    @Override
    public boolean isCloneSplitSupported(String arrayName, ArrayReplicationType replicationType)
            throws ArrayCommunicationException {
        return isCloneSupported(arrayName, replicationType);
    }

    /** How many more clones the given disks can each take. */
    @Override
    public synchronized Map<ArrayReplicationType, Integer> getAvailableReplicationTypes(List<ArrayDisk> disks)
            throws ArrayCommunicationException {
        int available = MAX_CLONES_PER_DISK;
        for (ArrayDisk disk : disks) {
            ArrayState a = array(disk.getArray().getName());
            int clones = 0;
            for (Pair p : a.clones) {
                clones += p.source.equals(disk.getIdentifier()) ? 1 : 0;
            }
            available = Math.min(available, MAX_CLONES_PER_DISK - clones);
        }
        Map<ArrayReplicationType, Integer> m = new HashMap<ArrayReplicationType, Integer>();
        m.put(ArrayReplicationType.BUSINESS_COPY, available);
        return m;
    }

    @Override
    public synchronized List<Map<DiskPropertyType, List<String>>> getSupportedProperties(String arrayName,
            List<String> diskIds, ArrayReplicationType replicationType) throws ArrayCommunicationException {
        ArrayState a = array(arrayName);
        List<Map<DiskPropertyType, List<String>>> result = new ArrayList<Map<DiskPropertyType, List<String>>>();
        for (String id : diskIds) {
            Map<DiskPropertyType, List<String>> m = new HashMap<DiskPropertyType, List<String>>();
            m.put(DiskPropertyType.SUGGESTED_NAME, values(disk(a, id).name + "_clone"));
            m.put(DiskPropertyType.DISK_GROUP, new ArrayList<String>(a.pools.keySet()));
            result.add(m);
        }
        return result;
    }

    /** No clone step needs anything from the host here: an empty list once the disks check out. */
    @Override
    public synchronized List<CloneStepRequirement> getCloneStepRequirements(String arrayName, List<String> diskIds,
            ArrayReplicationType replicationType) throws ArrayCommunicationException {
        ArrayState a = array(arrayName);
        for (String id : diskIds) {
            disk(a, id);
        }
        return new ArrayList<CloneStepRequirement>();
    }

    /** Each target gets the source's capacity and pool (or DISK_GROUP) and starts in COPY at 0. */
    @Override
    public synchronized List<String> createClone(String arrayName, List<String> diskIds,
            ArrayReplicationType replicationType, List<Map<DiskPropertyType, String>> properties)
            throws ArrayCommunicationException {
        ArrayState a = array(arrayName);
        if (!isCloneSupported(arrayName, replicationType)) {
            throw new UnsupportedOperationException("No clones of type " + replicationType);
        }
        List<String> targets = new ArrayList<String>();
        for (int i = 0; i < diskIds.size(); i++) {
            Disk source = disk(a, diskIds.get(i));
            int clones = 0;
            for (Pair p : a.clones) {
                clones += p.source.equals(source.id) ? 1 : 0;
            }
            if (clones >= MAX_CLONES_PER_DISK) {
                throw new ArrayCommunicationException("Disk " + source.id + " has no clone left.");
            }
            Map<DiskPropertyType, String> props = properties != null && i < properties.size() && properties.get(i) != null
                    ? properties.get(i) : new HashMap<DiskPropertyType, String>();
            String name = props.get(DiskPropertyType.SUGGESTED_NAME);
            String pool = props.get(DiskPropertyType.DISK_GROUP);
            String target = newDisk(a, name != null ? name : source.name + "_clone" + (clones + 1),
                    pool != null ? pool : source.poolId, source.capacity);
            a.clones.add(pair(source.id, target, ArrayReplicationStatus.COPY, 0));
            targets.add(target);
        }
        return targets;
    }

    @Override
    public synchronized void waitForCloneSync(String arrayName, List<String> masterDiskIds, List<String> cloneDiskIds,
            ArrayReplicationType replicationType) throws ArrayCommunicationException {
        setStatus(clonePairs(array(arrayName), masterDiskIds, cloneDiskIds), null, ArrayReplicationStatus.PAIR, 100);
    }

    /** Checks that every pair is in PAIR, ready to suspend; answers the clones. */
    @Override
    public synchronized List<String> preSuspendClone(String arrayName, List<String> masterDiskIds,
            List<String> cloneDiskIds, ArrayReplicationType replicationType,
            List<Map<DiskPropertyType, String>> properties) throws ArrayCommunicationException {
        setStatus(clonePairs(array(arrayName), masterDiskIds, cloneDiskIds), ArrayReplicationStatus.PAIR, null, 0);
        return new ArrayList<String>(cloneDiskIds);
    }

    /** The pre-suspend step changed nothing, so only the pairs are checked. */
    @Override
    public synchronized void cleanupPreSuspendClone(String arrayName, List<String> masterDiskIds,
            List<String> cloneDiskIds, ArrayReplicationType replicationType) throws ArrayCommunicationException {
        clonePairs(array(arrayName), masterDiskIds, cloneDiskIds);
    }

    @Override
    public synchronized List<String> suspendClone(String arrayName, List<String> masterDiskIds,
            List<String> cloneDiskIds, ArrayReplicationType replicationType,
            List<Map<DiskPropertyType, String>> properties) throws ArrayCommunicationException {
        List<Pair> pairs = clonePairs(array(arrayName), masterDiskIds, cloneDiskIds);
        for (Pair p : pairs) {
            p.status = ArrayReplicationStatus.SUSPEND;
        }
        return new ArrayList<String>(cloneDiskIds);
    }

    /** Undoes the suspend: the pairs go back to PAIR. */
    @Override
    public synchronized void cleanupSuspendClone(String arrayName, List<String> masterDiskIds,
            List<String> cloneDiskIds, ArrayReplicationType replicationType) throws ArrayCommunicationException {
        setStatus(clonePairs(array(arrayName), masterDiskIds, cloneDiskIds), null, ArrayReplicationStatus.PAIR, 100);
    }

    /** Checks that every pair is suspended. */
    @Override
    public synchronized void postSuspendClone(String arrayName, List<String> masterDiskIds,
            List<String> cloneDiskIds, ArrayReplicationType replicationType,
            List<Map<DiskPropertyType, String>> properties) throws ArrayCommunicationException {
        setStatus(clonePairs(array(arrayName), masterDiskIds, cloneDiskIds), ArrayReplicationStatus.SUSPEND, null, 0);
    }

    @Override
    public synchronized void cleanupPostSuspendClone(String arrayName, List<String> masterDiskIds,
            List<String> cloneDiskIds, ArrayReplicationType replicationType) throws ArrayCommunicationException {
        clonePairs(array(arrayName), masterDiskIds, cloneDiskIds);
    }

    /** The targets still paired must be suspended; split ones are done. */
    @Override
    public synchronized void waitForSuspendSync(String arrayName, List<String> diskIdentifiers,
            ArrayReplicationType replicationType) throws ArrayCommunicationException {
        ArrayState a = array(arrayName);
        for (String target : diskIdentifiers) {
            Pair p = clonePair(a, null, target);
            if (p != null && p.status != ArrayReplicationStatus.SUSPEND) {
                throw new ArrayCommunicationException("Clone " + target + " is " + p.status + ", not suspended.");
            }
        }
    }

    @Override
    public synchronized void preSplitClone(String arrayName, List<String> diskIds,
            ArrayReplicationType replicationType) throws ArrayCommunicationException {
        clonePairs(array(arrayName), null, diskIds);
    }

    /** Removes the pairs: source and target are plain disks (SMPLEX) from now on. */
    @Override
    public synchronized void splitClone(String arrayName, List<String> diskIds,
            ArrayReplicationType replicationType) throws ArrayCommunicationException {
        ArrayState a = array(arrayName);
        a.clones.removeAll(clonePairs(a, null, diskIds));
    }

    @Override
    public synchronized void postSplitClone(String arrayName, List<String> diskIds,
            ArrayReplicationType replicationType) throws ArrayCommunicationException {
        ArrayState a = array(arrayName);
        for (String target : diskIds) {
            if (clonePair(a, null, target) != null) {
                throw new ArrayCommunicationException("Clone " + target + " is still paired.");
            }
        }
    }

    @Override
    public synchronized void preResyncClone(String arrayName, List<String> masterDiskIds,
            List<String> cloneDiskIdentifiers, ArrayReplicationType replicationType)
            throws ArrayCommunicationException {
        setStatus(clonePairs(array(arrayName), masterDiskIds, cloneDiskIdentifiers),
                ArrayReplicationStatus.SUSPEND, null, 0);
    }

    @Override
    public synchronized void resyncClone(String arrayName, List<String> masterDiskIds,
            List<String> cloneDiskIdentifiers, ArrayReplicationType replicationType)
            throws ArrayCommunicationException {
        setStatus(clonePairs(array(arrayName), masterDiskIds, cloneDiskIdentifiers),
                ArrayReplicationStatus.SUSPEND, ArrayReplicationStatus.PAIR, 100);
    }

    @Override
    public synchronized void postResyncClone(String arrayName, List<String> masterDiskIds,
            List<String> cloneDiskIdentifiers, ArrayReplicationType replicationType)
            throws ArrayCommunicationException {
        setStatus(clonePairs(array(arrayName), masterDiskIds, cloneDiskIdentifiers),
                ArrayReplicationStatus.PAIR, null, 0);
    }

    /** Restores each source from its clone: the source takes the clone's capacity, the pair is PAIR. */
    @Override
    public synchronized void rollback(String arrayName, List<String> allDiskIdentifier, List<String> hpdisks)
            throws ArrayCommunicationException {
        ArrayState a = array(arrayName);
        List<Pair> pairs = clonePairs(a, allDiskIdentifier, hpdisks);
        for (Pair p : pairs) {
            disk(a, p.source).capacity = disk(a, p.target).capacity;
        }
        setStatus(pairs, null, ArrayReplicationStatus.PAIR, 100);
    }

    //--------------------------------------------------------------------------
    // Replicas: local clone pairs and remote replicas
    //--------------------------------------------------------------------------

    @Override
    public synchronized List<Map<ArrayDiskReplicaAttribute, List<String>>> getReplicaTargets(String arrayName,
            String disk, List<ArrayDiskReplicaAttribute> attributes) throws ArrayCommunicationException {
        ArrayState a = array(arrayName);
        List<Map<ArrayDiskReplicaAttribute, List<String>>> result = new ArrayList<Map<ArrayDiskReplicaAttribute, List<String>>>();
        for (Pair p : a.clones) {
            if (p.source.equals(disk)) {
                result.add(pick(replicaMap(a.id, a.id, p, null), attributes));
            }
        }
        for (ReplicaGroup g : replicaGroups.values()) {
            for (Pair p : g.members) {
                if (g.sourceArray.equals(a.id) && p.source.equals(disk)) {
                    result.add(pick(replicaMap(g.sourceArray, g.targetArray, p, g.name), attributes));
                }
            }
        }
        return result;
    }

    /** The source of a clone or of a remote replica target; an empty map for any other disk. */
    @Override
    public synchronized Map<ArrayDiskReplicaAttribute, List<String>> getReplicaSource(String arrayName, String disk,
            List<ArrayDiskReplicaAttribute> attributes) throws ArrayCommunicationException {
        ArrayState a = array(arrayName);
        Pair p = clonePair(a, null, disk);
        if (p != null) {
            return pick(replicaMap(a.id, a.id, p, null), attributes);
        }
        for (ReplicaGroup g : replicaGroups.values()) {
            for (Pair member : g.members) {
                if (g.targetArray.equals(a.id) && member.target.equals(disk)) {
                    return pick(replicaMap(g.sourceArray, g.targetArray, member, g.name), attributes);
                }
            }
        }
        return new HashMap<ArrayDiskReplicaAttribute, List<String>>();
    }

    /** A pair that does not exist (never made, or split) answers SMPLEX with progress 0. */
    @Override
    public synchronized Map<ArrayDiskReplicaAttribute, List<String>> getReplicaAttributes(String arrayName,
            String disk, String targetArrayName, String targetDisk, List<ArrayDiskReplicaAttribute> attributes)
            throws ArrayCommunicationException {
        ArrayState a = array(arrayName);
        if (targetArrayName == null || targetArrayName.equals(a.id)) {
            Pair p = clonePair(a, disk, targetDisk);
            if (p != null) {
                return pick(replicaMap(a.id, a.id, p, null), attributes);
            }
        }
        for (ReplicaGroup g : replicaGroups.values()) {
            for (Pair p : g.members) {
                if (g.sourceArray.equals(a.id) && g.targetArray.equals(targetArrayName)
                        && p.source.equals(disk) && p.target.equals(targetDisk)) {
                    return pick(replicaMap(g.sourceArray, g.targetArray, p, g.name), attributes);
                }
            }
        }
        Pair none = pair(disk, targetDisk, ArrayReplicationStatus.SMPLEX, 0);
        return pick(replicaMap(a.id, targetArrayName, none, null), attributes);
    }

    @Override
    public synchronized List<Map<ArrayDiskReplicaAttribute, List<String>>> getReplicaAttributes(String arrayName,
            List<String> disk, List<String> targetArrayName, List<String> targetDisk,
            List<ArrayDiskReplicaAttribute> attributes) throws ArrayCommunicationException {
        List<Map<ArrayDiskReplicaAttribute, List<String>>> result = new ArrayList<Map<ArrayDiskReplicaAttribute, List<String>>>();
        for (int i = 0; i < disk.size(); i++) {
            result.add(getReplicaAttributes(arrayName, disk.get(i), targetArrayName.get(i), targetDisk.get(i), attributes));
        }
        return result;
    }

    //--------------------------------------------------------------------------
    // Replica groups and remote replication
    //--------------------------------------------------------------------------

    /** The groups this array replicates from. */
    @Override
    public synchronized List<String> getReplicaGroups(String arrayName) throws ArrayCommunicationException {
        array(arrayName);
        List<String> ids = new ArrayList<String>();
        for (ReplicaGroup g : replicaGroups.values()) {
            if (g.sourceArray.equals(arrayName)) {
                ids.add(g.id);
            }
        }
        return ids;
    }

    @Override
    public List<Map<ArrayReplicaGroupAttribute, List<String>>> getReplicaGroupAttributes(String arrayName,
            List<ArrayReplicaGroupAttribute> attributes) {
        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized List<Map<ArrayReplicaGroupAttribute, List<String>>> getReplicaGroupAttributes(String arrayName,
            List<String> groupIds, List<ArrayReplicaGroupAttribute> attributes) throws ArrayCommunicationException {
        array(arrayName);
        List<Map<ArrayReplicaGroupAttribute, List<String>>> result = new ArrayList<Map<ArrayReplicaGroupAttribute, List<String>>>();
        for (String id : groupIds) {
            Map<ArrayReplicaGroupAttribute, List<String>> m = new HashMap<ArrayReplicaGroupAttribute, List<String>>();
            ReplicaGroup g = replicaGroups.get(id);
            if (g != null && (g.sourceArray.equals(arrayName) || g.targetArray.equals(arrayName))) {
                m.put(ArrayReplicaGroupAttribute.REPLICA_GROUP_NAME, values(g.name));
            }
            result.add(pick(m, attributes));
        }
        return result;
    }

    @Override
    public synchronized Map<ArrayReplicaGroupAttribute, List<String>> modifyReplicaGroup(String arrayName,
            String groupId, Map<ArrayReplicaGroupAttribute, List<String>> attributes) throws ArrayCommunicationException {
        array(arrayName);
        ReplicaGroup g = group(arrayName, groupId);
        String name = HelperMethods.getAttributeValue(attributes, ArrayReplicaGroupAttribute.REPLICA_GROUP_NAME);
        g.name = name != null ? name : g.name;
        Map<ArrayReplicaGroupAttribute, List<String>> m = new HashMap<ArrayReplicaGroupAttribute, List<String>>();
        m.put(ArrayReplicaGroupAttribute.REPLICA_GROUP_NAME, values(g.name));
        return m;
    }

    /** One map per member of the group, SOURCE_DISK_ID being a disk of the group's source array. */
    @Override
    public synchronized List<Map<ArrayDiskReplicaAttribute, List<String>>> getArrayDiskReplicas(String arrayName,
            String replicaGroupId, List<ArrayDiskReplicaAttribute> attributes) throws ArrayCommunicationException {
        array(arrayName);
        ReplicaGroup g = group(arrayName, replicaGroupId);
        List<Map<ArrayDiskReplicaAttribute, List<String>>> result = new ArrayList<Map<ArrayDiskReplicaAttribute, List<String>>>();
        for (Pair p : g.members) {
            result.add(pick(replicaMap(g.sourceArray, g.targetArray, p, g.name), attributes));
        }
        return result;
    }

    /**
     * Reverses the groups: their target array becomes the source and each member's target disk
     * the source disk. With replicationOnly false (a failover) replication is left suspended.
     */
    @Override
    public synchronized void changeReplicationDirection(String arrayName, List<String> groupIds,
            boolean replicationOnly) throws ArrayCommunicationException {
        array(arrayName);
        for (String id : groupIds) {
            group(arrayName, id);
        }
        for (String id : groupIds) {
            ReplicaGroup g = replicaGroups.get(id);
            String source = g.sourceArray;
            g.sourceArray = g.targetArray;
            g.targetArray = source;
            for (Pair p : g.members) {
                String disk = p.source;
                p.source = p.target;
                p.target = disk;
                p.status = replicationOnly ? p.status : ArrayReplicationStatus.SUSPEND;
            }
        }
    }

    @Override
    public synchronized void suspendReplication(String arrayName, List<String> relationshipIds)
            throws ArrayCommunicationException {
        replicationStatus(arrayName, relationshipIds, ArrayReplicationStatus.SUSPEND);
    }

    @Override
    public synchronized void resumeReplication(String arrayName, List<String> relationshipIds)
            throws ArrayCommunicationException {
        replicationStatus(arrayName, relationshipIds, ArrayReplicationStatus.PAIR);
    }

    private void replicationStatus(String arrayName, List<String> groupIds, ArrayReplicationStatus status)
            throws ArrayCommunicationException {
        array(arrayName);
        List<Pair> members = new ArrayList<Pair>();
        for (String id : groupIds) {
            members.addAll(group(arrayName, id).members);
        }
        for (Pair p : members) {
            p.status = status;
            p.progress = status == ArrayReplicationStatus.PAIR ? 100 : p.progress;
        }
    }
}

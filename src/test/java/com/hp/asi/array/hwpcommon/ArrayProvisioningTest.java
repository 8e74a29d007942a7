/*
 * Checks provisioning through ArrayImpl on the fixture's in-memory array. Disks are made from
 * DiskPropertyType or ArrayDiskAttribute maps, then moved, resized and deleted, and host groups
 * are made, looked up, changed and deleted. The backend's refresh counter shows when the array
 * refreshes: after a successful call, but not after a call with no disks, one that fails, or one
 * made while the skip property is true. The last test counts the parking, snapshot and clone calls
 * that must throw UnsupportedOperationException.
 */
package com.hp.asi.array.hwpcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.asi.core.api.array.ArrayCommunicationException;
import com.hp.asi.core.api.array.ArrayDisk;
import com.hp.asi.core.api.array.ArrayHostGroup;
import com.hp.asi.core.api.array.DiskPropertyType;
import com.hp.asi.core.api.array.attributes.ArrayDiskAttribute;
import com.hp.asi.core.api.array.attributes.ArrayHostGroupAttribute;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * Creating, modifying, resizing and deleting disks with the refresh that follows,
 * and host groups; and the calls left unsupported by design.
 */
public class ArrayProvisioningTest {

    /**
     * A system property that the array consults after provisioning. The test sets it to true and
     * then restores its old value, because system properties are shared by every test in the JVM.
     */
    private static final String SKIP_REFRESH = "Array.SkipPostProvisioningRefresh";

    private final ArrayFixture f;

    public ArrayProvisioningTest() throws Exception {
        f = new ArrayFixture();
    }

    @After
    public void tearDown() {
        f.close();
    }

    @Test
    public void disksAreCreatedModifiedResizedAndDeleted() throws Exception {
        // createArrayDisks takes DiskPropertyType maps, where DISK_GROUP names the pool.
        Map<DiskPropertyType, String> props = new HashMap<DiskPropertyType, String>();
        props.put(DiskPropertyType.SUGGESTED_NAME, "made1");
        props.put(DiskPropertyType.DISK_GROUP, "P2");
        ArrayDiskImpl made1 = (ArrayDiskImpl) f.array.createArrayDisks(Collections.singletonList(props)).get(0);
        assertEquals("made1", made1.getDiskDisplayName());
        assertEquals("P2", made1.getDiskStoragePool().getIdentifier());

        // createDisks takes ArrayDiskAttribute maps instead. 1L << 30 is 1073741824 bytes, and
        // queryAttributes(null) returns a map that includes TOTAL_CAPACITY.
        ArrayDiskImpl made2 = (ArrayDiskImpl) f.array.createDisks(
                Collections.singletonList(diskAttrs("made2", "P1", 1L << 30))).get(0);
        assertEquals(capacity(1L << 30), made2.queryAttributes(null).get(ArrayDiskAttribute.TOTAL_CAPACITY));

        Map<ArrayDiskAttribute, List<String>> move = new HashMap<ArrayDiskAttribute, List<String>>();
        move.put(ArrayDiskAttribute.STORAGE_POOL_ID, Collections.singletonList("P2"));
        // modifyDisks returns the same disk object, which then reports pool P2.
        assertSame(made2, f.array.modifyDisks(Collections.singletonList(made2), Collections.singletonList(move)).get(0));
        assertEquals("P2", made2.getDiskStoragePool().getIdentifier());

        // Resize sizes are given in GiB: 3 comes back as 3L << 30, which is 3221225472 bytes.
        f.array.resize(Collections.singletonList(made2), Collections.singletonList(3L));
        assertEquals(capacity(3L << 30), made2.queryAttributes(null).get(ArrayDiskAttribute.TOTAL_CAPACITY));

        // Passes null as the second argument. After the delete, the array lists only the fixture's
        // two disks again, in their original order.
        f.array.delete(Arrays.asList(made1, made2), null);
        assertEquals(Arrays.asList(f.disk1, f.disk2), ArrayInventoryTest.diskIds(f.array.getArrayDisks()));
    }

    @Test
    public void provisioningRefreshesTheArrayUnlessSkippedOrFailed() throws Exception {
        // Counts are compared with this starting value rather than with zero.
        int before = f.backend.getRefreshCount();
        // A 0-byte disk; one successful create raises the count by exactly one.
        List<? extends ArrayDisk> made = f.array.createDisks(Collections.singletonList(diskAttrs("r1", "P1", 0)));
        assertEquals(before + 1, f.backend.getRefreshCount());

        // An empty disk list sends nothing and so refreshes nothing.
        f.array.unpresent(Arrays.asList(f.host1), Collections.<ArrayDisk>emptyList());
        assertEquals("no disks, nothing sent and no refresh", before + 1, f.backend.getRefreshCount());
        try {
            // The delete of an id the array doesn't hold fails with ArrayCommunicationException,
            // and no refresh follows.
            f.array.delete(Collections.singletonList(f.array.getArrayDisk("LD9999")), null);
            fail("an unknown disk cannot be deleted");
        } catch (ArrayCommunicationException expected) {
            assertEquals("a failed call is not followed by a refresh", before + 1, f.backend.getRefreshCount());
        }

        // The old value is kept and put back in finally, so the skip doesn't leak into other tests
        // even if delete throws.
        String old = System.getProperty(SKIP_REFRESH);
        System.setProperty(SKIP_REFRESH, "true");
        try {
            f.array.delete(made, null);
        } finally {
            if (old == null) {
                System.clearProperty(SKIP_REFRESH);
            } else {
                System.setProperty(SKIP_REFRESH, old);
            }
        }
        // The delete of r1 took place, since two disks remain, but the count didn't move.
        assertEquals(before + 1, f.backend.getRefreshCount());
        assertEquals(2, f.array.getArrayDisks().size());
    }

    @Test
    public void hostGroupsAreCreatedFoundNamedModifiedAndDeleted() throws Exception {
        // groupAttrs takes a name and WWN strings, and PORT_WWNS comes back in that same string
        // form.
        ArrayHostGroup g = f.array.createHostGroup(groupAttrs("web", f.host1.toString()));
        assertEquals("web", g.getDisplayName());
        assertEquals(Collections.singletonList(f.host1.toString()), g.queryAttributes(
                Collections.singletonList(ArrayHostGroupAttribute.PORT_WWNS)).get(ArrayHostGroupAttribute.PORT_WWNS));
        assertEquals(Collections.singletonList(g), f.array.getHostGroups());
        // The lookup by id gives the same group instance.
        assertSame(g, f.array.getHostGroupsByIDs(Collections.singletonList(g.getIdentifier())).get(0));
        // host2 isn't in the group yet, so no group is found through it.
        assertTrue(f.array.getHostGroupsByWWNs(Collections.singletonList(f.host2)).isEmpty());

        // With a null name the map holds only PORT_WWNS, now host1 and host2, so afterwards the
        // group is found through host2.
        g.modifyHostGroup(groupAttrs(null, f.host1.toString(), f.host2.toString()));
        assertEquals(Collections.singletonList(g), f.array.getHostGroupsByWWNs(Collections.singletonList(f.host2)));

        f.array.deleteHostGroup(g);
        assertTrue(f.array.getHostGroups().isEmpty());
    }

    @Test
    public void aHostGroupFoundThroughSeveralWWNsComesOnce() throws Exception {
        ArrayHostGroup both = f.array.createHostGroup(groupAttrs("both", f.host1.toString(), f.host2.toString()));
        ArrayHostGroup one = f.array.createHostGroup(groupAttrs("one", f.host2.toString()));
        // host2 is in both groups and host1 in one of them. Each group must come back once: two
        // groups, not three.
        List<? extends ArrayHostGroup> found = f.array.getHostGroupsByWWNs(Arrays.asList(f.host1, f.host2));
        assertEquals(2, found.size());
        assertEquals(new HashSet<ArrayHostGroup>(Arrays.asList(both, one)), new HashSet<ArrayHostGroup>(found));
    }

    @Test
    public void parkingSnapshotsAndTheOldCloneCallAreLeftUnsupported() throws Exception {
        // Parking is reported as unsupported while the array is ready to provision.
        assertFalse(f.array.supportsParking());
        assertTrue(f.array.isReadyToProvision());
        List<ArrayDiskImpl> disks = f.array.getArrayDisks();
        ArrayDiskImpl d = disks.get(0);
        // Each of the thirteen calls must throw UnsupportedOperationException. A call that returns
        // normally adds nothing, so the count falls short and the test fails.
        int refused = 0;
        try { f.array.getParkingLocations(); } catch (UnsupportedOperationException e) { refused++; }
        try { f.array.moveParkingLot("a", "b", "c", "d"); } catch (UnsupportedOperationException e) { refused++; }
        try { f.array.parkDisks(disks, "lot", "why"); } catch (UnsupportedOperationException e) { refused++; }
        try { f.array.unparkDisks(disks, "lot", "why"); } catch (UnsupportedOperationException e) { refused++; }
        try { f.array.clone(disks, Arrays.asList("c1", "c2")); } catch (UnsupportedOperationException e) { refused++; }
        try { d.getSize(); } catch (UnsupportedOperationException e) { refused++; }
        try { d.isClone(); } catch (UnsupportedOperationException e) { refused++; }
        try { d.isSnapshot(); } catch (UnsupportedOperationException e) { refused++; }
        try { d.getSnapshots(); } catch (UnsupportedOperationException e) { refused++; }
        try { d.getSnapshotSource(); } catch (UnsupportedOperationException e) { refused++; }
        try { d.getSnapshotParent(); } catch (UnsupportedOperationException e) { refused++; }
        try { d.getCloneCopyProgress(); } catch (UnsupportedOperationException e) { refused++; }
        try { d.getClonePairStatus(); } catch (UnsupportedOperationException e) { refused++; }
        assertEquals(13, refused);
    }

    /**
     * A createDisks map with one value per key: the name, the pool id, and the capacity in bytes
     * as a decimal string.
     */
    private static Map<ArrayDiskAttribute, List<String>> diskAttrs(String name, String pool, long bytes) {
        Map<ArrayDiskAttribute, List<String>> attrs = new HashMap<ArrayDiskAttribute, List<String>>();
        attrs.put(ArrayDiskAttribute.DISK_NAME, Collections.singletonList(name));
        attrs.put(ArrayDiskAttribute.STORAGE_POOL_ID, Collections.singletonList(pool));
        attrs.put(ArrayDiskAttribute.TOTAL_CAPACITY, capacity(bytes));
        return attrs;
    }

    private static List<String> capacity(long bytes) {
        return Collections.singletonList(String.valueOf(bytes));
    }

    /**
     * A null name leaves NAME out of the map, so it also serves for a change that doesn't touch
     * the group's name.
     */
    private static Map<ArrayHostGroupAttribute, List<String>> groupAttrs(String name, String... wwns) {
        Map<ArrayHostGroupAttribute, List<String>> attrs = new HashMap<ArrayHostGroupAttribute, List<String>>();
        if (name != null) {
            attrs.put(ArrayHostGroupAttribute.NAME, Collections.singletonList(name));
        }
        attrs.put(ArrayHostGroupAttribute.PORT_WWNS, Arrays.asList(wwns));
        return attrs;
    }
}

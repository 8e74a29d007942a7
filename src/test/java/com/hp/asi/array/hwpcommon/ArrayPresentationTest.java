/*
 * Checks presenting disks to host WWNs through ArrayImpl, and unpresenting them. Paths are read
 * back by disk, by host, and by array port, host and LUN. Without a trailing true flag, present
 * and unpresent drop host WWNs the array doesn't know; with the flag they are sent as given. A
 * separate backend shows that paths reported without a LUN are left out of the listings. Each test
 * builds its own ArrayFixture and closes it afterwards.
 */
package com.hp.asi.array.hwpcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hp.asi.array.inmemory.InMemoryArrayAccess;
import com.hp.asi.array.inmemory.InMemoryArrayFactory;
import com.hp.asi.core.api.array.ArrayCommunicationException;
import com.hp.asi.core.api.array.ArrayDisk;
import com.hp.asi.core.api.array.ArrayDiskPresentationPath;
import com.hp.asi.core.api.array.attributes.ArrayDiskPresentationPathAttribute;
import com.hp.asi.core.api.array.attributes.ArrayHostGroupAttribute;
import com.hp.asi.core.api.array.enums.ArrayModel;
import com.hp.asi.core.api.array.enums.ArrayType;
import com.hp.asi.core.api.common.WWN;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

/**
 * Presenting disks to host WWNs and reading the paths back, and the filtering of host
 * WWNs to those the array knows, through its host WWN listing or, without one, its host groups.
 */
public class ArrayPresentationTest {

    private final ArrayFixture f;
    /**
     * Uses the host prefix with index 9, which the fixture never registers with addHostWWN, so the
     * array never lists it.
     */
    private final WWN stranger;

    public ArrayPresentationTest() throws Exception {
        f = new ArrayFixture();
        stranger = f.wwn(0x10, 9);
    }

    /**
     * Removes the fixture's repository entries and factory so presentations made here don't reach
     * other tests.
     */
    @After
    public void tearDown() {
        f.close();
    }

    @Test
    public void aPresentedDiskHasPathsFromBothSidesUntilUnpresented() throws Exception {
        ArrayDiskImpl disk1 = f.array.getArrayDisk(f.disk1);
        List<ArrayDisk> disks = Collections.<ArrayDisk>singletonList(disk1);
        // present returns the same disk list it was given. LUN 5 is asked for host1 on disk1.
        assertSame(disks, f.array.present(Arrays.asList(f.host1), disks, Arrays.asList(5L)));
        // getHostPortWWNs lists both WWNs the fixture added, not just the presented one.
        assertEquals(Arrays.asList(f.host1, f.host2), f.array.getHostPortWWNs());

        // A path asked for by its three parts finds its disk through the array.
        ArrayDiskPresentationPathImpl path = (ArrayDiskPresentationPathImpl) f.array.getPath(f.portB, f.host1, 5);
        // A path exists for portB as well as portA, so presenting made one path through each array
        // port. The path's disk is the very disk1 instance.
        assertSame(disk1, path.getArrayDisk());
        assertEquals("B", path.getController().getID());
        assertEquals(Long.valueOf(5), path.getLUN());
        assertEquals(f.portB, path.getArrayPortWWN());
        assertEquals(f.host1, path.getHostPortWWN());
        assertEquals(Collections.singletonList("5"), path.queryAttributes(Collections.singletonList(
                ArrayDiskPresentationPathAttribute.LUN_NUMBER)).get(ArrayDiskPresentationPathAttribute.LUN_NUMBER));

        List<? extends ArrayDiskPresentationPath> diskPaths = f.array.getDiskPaths(disks);
        // Two paths for the one host, one through A1 and one through B1.
        assertEquals(2, diskPaths.size());
        assertTrue(diskPaths.contains(path));
        List<? extends ArrayDiskPresentationPath> hostPaths = f.array.getHostPaths(Arrays.asList(f.host1));
        // Asking by disk and asking by host give the same paths; they are compared as sets, so
        // order is not fixed.
        assertEquals(new HashSet<Object>(diskPaths), new HashSet<Object>(hostPaths));
        assertSame(disk1, hostPaths.get(0).getArrayDisk());
        assertEquals(2, f.array.getPaths(Arrays.asList(f.host1), disks).size());
        // Nothing was presented to host2, so it has no paths to disk1.
        assertTrue(f.array.getPaths(Arrays.asList(f.host2), disks).isEmpty());

        f.array.unpresent(Arrays.asList(f.host1), disks);
        // Unpresenting host1 removes both of its paths.
        assertTrue(f.array.getDiskPaths(disks).isEmpty());
    }

    @Test
    public void presentAndUnpresentKeepToListedHostWWNsUnlessToldOtherwise() throws Exception {
        List<ArrayDisk> disks = Collections.<ArrayDisk>singletonList(f.array.getArrayDisk(f.disk2));
        // stranger is dropped because the array's host listing doesn't hold it, so only host2 gets
        // paths. A null LUN list is accepted.
        f.array.present(Arrays.asList(stranger, f.host2), disks, null);
        assertEquals(set(f.host2), hosts(f.array.getDiskPaths(disks)));

        // Sent as given, through one array port.
        Map<ArrayDiskPresentationPathAttribute, List<String>> attrs =
                new HashMap<ArrayDiskPresentationPathAttribute, List<String>>();
        // The port WWN is passed in its toString form. With true at the end, stranger is sent
        // although unknown, only through portA and with LUN 7.
        attrs.put(ArrayDiskPresentationPathAttribute.ARRAY_PORT_WWN, Collections.singletonList(f.portA.toString()));
        f.array.present(Arrays.asList(stranger), disks, Arrays.asList(7L), Collections.singletonList(attrs), true);
        List<? extends ArrayDiskPresentationPath> strangerPaths = f.array.getHostPaths(Arrays.asList(stranger));
        assertEquals(1, strangerPaths.size());
        assertEquals(f.portA, ((ArrayDiskPresentationPathImpl) strangerPaths.get(0)).getArrayPortWWN());

        // Without the flag, unpresent skips stranger and removes only host2's paths. With true,
        // stranger's path goes too.
        f.array.unpresent(Arrays.asList(stranger, f.host2), disks);
        assertEquals(set(stranger), hosts(f.array.getDiskPaths(disks)));
        f.array.unpresent(Arrays.asList(stranger), disks, true);
        assertTrue(f.array.getDiskPaths(disks).isEmpty());
    }

    @Test
    public void withoutAHostListingOnlyWWNsInAHostGroupAreUsed() throws Exception {
        // With the listing turned off, the known hosts are the PORT_WWNS of the array's host
        // groups. Only host2 is in a group, so host1 is dropped as well as stranger, although the
        // fixture added it.
        f.backend.setHostWWNListing(false);
        Map<ArrayHostGroupAttribute, List<String>> group = new HashMap<ArrayHostGroupAttribute, List<String>>();
        group.put(ArrayHostGroupAttribute.PORT_WWNS, Collections.singletonList(f.host2.toString()));
        f.array.createHostGroup(group);
        List<ArrayDisk> disks = Collections.<ArrayDisk>singletonList(f.array.getArrayDisk(f.disk1));

        f.array.present(Arrays.asList(f.host1, f.host2, stranger), disks, null);
        assertEquals(set(f.host2), hosts(f.array.getDiskPaths(disks)));

        // present with true, and with null LUNs and attributes, sends stranger anyway. The
        // unpresent without the flag then removes host2 but leaves stranger.
        f.array.present(Arrays.asList(stranger), disks, null, null, true);
        f.array.unpresent(Arrays.asList(f.host2, stranger), disks);
        assertEquals(set(stranger), hosts(f.array.getDiskPaths(disks)));
    }

    @Test
    public void pathsReportedWithoutALunAreLeftOutAndTheListingGoesOn() throws Exception {
        // an array that reports no LUN_NUMBER for its paths
        InMemoryArrayAccess backend = new InMemoryArrayAccess(ArrayType.MEMORY) {
            @Override
            public List<ArrayDiskPresentationPathAttribute> getSupportedArrayDiskPathAttributes() {
                // LUN_NUMBER is left out of the supported path attributes.
                return new ArrayList<ArrayDiskPresentationPathAttribute>(Arrays.asList(
                        ArrayDiskPresentationPathAttribute.ARRAY_PORT_WWN,
                        ArrayDiskPresentationPathAttribute.HOST_WWN, ArrayDiskPresentationPathAttribute.DISK_ID));
            }

            // Asks the parent only for the supported attributes, whatever the caller wanted, so no
            // LUN ever comes back.
            @Override
            public List<Map<ArrayDiskPresentationPathAttribute, List<String>>> getHostPresentationPathAttributes(
                    String arrayName, List<WWN> hostPortWwn, List<ArrayDiskPresentationPathAttribute> attributes)
                    throws ArrayCommunicationException {
                return super.getHostPresentationPathAttributes(arrayName, hostPortWwn,
                        getSupportedArrayDiskPathAttributes());
            }
        };
        // A separate array id on its own backend, outside the repository, with one port, one host
        // WWN and one disk in no pool.
        String id = f.id + "N";
        backend.addArray(id, "No LUNs", ArrayType.MEMORY, ArrayModel.STANDARD);
        backend.addPort(id, f.portA, "A1", "A");
        backend.addHostWWN(id, f.host1);
        String diskId = backend.addDisk(id, "disk1", null, 1L << 30);
        ArrayImpl array = new ArrayImpl(id, new InMemoryArrayFactory(backend));
        List<ArrayDisk> disks = Collections.<ArrayDisk>singletonList(array.getArrayDisk(diskId));
        // Presenting with LUN 2 makes a path on the backend, but its listing carries no LUN.
        array.present(Arrays.asList(f.host1), disks, Arrays.asList(2L));

        // Both listings leave such a path out and return empty rather than failing.
        assertTrue(array.getDiskPaths(disks).isEmpty());
        assertTrue(array.getHostPaths(Arrays.asList(f.host1)).isEmpty());
    }

    /**
     * Collects the host WWNs of the paths as a set, so checks ignore order and the repeats that
     * come from several array ports.
     */
    private static Set<WWN> hosts(List<? extends ArrayDiskPresentationPath> paths) {
        Set<WWN> hosts = new HashSet<WWN>();
        for (ArrayDiskPresentationPath path : paths) {
            hosts.add(path.getHostPortWWN());
        }
        return hosts;
    }

    private static Set<WWN> set(WWN wwn) {
        return Collections.singleton(wwn);
    }
}

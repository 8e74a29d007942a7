/*
 * Checks what an ArrayImpl reads from its in-memory backend, and how its lookups behave. Lookups
 * by lists of ids keep one slot per id asked for, with null for an unknown id, while a name lookup
 * with no match gives null. Each test gets its own ArrayFixture from the constructor and closes it
 * in tearDown. Several tests change the backend directly and then ask the same ArrayImpl objects
 * again. That shows which answers are read when asked and which come back only after
 * factory.refresh().
 */
package com.hp.asi.array.hwpcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hp.asi.array.inmemory.InMemoryArrayAccess;
import com.hp.asi.array.inmemory.InMemoryArrayFactory;
import com.hp.asi.core.api.array.ArrayController;
import com.hp.asi.core.api.array.ArrayDisk;
import com.hp.asi.core.api.array.ArrayPort;
import com.hp.asi.core.api.array.ArrayStoragePool;
import com.hp.asi.core.api.array.attributes.ArrayAttribute;
import com.hp.asi.core.api.array.attributes.ArrayControllerAttribute;
import com.hp.asi.core.api.array.attributes.ArrayDiskAttribute;
import com.hp.asi.core.api.array.attributes.ArrayPortAttribute;
import com.hp.asi.core.api.array.attributes.ArrayStoragePoolAttribute;
import com.hp.asi.core.api.array.enums.ArrayModel;
import com.hp.asi.core.api.array.enums.ArrayPoolAccess;
import com.hp.asi.core.api.array.enums.ArrayType;
import com.hp.asi.core.api.common.WWN;
import com.hp.asi.core.impl.operational.FactoryAccess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * An array's identity, disks, ports, controllers and storage pools, reached
 * behind the licence check on the fixture's in-memory array.
 */
public class ArrayInventoryTest {

    /**
     * Holds its own array id, management server and WWNs, which differ from every other fixture's
     * through the fixture's shared counter.
     */
    private final ArrayFixture f;

    /**
     * JUnit 4 makes a new instance for each test method, so building the fixture here gives each
     * test a fresh array. An exception thrown here fails that test before its body runs.
     */
    public ArrayInventoryTest() throws Exception {
        f = new ArrayFixture();
    }

    /**
     * Takes this fixture's configured array, its management server entity and its factory out of
     * the shared FactoryAccess, so later tests don't see them.
     */
    @After
    public void tearDown() {
        f.close();
    }

    @Test
    public void identityAndAttributesComeFromTheArray() throws Exception {
        // Set on the backend before anything is queried, so the FIRMWARE_VERSION read below has to
        // come from the array as it stands.
        f.backend.setFirmwareVersion(f.id, "7.1");
        // The name is the fixture id, e.g. FIX3 for the third fixture made in this JVM. The
        // display name is the one given to addArray.
        assertEquals(f.id, f.array.getName());
        assertEquals("Fixture array " + f.n, f.array.getDisplayName());
        assertEquals(ArrayType.MEMORY, f.array.getType());
        assertTrue(f.array.getSupportedAttributes().contains(ArrayAttribute.FIRMWARE_VERSION));
        // Each attribute maps to a list of strings, and the model enum is reported by its constant
        // name STANDARD.
        Map<ArrayAttribute, List<String>> attrs = f.array.queryAttributes(
                Arrays.asList(ArrayAttribute.MODEL, ArrayAttribute.FIRMWARE_VERSION));
        assertEquals(Collections.singletonList("STANDARD"), attrs.get(ArrayAttribute.MODEL));
        assertEquals(Collections.singletonList("7.1"), attrs.get(ArrayAttribute.FIRMWARE_VERSION));
        // The processor identifiers are the controller ids, in the order addController created
        // them: A then B.
        assertEquals(Arrays.asList("A", "B"), f.array.getProcessorIdentifiers());
    }

    @Test
    public void disksAreFoundByIdAndNameWithTheirNameAttributesAndPool() throws Exception {
        // Disks come in the order addDisk created them: disk1, then disk2.
        List<ArrayDiskImpl> all = f.array.getArrayDisks();
        assertEquals(Arrays.asList(f.disk1, f.disk2), diskIds(all));
        ArrayDiskImpl disk1 = f.array.getArrayDisk(f.disk1);
        // The lookup by id returns the very instance the list holds, not a new object for the same
        // disk.
        assertSame(all.get(0), disk1);
        // Lookups by a list of ids or of display names return only the disks that match.
        assertEquals(Arrays.asList(f.disk2), diskIds(f.array.getArrayDisks(Arrays.asList(f.disk2))));
        assertEquals(Arrays.asList(f.disk2), diskIds(f.array.getArrayDiskByName(Arrays.asList("disk2"))));

        // Asked first, on a disk whose attributes were never queried.
        ArrayStoragePool pool = disk1.getDiskStoragePool();
        // getDiskStoragePool has to work on its own, before queryAttributes has filled in any of
        // the disk's values. The pool comes back with the id and display name given to addPool.
        assertNotNull("a disk in a pool gives that pool", pool);
        assertEquals("P1", pool.getIdentifier());
        assertEquals("Pool one", pool.getDisplayName());

        assertEquals("disk1", disk1.getDiskDisplayName());
        // 2L << 30 is 2147483648, disk1's 2 GiB, reported as a decimal string.
        assertEquals(Collections.singletonList(String.valueOf(2L << 30)), disk1.queryAttributes(
                Collections.singletonList(ArrayDiskAttribute.TOTAL_CAPACITY)).get(ArrayDiskAttribute.TOTAL_CAPACITY));
    }

    @Test
    public void diskLookupsKeepPositionsAndAnswerNullWhereNothingMatches() throws Exception {
        // LD9999 names no disk on this array. The result still has one entry per id asked for, in
        // the same order.
        List<? extends ArrayDisk> disks = f.array.getArrayDisks(Arrays.asList("LD9999", f.disk1));
        assertEquals(2, disks.size());
        assertNull("an unknown id keeps its place as null", disks.get(0));
        assertEquals(f.disk1, disks.get(1).getIdentifier());
        // For names, a list where nothing matches gives null rather than an empty list.
        assertNull(f.array.getArrayDiskByName(Arrays.asList("nosuch")));
        // A disk with a null pool and 0 bytes, added after the array's disks were already read.
        // The lookup must still find it, or the call on its result would throw.
        String bare = f.backend.addDisk(f.id, "bare", null, 0);
        assertNull("a disk in no pool has no pool", f.array.getArrayDisk(bare).getDiskStoragePool());

        // ids that differ only by dashes name one disk, also in a hash set
        ArrayDiskImpl disk1 = f.array.getArrayDisk(f.disk1);
        // The dashed id puts a '-' after the first two characters, so an id abcd becomes ab-cd.
        // Both equals and hashCode must ignore the dash for the set to hold one entry.
        ArrayDiskImpl dashed =
                ArrayDiskImpl.getArrayDisk(f.array, f.disk1.substring(0, 2) + "-" + f.disk1.substring(2));
        assertEquals(disk1, dashed);
        assertEquals(1, new HashSet<ArrayDisk>(Arrays.<ArrayDisk>asList(disk1, dashed)).size());
    }

    @Test
    public void portsAndControllersComeFromTheArray() throws Exception {
        // Ports come in the order addPort created them: portA, then portB.
        List<ArrayPortImpl> ports = f.array.getArrayPorts();
        assertEquals(2, ports.size());
        ArrayPort a = f.array.getArrayPort(f.portA);
        assertSame(ports.get(0), a);
        assertEquals(f.portA, a.getIdentifier());
        assertEquals("A1", a.getName());
        assertEquals(f.portB, ports.get(1).getIdentifier());
        assertEquals("B1", ports.get(1).getName());
        // A port's NAME attribute is the port name given to addPort, here A1.
        assertEquals(Collections.singletonList("A1"),
                a.queryAttributes(Collections.singletonList(ArrayPortAttribute.NAME)).get(ArrayPortAttribute.NAME));
        // a query asks the array, which answers what is asked, as it stands now
        f.backend.addPort(f.id, f.portA, "A1 renamed", "A");
        // Calling addPort again with portA's WWN renames that port on the backend. The same port
        // object then reports the new name without a refresh, and the map holds only the attribute
        // that was asked for.
        assertEquals(Collections.singletonMap(ArrayPortAttribute.NAME, Collections.singletonList("A1 renamed")),
                a.queryAttributes(Collections.singletonList(ArrayPortAttribute.NAME)));

        // Compared as sets, so this test fixes no order for the controllers.
        assertEquals(new HashSet<String>(Arrays.asList("A", "B")),
                new HashSet<String>(controllerIds(f.array.getArrayControllers())));
        // Controller B is reached both through its port portB and by its id B, and both lookups
        // give the same instance.
        ArrayControllerImpl b = (ArrayControllerImpl) f.array.getArrayController(f.portB);
        assertSame(f.array.getArrayController("B"), b);
        assertEquals("B", b.getID());
        assertEquals("Controller B", b.getName());
        assertEquals(Collections.singletonList("Controller B"), b.queryAttributes(
                Collections.singletonList(ArrayControllerAttribute.NAME)).get(ArrayControllerAttribute.NAME));
    }

    @Test
    public void portAttributesAreAskedAgainOnceARefreshClearedThem() throws Exception {
        // The port is taken before the refresh. After the refresh it must still answer a query
        // with its name rather than null.
        ArrayPort a = f.array.getArrayPort(f.portA);
        f.factory.refresh();
        Map<ArrayPortAttribute, List<String>> attrs =
                a.queryAttributes(Collections.singletonList(ArrayPortAttribute.NAME));
        assertNotNull("a port answers after a refresh", attrs);
        assertEquals(Collections.singletonList("A1"), attrs.get(ArrayPortAttribute.NAME));
    }

    @Test
    public void controllersOfPortsComeOnceEachAndUnknownPortsGiveNothing() throws Exception {
        // portA2 is a second port on controller A. stranger has the array port prefix but index 9,
        // which this fixture never adds.
        WWN portA2 = f.wwn(0x50, 3);
        WWN stranger = f.wwn(0x50, 9);
        f.backend.addPort(f.id, portA2, "A2", "A");
        // Each controller comes once, in the order of the first port that reaches it. portB gives
        // B, stranger gives nothing, portA gives A, and portA2 adds no second A.
        assertEquals(Arrays.asList("B", "A"), controllerIds(
                f.array.getArrayControllers(Arrays.asList(f.portB, stranger, f.portA, portA2))));
        // Adding portA2 made no new controller, so there are still two.
        assertEquals(2, f.array.getArrayControllers().size());
        assertNull(f.array.getArrayController(stranger));
        assertNull(f.array.getArrayPort(stranger));
    }

    @Test
    public void storagePoolsWithTheirNamesDisksAndAccess() throws Exception {
        // Pools come in the order addPool created them: P1, then P2.
        List<? extends ArrayStoragePool> all = f.array.getAllStoragePools();
        assertEquals(2, all.size());
        ArrayStoragePoolImpl p1 = (ArrayStoragePoolImpl) f.array.getStoragePool("P1");
        assertSame(all.get(0), p1);
        assertEquals("P2", all.get(1).getIdentifier());
        assertEquals("Pool one", p1.getDisplayName());
        ArrayStoragePool p2 = f.array.getStoragePools(Collections.singletonList("P2")).get(0);
        assertEquals(Collections.singletonList("Pool two"), p2.queryAttributes(
                Collections.singletonList(ArrayStoragePoolAttribute.NAME)).get(ArrayStoragePoolAttribute.NAME));
        // Only disk1 lies in P1; disk2 is in P2.
        assertEquals(Collections.singletonList(f.disk1), diskIds(p1.getArrayDisks()));

        // Pool access comes from the repository, not the backend. It is null until
        // setStorageArrayPoolAccess stores READ_ONLY under this array id and pool id, and the same
        // pool object then reads it.
        assertNull(p1.getStoragePoolAccess());
        FactoryAccess.getInstance().getRepositoryFactory().setStorageArrayPoolAccess(f.id, "P1",
                ArrayPoolAccess.READ_ONLY);
        assertEquals(ArrayPoolAccess.READ_ONLY, p1.getStoragePoolAccess());
    }

    @Test
    public void poolListsKeepPositionsAndNamesAreReadAgainAfterARefresh() throws Exception {
        // PX is an unknown pool id; it keeps its place in the result as null.
        List<? extends ArrayStoragePool> pools = f.array.getStoragePools(Arrays.asList("PX", "P2"));
        assertEquals(2, pools.size());
        assertNull("an unknown id keeps its place as null", pools.get(0));
        ArrayStoragePool p2 = pools.get(1);
        assertEquals("Pool two", p2.getDisplayName());
        // addPool with an existing id renames P2 on the backend. After factory.refresh() the pool
        // object taken earlier must read the new name.
        f.backend.addPool(f.id, "P2", "Pool renamed");
        f.factory.refresh();
        assertEquals("Pool renamed", p2.getDisplayName());
    }

    @Test
    public void poolsOfLikeNamedArraysOfTwoTypesStayApart() throws Exception {
        // A second backend of type OTHER that has an array with the same id and its own pool P1.
        // It is never configured in the repository.
        InMemoryArrayAccess otherBackend = new InMemoryArrayAccess(ArrayType.OTHER);
        otherBackend.addArray(f.id, "Same name, other type", ArrayType.OTHER, ArrayModel.STANDARD);
        otherBackend.addPool(f.id, "P1", "Other pool");
        ArrayImpl other = new ArrayImpl(f.id, new InMemoryArrayFactory(otherBackend));
        ArrayStoragePool mine = f.array.getStoragePool("P1");
        ArrayStoragePool theirs = other.getStoragePool("P1");
        // Pools with the same array id and pool id but different array types must not be mixed up.
        // Each comes back tied to the ArrayImpl it was asked from and carries that backend's name.
        assertSame(f.array, mine.getArray());
        assertSame(other, theirs.getArray());
        assertEquals("Other pool", theirs.getDisplayName());
    }

    /**
     * Package-level so ArrayProvisioningTest can reuse it. Gives the identifiers in list order so
     * tests can compare ordered lists, and every element must be non-null.
     */
    static List<String> diskIds(List<? extends ArrayDisk> disks) {
        List<String> ids = new ArrayList<String>();
        for (ArrayDisk disk : disks) {
            ids.add(disk.getIdentifier());
        }
        return ids;
    }

    /**
     * Casts each controller to ArrayControllerImpl to read getID, so it accepts only controllers
     * this provider made.
     */
    private static List<String> controllerIds(List<? extends ArrayController> controllers) {
        List<String> ids = new ArrayList<String>();
        for (ArrayController controller : controllers) {
            ids.add(((ArrayControllerImpl) controller).getID());
        }
        return ids;
    }
}

/*
 * Exercises the memory-type array factory that ArrayFixture builds, end to end: licence-gated
 * lookups, discovery of managed arrays through management servers, storing them in and removing
 * them from the shared repository, refresh and cache invalidation, and capability and alarm
 * queries. setUp gives each test a fresh fixture. The fixture supplies the factory, its backend,
 * one configured array with its server, and a run number n that keeps ids and a second server
 * address unique. Because the repository outlives a test, tearDown closes the fixture and then
 * removes the second server and the B and C arrays a test may have stored.
 */
package com.hp.asi.array.hwpcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.asi.core.api.array.Array;
import com.hp.asi.core.api.array.ArrayAlarm;
import com.hp.asi.core.api.array.ArrayCommunicationException;
import com.hp.asi.core.api.array.ArrayCommunicationTimeoutException;
import com.hp.asi.core.api.array.ArrayManagementServer;
import com.hp.asi.core.api.array.LicenseValidationException;
import com.hp.asi.core.api.array.ManagedArray;
import com.hp.asi.core.api.array.attributes.ArrayDiskAttribute;
import com.hp.asi.core.api.array.attributes.ManagedArrayAttribute;
import com.hp.asi.core.api.array.enums.ArrayModel;
import com.hp.asi.core.api.array.enums.ArrayPoolAccess;
import com.hp.asi.core.api.array.enums.ArraySCSIProductId;
import com.hp.asi.core.api.array.enums.ArraySCSIVendorId;
import com.hp.asi.core.api.array.enums.ArrayType;
import com.hp.asi.core.api.repository.RepositoryEntity;
import com.hp.asi.core.impl.operational.FactoryAccess;
import com.hp.asi.core.util.RepositoryHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The provider's factory, joined with its decorators and the in-memory backend as
 * the start joins them, over the shared repository.
 */
public class FactoryJobsTest {

    /**
     * The credentials the fixture's own server accepts; tests pass other values to see them
     * refused.
     */
    private static final String USER = ArrayFixture.USER;
    private static final String PASSWORD = ArrayFixture.PASSWORD;
    private static final ArrayType MEMORY = ArrayType.MEMORY;

    /**
     * Rebuilt before every test; its n, id, server and port values keep each test's repository
     * entries apart.
     */
    private ArrayFixture f;
    /**
     * Address of a second management server, unique per fixture so leftovers of one test cannot
     * match another's lookups.
     */
    private String server2;

    @Before
    public void setUp() throws Exception {
        f = new ArrayFixture();
        // For example, with n equal to 7 the address is 127.6.0.7.
        server2 = "127.6.0." + f.n;
    }

    @After
    public void tearDown() {
        // The fixture is closed first; the lookups below then remove only entities a test stored
        // beyond it, each checked for null because a test may not have created them.
        f.close();
        RepositoryEntity entity = RepositoryHelper.getArrayManagementServerEntity(server2, MEMORY);
        if (entity != null) {
            // Management server entities are removed with removeCVServerEntity, while the arrays
            // below go through the generic removeEntity.
            FactoryAccess.getInstance().getRepositoryFactory().removeCVServerEntity(entity);
        }
        // B and C are the only extra array ids the tests store; the X id used for alarms is never
        // added.
        for (String id : Arrays.asList(f.id + "B", f.id + "C")) {
            entity = RepositoryHelper.getArrayEntity(id, MEMORY);
            if (entity != null) {
                FactoryAccess.getInstance().getRepositoryFactory().removeEntity(entity);
            }
        }
    }

    /**
     * Without an installed licence, each lookup that reaches a configured array throws
     * LicenseValidationException. Its message names the array and its cause says no licence is
     * installed. Ids and WWNs that match no configured array return null instead of throwing.
     */
    @Test
    public void lookupsOfAConfiguredArrayAreRefusedByTheLicenceAndOthersGiveNull() throws Exception {
        try {
            f.factory.getArray(f.id);
            fail("getArray passed the licence check");
        } catch (LicenseValidationException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(f.id));
            assertEquals("No license is installed.", e.getCause().getMessage());
        }
        // Port B belongs to the configured array, so a lookup by that WWN is refused the same way
        // as a lookup by id.
        try {
            f.factory.getArray(f.portB);
            fail("getArray(WWN) passed the licence check");
        } catch (LicenseValidationException expected) {
            // the port's array is configured
        }
        try {
            f.factory.getArrays();
            fail("getArrays passed the licence check");
        } catch (LicenseValidationException expected) {
            // every configured array is looked up
        }
        try {
            f.factory.getArraysByName(f.id);
            fail("getArraysByName passed the licence check");
        } catch (LicenseValidationException expected) {
            // the repository knows the name
        }
        // Being known only to the backend is not enough: without repository configuration getArray
        // returns null and the licence does not refuse it.
        f.backend.addArray(f.id + "B", "Not configured", MEMORY, ArrayModel.STANDARD);
        assertNull("known to the backend, not configured", f.factory.getArray(f.id + "B"));
        // A WWN from the fixture's builder that no array uses gives null as well.
        assertNull("a WWN of no array", f.factory.getArray(f.wwn(0x50, 9)));
    }

    /**
     * Discovery asks a server for the arrays it manages, using the given credentials, and
     * configuring stores them. getConfiguredManagedArrays lists only arrays with a granted pool.
     * It returns the same list instance until a pool grant changes what is accessible.
     */
    @Test
    public void discoveryChecksCredentialsAndKeepsOnlyAccessibleArraysInACache() throws Exception {
        // Granting P1 makes the fixture's array accessible, so it is the one entry of the first
        // list.
        grant(f.id, "P1");
        // a second server, configured with a password it does not take: its array is not accessible
        String idC = f.id + "C";
        f.backend.addManagementServer(server2, USER, PASSWORD);
        f.backend.addArray(idC, "Third", MEMORY, ArrayModel.STANDARD);
        f.backend.manageArray(server2, idC, true);
        // The arrays are discovered with the accepted password but stored with old, so the C array
        // is configured yet missing from the list below.
        f.factory.configureManagedArrays(MEMORY, f.factory.getManagedArrays(server2, USER, PASSWORD), USER, "old");
        List<? extends ManagedArray> configured = f.factory.getConfiguredManagedArrays();
        assertEquals(Collections.singletonList(f.id), ids(configured));
        // The same instance, not just equal contents: the second call is answered from the cache.
        assertSame("cached", configured, f.factory.getConfiguredManagedArrays());

        // an array taken into management: the cache holds it once the repository grants its pools
        String idB = f.id + "B";
        f.backend.addArray(idB, "Second", MEMORY, ArrayModel.ADVANCED);
        f.backend.addPool(idB, "Q1", "Pool q");
        // false marks idB as not actively managed by this server, which both the discovery result
        // and the rebuilt list report.
        f.backend.manageArray(f.server, idB, false);
        List<ManagedArray> found = f.factory.getManagedArrays(f.server, USER, PASSWORD);
        assertEquals(Arrays.asList(f.id, idB), ids(found));
        assertFalse(found.get(1).isActivelyManaged());
        f.factory.configureManagedArrays(MEMORY, found, USER, PASSWORD);
        // The cache is kept because idB has no granted pool yet, so the accessible set has not
        // changed.
        assertSame(configured, f.factory.getConfiguredManagedArrays());
        grant(idB, "Q1");
        // The Q1 grant makes the cache stale, so this call builds a new list with idB reporting
        // only its granted pool.
        List<? extends ManagedArray> rebuilt = f.factory.getConfiguredManagedArrays();
        assertEquals(Arrays.asList(f.id, idB), ids(rebuilt));
        assertTrue(rebuilt.get(0).isActivelyManaged());
        assertFalse(rebuilt.get(1).isActivelyManaged());
        assertEquals(Collections.singletonList("Q1"), rebuilt.get(1).getStoragePoolIds());
        assertSame("up to date again", rebuilt, f.factory.getConfiguredManagedArrays());

        // A refused login must come out as ArrayCommunicationException but not as its timeout
        // subclass.
        try {
            f.factory.getManagedArrays(f.server, USER, "wrong");
            fail("wrong credentials were taken");
        } catch (ArrayCommunicationException e) {
            assertFalse(e instanceof ArrayCommunicationTimeoutException);
        }
        // checkManagementConnection returns normally on accepted credentials and throws on a wrong
        // user name, as getManagedArrays does on a wrong password.
        f.factory.checkManagementConnection(f.server, USER, PASSWORD);
        try {
            f.factory.checkManagementConnection(f.server, "nobody", PASSWORD);
            fail("wrong credentials were taken");
        } catch (ArrayCommunicationException expected) {
            // refused by the server
        }
    }

    /**
     * Each array's model is read back through the array access as attribute maps. The STANDARD and
     * ADVANCED arrays under one server must each keep their own model rather than share one.
     */
    @Test
    public void eachDiscoveredArrayCarriesItsOwnModel() throws Exception {
        // two arrays of different models under one server
        String idB = f.id + "B";
        f.backend.addArray(idB, "Second", MEMORY, ArrayModel.ADVANCED);
        f.backend.manageArray(f.server, idB, true);
        f.factory.configureManagedArrays(MEMORY, f.factory.getManagedArrays(f.server, USER, PASSWORD), USER,
                PASSWORD);
        Map<String, String> models = new HashMap<String, String>();
        // Each map describes one managed array; its identifier and model values build an
        // id-to-model map.
        for (Map<ManagedArrayAttribute, List<String>> m : f.factory.getArrayAccess().getManagedArrays()) {
            models.put(HelperMethods.getAttributeValue(m, ManagedArrayAttribute.ARRAY_IDENTIFIER),
                    HelperMethods.getAttributeValue(m, ManagedArrayAttribute.ARRAY_MODEL));
        }
        assertEquals("STANDARD", models.get(f.id));
        assertEquals("ADVANCED", models.get(idB));
    }

    /**
     * Configuring writes server, array and link entities into the repository, with each server
     * holding its login name and password. Configuring the same list twice leaves one array entity
     * linked once to each server. Dedicated servers refuse to be listed or detached on their own;
     * unconfiguring the array removes it together with both servers.
     */
    @Test
    public void configuringStoresServersArraysAndLinksAndUnconfiguringRemovesThem() throws Exception {
        // The fixture's setup has already configured the first server with the default
        // credentials.
        RepositoryEntity server1 = RepositoryHelper.getArrayManagementServerEntity(f.server, MEMORY);
        assertEquals(USER, RepositoryHelper.getParameterValue(server1, "Login Name"));
        assertEquals(PASSWORD, RepositoryHelper.getParameterValue(server1, "Password"));
        // the array seen through a second server as well
        f.backend.addManagementServer(server2, "operator", "pw2");
        f.backend.manageArray(server2, f.id, false);
        List<ManagedArray> found = f.factory.getManagedArrays(server2, "operator", "pw2");
        f.factory.configureManagedArrays(MEMORY, found, "operator", "pw2");
        // The second identical call checks that configuring is idempotent: still one array entity,
        // and each server linked once.
        f.factory.configureManagedArrays(MEMORY, found, "operator", "pw2");
        RepositoryEntity serverEntity2 = RepositoryHelper.getArrayManagementServerEntity(server2, MEMORY);
        assertEquals("operator", RepositoryHelper.getParameterValue(serverEntity2, "Login Name"));
        assertEquals(1, RepositoryHelper.getArrayEntities(f.id).size());
        RepositoryEntity arrayEntity = RepositoryHelper.getArrayEntity(f.id, MEMORY);
        assertEquals("Fixture array " + f.n, RepositoryHelper.getParameterValue(arrayEntity, "Display Name"));
        assertEquals("linked once each", Arrays.asList(server1, serverEntity2),
                RepositoryHelper.getManagingServersforArray(arrayEntity));

        // dedicated management servers can't be listed or unlinked on their own
        ArrayManagementServer server = f.array.getManagementServer(f.server);
        try {
            f.factory.getManagementServers(MEMORY);
            fail("management servers listed");
        } catch (UnsupportedOperationException expected) {
            // dedicated
        }
        try {
            f.factory.unconfigureManagedArrays(MEMORY, Collections.<Array, List<ArrayManagementServer>>singletonMap(
                    f.array, Collections.singletonList(server)));
            fail("an array was unlinked from its server");
        } catch (UnsupportedOperationException expected) {
            // dedicated
        }
        try {
            f.factory.unconfigureManagementServers(MEMORY, Collections.singletonList(server));
            fail("a management server was unconfigured");
        } catch (UnsupportedOperationException expected) {
            // dedicated
        }
        // The refused calls changed nothing: both links remain.
        assertEquals(2, RepositoryHelper.getManagingServersforArray(arrayEntity).size());

        // unconfiguring the array takes its dedicated servers with it
        f.factory.unconfigureArrays(MEMORY, Collections.<Array>singletonList(f.array));
        assertNull(RepositoryHelper.getArrayEntity(f.id, MEMORY));
        assertNull(RepositoryHelper.getArrayManagementServerEntity(f.server, MEMORY));
        assertNull(RepositoryHelper.getArrayManagementServerEntity(server2, MEMORY));
    }

    /**
     * A licence key given for an array is refused. The call still goes through the licensing
     * module, which creates its licence file in the directory named by the install-dir system
     * property.
     */
    @Test
    public void anArrayLicenceKeyIsRefused() throws Exception {
        // the only test that reaches the licensing module, which creates the licence file once
        File licFile = new File(System.getProperty("AutoPass.InstallDir"), "LicFile.txt");
        // Creating the directory and deleting any old file makes the check at the end meaningful:
        // the file must appear during this call.
        licFile.getParentFile().mkdirs();
        licFile.delete();
        try {
            f.factory.validateArrayLicense("KEY-" + f.id);
            fail("a licence key was taken");
        } catch (LicenseValidationException e) {
            // every lookup finds nothing, so the evaluation fallback tries InstantOn and fails
            assertTrue(e.getMessage(), e.getMessage().startsWith("Failed to install InstantOn License."));
        }
        // The licence file exists afterwards even though validation failed.
        assertTrue(licFile.isFile());
    }

    /**
     * refresh reloads the backend, which updates a disk's cached display name and discards the
     * cached configured-array list. Refreshing one array id does the same and reaches the backend
     * once more.
     */
    @Test
    public void refreshReachesTheBackendAndClearsCachedData() throws Exception {
        // This disk object is kept across the refresh, so its name can change only once the data
        // it caches is cleared.
        ArrayDiskImpl disk = f.array.getArrayDisk(f.disk1);
        assertEquals("disk1", disk.getDiskDisplayName());
        Map<ArrayDiskAttribute, List<String>> rename = new HashMap<ArrayDiskAttribute, List<String>>();
        rename.put(ArrayDiskAttribute.DISK_NAME, Collections.singletonList("renamed"));
        f.backend.modifyDisk(f.id, f.disk1, rename);
        // The backend rename is not visible yet: the disk still answers from its cache.
        assertEquals("cached", "disk1", disk.getDiskDisplayName());
        grant(f.id, "P1");
        List<? extends ManagedArray> managed = f.factory.getConfiguredManagedArrays();
        assertSame(managed, f.factory.getConfiguredManagedArrays());
        // The count is taken here so the check does not depend on refreshes made during setup.
        int refreshes = f.backend.getRefreshCount();

        f.factory.refresh();
        // One refresh call reaches the backend exactly once.
        assertEquals(refreshes + 1, f.backend.getRefreshCount());
        assertEquals("renamed", disk.getDiskDisplayName());
        assertNotSame(managed, f.factory.getConfiguredManagedArrays());

        managed = f.factory.getConfiguredManagedArrays();
        // the licence refuses the array it would clear; that is logged, not thrown
        f.factory.refresh(Collections.singletonList(f.id));
        assertEquals(refreshes + 2, f.backend.getRefreshCount());
        assertNotSame(managed, f.factory.getConfiguredManagedArrays());
    }

    /**
     * Checks the types, SCSI vendor products and disk attributes the memory provider reports.
     * Alarm lookups return the alarms of known arrays and nothing for the unknown X id.
     * HelperMethods.getArrayFactory finds a registered factory by its type and gives null for a
     * type without one.
     */
    @Test
    public void capabilitiesAlarmsAndTheFactoryOfAType() throws Exception {
        assertEquals(Collections.singletonList(MEMORY), f.factory.getSupportedArrayTypes());
        assertEquals(Collections.singletonList(ArraySCSIProductId.MEMORY_DISK),
                f.factory.getSupportedSCSIVendorProducts().get(ArraySCSIVendorId.MEMORY));
        assertTrue(f.factory.getSupportedArrayDiskAttributes(MEMORY).contains(ArrayDiskAttribute.STORAGE_POOL_ID));

        // An empty anonymous alarm is enough, since the assertion compares it with the stored one.
        ArrayAlarm alarm = new ArrayAlarm() {
        };
        f.backend.addAlarm(f.id, alarm);
        assertEquals(Collections.singletonList(alarm), f.factory.getArrayAlarms(Arrays.asList(f.id, f.id + "X")));

        // Adding the factory to the global factory list is what lets the lookup by type find it.
        FactoryAccess.getInstance().getArrayFactories().add(f.factory);
        assertSame(f.factory, HelperMethods.getArrayFactory(MEMORY));
        assertNull(HelperMethods.getArrayFactory(ArrayType.OTHER));
    }

    /** The host's access to a pool, which the managed-array cache is checked against. */
    private static void grant(String arrayId, String poolId) {
        // READ_WRITE access for this array and pool pair is what getConfiguredManagedArrays looks
        // for, and setting it makes the cached list stale.
        FactoryAccess.getInstance().getRepositoryFactory().setStorageArrayPoolAccess(arrayId, poolId,
                ArrayPoolAccess.READ_WRITE);
    }

    /**
     * Keeps list order, so the assertions also check the order in which arrays come back.
     */
    private static List<String> ids(List<? extends ManagedArray> arrays) {
        List<String> ids = new ArrayList<String>();
        for (ManagedArray array : arrays) {
            ids.add(array.getArrayIdentifier());
        }
        return ids;
    }
}

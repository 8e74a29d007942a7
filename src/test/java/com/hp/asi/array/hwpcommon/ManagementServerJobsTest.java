/*
 * Checks how an array and its management servers relate on an in-memory backend. Each test gets a
 * fresh ArrayFixture, adds servers and arrays to its backend, configures them through the factory,
 * and reads the result back through the array and server objects. Any call that must turn a
 * managed array back into an array object ends in LicenseValidationException here, so the tests
 * treat that exception as proof that the array was found. tearDown removes the repository entries
 * a test may have left under the second server's address, the "B" array and the loopback address.
 */
package com.hp.asi.array.hwpcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.asi.core.api.array.Array;
import com.hp.asi.core.api.array.ArrayCommunicationException;
import com.hp.asi.core.api.array.ArrayManagementServer;
import com.hp.asi.core.api.array.LicenseValidationException;
import com.hp.asi.core.api.array.ManagedArray;
import com.hp.asi.core.api.array.attributes.ArrayManagementServerAttribute;
import com.hp.asi.core.api.array.attributes.ManagedArrayAttribute;
import com.hp.asi.core.api.array.enums.ArrayManagementType;
import com.hp.asi.core.api.array.enums.ArrayModel;
import com.hp.asi.core.api.array.enums.ArrayPoolAccess;
import com.hp.asi.core.api.array.enums.ArrayType;
import com.hp.asi.core.api.repository.RepositoryEntity;
import com.hp.asi.core.impl.operational.FactoryAccess;
import com.hp.asi.core.util.RepositoryHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The management servers of the fixture's array. A server's managed arrays are resolved
 * through getArray, which the licence refuses here.
 */
public class ManagementServerJobsTest {

    /** The address "localhost" resolves to. */
    private static final String LOOPBACK = "127.0.0.1";

    private ArrayFixture fixture;
    private ArrayImpl array;
    /**
     * Address of a second management server, built in setUp from the fixture; tearDown removes
     * whatever repository entries were made under it.
     */
    private String second;

    @Before
    public void setUp() throws Exception {
        fixture = new ArrayFixture();
        array = fixture.array;
        second = "127.17.0." + fixture.n;
    }

    @After
    public void tearDown() {
        // The fixture is closed first. Then each name is looked up both as a management server
        // entry and as an array entry, since a test may have created either, both or neither; the
        // null checks skip what was never created.
        fixture.close();
        for (String name : Arrays.asList(second, fixture.id + "B", LOOPBACK)) {
            RepositoryEntity entity = RepositoryHelper.getArrayManagementServerEntity(name, ArrayType.MEMORY);
            if (entity != null) {
                // Server entries go through removeCVServerEntity, while array entries below go
                // through removeEntity.
                FactoryAccess.getInstance().getRepositoryFactory().removeCVServerEntity(entity);
            }
            entity = RepositoryHelper.getArrayEntity(name, ArrayType.MEMORY);
            if (entity != null) {
                FactoryAccess.getInstance().getRepositoryFactory().removeEntity(entity);
            }
        }
    }

    @Test
    public void arrayShowsItsServerAndTheServerItsArrays() throws Exception {
        // The answer rests on the array's repository entry, which is why it stays true in
        // serverFailuresAndUnmanagedArraysAreHandled once the server stops answering.
        assertTrue("a fresh array finds its repository entry", array.isManagedByManagementServer());
        List<ArrayManagementServer> active = array.getActiveManagementServers();
        assertEquals(1, active.size());
        ArrayManagementServer server = active.get(0);
        // Looking the server up by its address gives the very object held in the active list, not
        // a second copy.
        assertSame(server, array.getManagementServer(fixture.server));
        assertTrue(array.getPassiveManagementServers().isEmpty());
        assertEquals(fixture.server, server.getServerIP());
        assertNotNull(server.getServerName());
        // Each attribute comes back as a list: for this server HOST_NAME holds the fixture's
        // server address and MANAGED_ARRAYS holds only the fixture's array id.
        Map<ArrayManagementServerAttribute, List<String>> attrs = server.queryAttributes(Arrays.asList(
                ArrayManagementServerAttribute.HOST_NAME, ArrayManagementServerAttribute.MANAGED_ARRAYS));
        assertEquals(Collections.singletonList(fixture.server), attrs.get(ArrayManagementServerAttribute.HOST_NAME));
        assertEquals(Collections.singletonList(fixture.id), attrs.get(ArrayManagementServerAttribute.MANAGED_ARRAYS));

        // Both array lists resolve the fixture's array, so each call reaches the licence check and
        // throws; a call that returned normally would mean the array was never resolved.
        try {
            server.getActiveArrays();
            fail("getActiveArrays passed the licence check");
        } catch (LicenseValidationException expected) {
            // the array is resolved through getArray
        }
        try {
            server.getAllManagedArrays();
            fail("getAllManagedArrays passed the licence check");
        } catch (LicenseValidationException expected) {
            // likewise
        }
        // An empty passive list means no array is resolved, so this call returns without reaching
        // the licence check.
        assertTrue("nothing passive, so nothing to resolve", server.getPassiveArrays().isEmpty());
        // the work behind: the backend lists the array as actively managed by the server
        Map<ManagedArrayAttribute, List<String>> managed = fixture.factory.getArrayAccess()
                .getManagedArrays(fixture.server, ArrayFixture.USER, ArrayFixture.PASSWORD).get(0);
        // The raw backend record for the fixture's array carries the same id and the ACTIVE flag.
        assertEquals(fixture.id, HelperMethods.getAttributeValue(managed, ManagedArrayAttribute.ARRAY_IDENTIFIER));
        assertEquals("ACTIVE", HelperMethods.getAttributeValue(managed, ManagedArrayAttribute.ACTIVELY_MANAGED));
    }

    @Test
    public void activeManageArraysMovesActiveManagementToTheServer() throws Exception {
        // The second server manages the array passively, so it appears in the array's passive list
        // and not in its active one.
        addServerManagingTheArray(second, false);
        ArrayManagementServer passive = array.getPassiveManagementServers().get(0);
        assertEquals(second, passive.getServerIP());

        // Taking over swaps the roles: afterwards the second server is the only active server and
        // the fixture's original server is the only passive one.
        passive.activeManageArrays(Collections.<Array>singletonList(array));
        assertEquals(Collections.singletonList(passive), array.getActiveManagementServers());
        assertEquals(Collections.singletonList(array.getManagementServer(fixture.server)),
                array.getPassiveManagementServers());
    }

    @Test
    public void serverFailuresAndUnmanagedArraysAreHandled() throws Exception {
        // a server that does not manage the array cannot take it over
        fixture.backend.addManagementServer(second, ArrayFixture.USER, ArrayFixture.PASSWORD);
        // The second server exists on the backend but has no record of the array, so the takeover
        // throws ArrayCommunicationException and the server is not added to the passive list
        // either.
        try {
            array.getManagementServer(second).activeManageArrays(Collections.<Array>singletonList(array));
            fail("a server took over an array it does not manage");
        } catch (ArrayCommunicationException expected) {
            assertTrue(array.getPassiveManagementServers().isEmpty());
        }

        // an array configured without a server is not managed by one
        String otherId = fixture.id + "B";
        fixture.backend.addArray(otherId, "Unmanaged", ArrayType.MEMORY, ArrayModel.STANDARD);
        // The array is configured with no server (null first argument and ArrayManagementType.NA),
        // so it has no link to a server and both checks below come back negative.
        fixture.factory.configureManagedArrays(ArrayType.MEMORY, Collections.singletonList(new ManagedArray(null,
                otherId, "Unmanaged", ArrayManagementType.NA, ArrayType.MEMORY, ArrayModel.STANDARD, null, null)),
                ArrayFixture.USER, ArrayFixture.PASSWORD);
        ArrayImpl other = new ArrayImpl(otherId, fixture.factory);
        assertFalse(other.isManagedByManagementServer());
        assertTrue(other.getActiveManagementServers().isEmpty());

        // an array unconfigured after the server's arrays were read is left out of its lists
        String loose = fixture.id + "L";
        fixture.backend.addArray(loose, "Loose", ArrayType.MEMORY, ArrayModel.STANDARD);
        // The loose array is added as passively managed by the fixture's server. Then the server's
        // whole list is read back and configured, which gives the loose array a repository entry.
        fixture.backend.manageArray(fixture.server, loose, false);
        fixture.factory.configureManagedArrays(ArrayType.MEMORY, fixture.factory.getManagedArrays(fixture.server,
                ArrayFixture.USER, ArrayFixture.PASSWORD), ArrayFixture.USER, ArrayFixture.PASSWORD);
        // with pool access set, the factory keeps the arrays it read until a refresh
        FactoryAccess.getInstance().getRepositoryFactory().setStorageArrayPoolAccess(fixture.id, "P1",
                ArrayPoolAccess.READ_WRITE);
        // After the refresh the factory holds two configured arrays, the fixture's and the loose
        // one. Removing the loose array's entry afterwards leaves that list stale.
        fixture.factory.refresh();
        assertEquals(2, fixture.factory.getConfiguredManagedArrays().size());
        FactoryAccess.getInstance().getRepositoryFactory().removeEntity(
                RepositoryHelper.getArrayEntity(loose, ArrayType.MEMORY));
        // The backend still lists the loose array as passive under this server, but with no
        // repository entry it is dropped instead of resolved, so the result is an empty list
        // rather than a licence failure.
        assertTrue(array.getManagementServer(fixture.server).getPassiveArrays().isEmpty());

        // a server that does not answer gives no servers rather than an exception
        fixture.backend.setUnreachable(fixture.server, true);
        // An unreachable server yields an empty active list and no exception, while the
        // repository-based check stays true.
        assertTrue(array.getActiveManagementServers().isEmpty());
        assertTrue(array.isManagedByManagementServer());
    }

    @Test
    public void aServerNamedByHostFindsItsArraysListedUnderItsAddress() throws Exception {
        // The loopback server lists the fixture's array as active under its numeric address.
        addServerManagingTheArray(LOOPBACK, true);
        // The server is looked up by host name, while the array was configured under the numeric
        // address.
        ArrayManagementServer byName = ArrayManagementServerImpl.getManagementServer("localhost", fixture.factory);
        try {
            byName.getActiveArrays();
            fail("the server's array was not found, so the licence was never asked");
        } catch (LicenseValidationException expected) {
            // the array was found under the address and resolved through getArray
        }
    }

    /** A server on the backend that manages the fixture's array, configured through the factory. */
    private void addServerManagingTheArray(String host, boolean active) throws Exception {
        fixture.backend.addManagementServer(host, ArrayFixture.USER, ArrayFixture.PASSWORD);
        fixture.backend.manageArray(host, fixture.id, active);
        // The server's managed arrays are read back from the backend through the factory and
        // configured in one step, so later server lookups on the array include this host.
        fixture.factory.configureManagedArrays(ArrayType.MEMORY,
                fixture.factory.getManagedArrays(host, ArrayFixture.USER, ArrayFixture.PASSWORD),
                ArrayFixture.USER, ArrayFixture.PASSWORD);
    }
}

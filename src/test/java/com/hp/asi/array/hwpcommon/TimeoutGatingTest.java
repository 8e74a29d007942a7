/*
 * Checks the scopes the timeout gate keeps apart: one array, one server, the factory's own
 * lookups, and the list of all servers. Each test makes the backend time out in one scope,
 * restores it, and shows that scope still refused while the others pass. It then sleeps past the
 * period and shows the calls work again. setUp sets the period before the fixture exists, and
 * tearDown puts back the earlier value.
 */
package com.hp.asi.array.hwpcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.asi.array.hwpcommon.timeout.ArrayAccessTimeoutAware;
import com.hp.asi.core.api.array.Array;
import com.hp.asi.core.api.array.ArrayAlarm;
import com.hp.asi.core.api.array.ArrayCommunicationTimeoutException;
import com.hp.asi.core.api.array.ArrayManagementServer;
import com.hp.asi.core.api.array.LicenseValidationException;
import com.hp.asi.core.api.array.enums.ArrayModel;
import com.hp.asi.core.api.array.enums.ArrayType;
import com.hp.asi.core.api.common.WWN;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * After a timeout the factory's ArrayAccessTimeoutAware refuses calls in that scope for
 * ArrayAccess.TimeoutIgnoreRequestsPeriod ms, even once the backend answers again, then lets them
 * pass. The period is set before the fixture builds the factory, which reads it then.
 */
public class TimeoutGatingTest {

    private static final String PERIOD = "ArrayAccess.TimeoutIgnoreRequestsPeriod";
    /**
     * Gate period in milliseconds; each test sleeps 100 ms past it so the period has surely ended.
     */
    private static final long MILLIS = 400;

    private String oldPeriod;
    private ArrayFixture f;

    @Before
    public void setUp() throws Exception {
        // The previous value is kept so tearDown can restore or clear it, leaving the JVM's
        // properties as they were.
        oldPeriod = System.getProperty(PERIOD);
        System.setProperty(PERIOD, Long.toString(MILLIS));
        f = new ArrayFixture();
    }

    @After
    public void tearDown() {
        f.close();
        if (oldPeriod == null) {
            System.clearProperty(PERIOD);
        } else {
            System.setProperty(PERIOD, oldPeriod);
        }
    }

    @Test
    public void anArrayTimeoutRefusesThatArrayOnlyUntilThePeriodEnds() throws Exception {
        ArrayImpl other = new ArrayImpl(f.id + "B", f.factory);
        f.backend.addArray(other.getName(), "Other", ArrayType.MEMORY, ArrayModel.STANDARD);
        // An empty alarm object; the anonymous class keeps Object's equals, so the check below
        // compares by identity.
        ArrayAlarm alarm = new ArrayAlarm() {
        };
        f.backend.addAlarm(f.id, alarm);
        // The timeout comes from the backend itself and marks only the fixture's array.
        f.backend.setUnreachable(f.id, true);
        try {
            f.array.getProcessorIdentifiers();
            fail("an unreachable array answered");
        } catch (ArrayCommunicationTimeoutException expected) {
            // from the backend; marks the array
        }
        // The backend answers again, but the marked array is still refused.
        f.backend.setUnreachable(f.id, false);
        assertRefused(f.array);

        // The other array has no processors, so an empty list shows the call went through.
        assertTrue("another array passes", other.getProcessorIdentifiers().isEmpty());
        assertEquals("so does its server", 1, f.factory.getArrayAccess().getManagedArrays(f.server,
                ArrayFixture.USER, ArrayFixture.PASSWORD).size());
        // Alarms for the marked array still come back.
        assertEquals("alarms are not gated", Collections.singletonList(alarm),
                f.factory.getArrayAlarms(Collections.singletonList(f.id)));
        try {
            // The factory's lookup by port passes the gate and reaches the licence check, so the
            // array mark does not extend to the factory.
            f.factory.getArray(f.portA);
            fail("the licence check was passed");
        } catch (LicenseValidationException expected) {
            // the factory's own lookup passed the gate
        }
        // The 400 ms period plus 100 ms; afterwards the array answers with its two processors.
        Thread.sleep(MILLIS + 100);
        assertEquals(Arrays.asList("A", "B"), f.array.getProcessorIdentifiers());
    }

    @Test
    public void serverAndFactoryTimeoutsAreKeptApart() throws Exception {
        // A WWN no array has, so once the gate opens getArray returns null for it.
        WWN unknown = f.wwn(0x50, 9);
        f.backend.setUnreachable(f.server, true);
        try {
            f.factory.getManagedArrays(f.server, ArrayFixture.USER, ArrayFixture.PASSWORD);
            fail("an unreachable server answered");
        } catch (ArrayCommunicationTimeoutException expected) {
            // marks the server
        }
        // With the array unreachable, the factory's getArray times out, which marks the factory
        // scope rather than the array.
        f.backend.setUnreachable(f.id, true);
        try {
            f.factory.getArray(f.portA);
            fail("an unreachable array answered");
        } catch (ArrayCommunicationTimeoutException expected) {
            // marks the factory, not the array
        }
        f.backend.setUnreachable(f.server, false);
        f.backend.setUnreachable(f.id, false);

        // Both are reachable again, yet the server and the factory are refused; the "ignored"
        // message tells the gate's refusal apart from a backend timeout.
        try {
            f.factory.getManagedArrays(f.server, ArrayFixture.USER, ArrayFixture.PASSWORD);
            fail("the server was not refused");
        } catch (ArrayCommunicationTimeoutException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("ignored"));
        }
        // A different WWN is refused too, so the mark covers the factory's lookups in general and
        // not one port.
        try {
            f.factory.getArray(unknown);
            fail("the factory was not refused");
        } catch (ArrayCommunicationTimeoutException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("ignored"));
        }
        // This connection check passes while the server is refused. The array itself was never
        // marked, so it answers.
        f.factory.checkManagementConnection(f.server, ArrayFixture.USER, ArrayFixture.PASSWORD);
        assertEquals(Arrays.asList("A", "B"), f.array.getProcessorIdentifiers());

        // Past the period, both the server and the factory answer again.
        Thread.sleep(MILLIS + 100);
        assertEquals(1, f.factory.getManagedArrays(f.server, ArrayFixture.USER, ArrayFixture.PASSWORD).size());
        assertNull(f.factory.getArray(unknown));
    }

    @Test
    public void aTimeoutOfAllServersRefusesOnlyTheListOfAllManagedArrays() throws Exception {
        // The backend's getManagedArrays() turns each server's failure into an inaccessible entry,
        // so a backend that times out as a whole stands in for it here.
        final boolean[] down = {true};
        final ArrayAccess backend = f.backend;
        // A dynamic proxy over the real backend fails only the no-argument getManagedArrays, and
        // only while down[0] is true; the one-element array lets the handler see the flag flipped
        // below.
        ArrayAccess flaky = (ArrayAccess) Proxy.newProxyInstance(ArrayAccess.class.getClassLoader(),
                new Class<?>[] {ArrayAccess.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Proxy passes null args for a method without parameters, which singles
                        // out getManagedArrays() from the overload taking a server and
                        // credentials.
                        if (down[0] && method.getName().equals("getManagedArrays") && args == null) {
                            throw new ArrayCommunicationTimeoutException("No server answers.");
                        }
                        try {
                            return method.invoke(backend, args);
                        } catch (InvocationTargetException e) {
                            // The target's own exception is rethrown unwrapped, so the gate sees
                            // the backend's exception type.
                            throw e.getCause();
                        }
                    }
                });
        // The gate wraps the proxy directly, with no factory involved.
        ArrayAccess gated = new ArrayAccessTimeoutAware(flaky, "test");
        try {
            gated.getManagedArrays();
            fail("no timeout");
        } catch (ArrayCommunicationTimeoutException expected) {
            // marks all servers
        }
        // The backend recovers, but the list of all servers stays refused.
        down[0] = false;
        try {
            gated.getManagedArrays();
            fail("all servers were not refused");
        } catch (ArrayCommunicationTimeoutException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("ignored"));
        }
        // A single server's list is a separate scope and passes.
        assertEquals(1, gated.getManagedArrays(f.server, ArrayFixture.USER, ArrayFixture.PASSWORD).size());
        Thread.sleep(MILLIS + 100);
        // Past the period, the list of all servers passes again.
        assertFalse("passes again", gated.getManagedArrays().isEmpty());
    }

    @Test
    public void activeManageArraysMarksEveryListedArrayAndRethrows() throws Exception {
        ArrayImpl other = new ArrayImpl(f.id + "B", f.factory);
        f.backend.addArray(other.getName(), "Other", ArrayType.MEMORY, ArrayModel.STANDARD);
        // A second array passively managed by the same server.
        f.backend.manageArray(f.server, other.getName(), false);
        // The server object is fetched while the server still answers.
        ArrayManagementServer server = f.array.getManagementServer(f.server);
        f.backend.setUnreachable(f.server, true);
        try {
            // With an empty list there is nothing to mark, and the timeout is still thrown.
            server.activeManageArrays(Collections.<Array>emptyList());
            fail("the timeout was swallowed");
        } catch (ArrayCommunicationTimeoutException expected) {
            // rethrown with no arrays to mark
        }
        try {
            // This time both listed arrays are marked before the timeout is rethrown.
            server.activeManageArrays(Arrays.<Array>asList(f.array, other));
            fail("the timeout was swallowed");
        } catch (ArrayCommunicationTimeoutException expected) {
            // both arrays marked
        }
        f.backend.setUnreachable(f.server, false);
        // The server answers again, yet both arrays are refused because the takeover timed out.
        assertRefused(f.array);
        assertRefused(other);
    }

    /**
     * Fails unless the array's call is refused by the gate, shown by a timeout whose message
     * contains "ignored".
     */
    private static void assertRefused(ArrayImpl array) throws Exception {
        try {
            array.getProcessorIdentifiers();
            fail("array " + array.getName() + " was not refused");
        } catch (ArrayCommunicationTimeoutException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("ignored"));
        }
    }
}

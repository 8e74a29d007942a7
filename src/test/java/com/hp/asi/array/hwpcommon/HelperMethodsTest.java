/*
 * Tests the static helpers in HelperMethods: trace switches read from system properties, disk
 * locking over a shared set, password decryption with a key from a system property, and repository
 * reads of configured arrays and their servers. Further tests cover per-disk property extraction,
 * conversions and formatting, name resolution and the log directory. Repository entities are
 * created only through add, which records them so tearDown can remove them. tearDown also clears
 * the system properties the tests set, except ProgramDirectory, which its own test restores.
 */
package com.hp.asi.array.hwpcommon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.asi.core.api.array.Array;
import com.hp.asi.core.api.array.ArrayCommunicationException;
import com.hp.asi.core.api.array.ArrayDisk;
import com.hp.asi.core.api.array.ArrayDiskPresentationPath;
import com.hp.asi.core.api.array.DiskPropertyType;
import com.hp.asi.core.api.array.enums.ArrayType;
import com.hp.asi.core.api.common.NotUniqueException;
import com.hp.asi.core.api.repository.RepositoryEntity;
import com.hp.asi.core.api.repository.RepositoryEntityType;
import com.hp.asi.core.api.repository.RepositoryEntityTypeParameter;
import com.hp.asi.core.api.repository.RepositoryFactory;
import com.hp.asi.core.impl.operational.FactoryAccess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Test;

public class HelperMethodsTest {

    /**
     * Each entity that add stores, removed in tearDown because the repository outlives a single
     * test.
     */
    private final List<RepositoryEntity> added = new ArrayList<RepositoryEntity>();

    @After
    public void tearDown() {
        // Cleared whatever the outcome, since a failed assertion could otherwise leave a property
        // set for the next test.
        System.clearProperty("array.trace");
        System.clearProperty("Logging.trace");
        System.clearProperty("Encryptor.key");
        System.clearProperty("Logging.dir");
        for (RepositoryEntity entity : added) {
            FactoryAccess.getInstance().getRepositoryFactory().removeEntity(entity);
        }
    }

    /**
     * A value of " other| memory ;x" enables MEMORY, and "all" does not while " ALL " does.
     * Logging.trace set to true enables tracing even when array.trace is NONE.
     */
    @Test
    public void traceIsEnabledByTypeNameAllOrTheGlobalSwitch() {
        List<ArrayType> types = Collections.singletonList(ArrayType.MEMORY);
        assertFalse(HelperMethods.isTraceEnabled(types));
        System.setProperty("array.trace", " other| memory ;x");
        assertTrue(HelperMethods.isTraceEnabled(types));
        System.setProperty("array.trace", "all");
        assertFalse("ALL is matched with its case", HelperMethods.isTraceEnabled(types));
        System.setProperty("array.trace", " ALL ");
        assertTrue(HelperMethods.isTraceEnabled(types));
        System.setProperty("array.trace", "NONE");
        System.setProperty("Logging.trace", "true");
        assertTrue(HelperMethods.isTraceEnabled(types));
    }

    /**
     * lockDisks takes the free disks into the shared set and blocks while any requested disk is
     * held. The waiter takes d3 while waiting for d2, and finishes once d2 is released. The
     * timeout turns a lock that never frees into a failure rather than a hang.
     */
    @Test(timeout = 10000)
    public void lockDisksTakesFreeDisksAndWaitsForTheRest() throws Exception {
        final Set<String> locks = new HashSet<String>();
        HelperMethods.lockDisks(Arrays.asList("d1", "d2"), locks);
        Thread waiter = new Thread(new Runnable() {
            public void run() {
                HelperMethods.lockDisks(Arrays.asList("d2", "d3"), locks);
            }
        });
        waiter.start();
        // Polls until the waiter has taken the free d3; it cannot have d2 yet.
        while (!locks.contains("d3")) {
            Thread.sleep(10);
        }
        assertTrue("d2 is still held by the first caller", waiter.isAlive());
        // Releasing d1 and d2 wakes the waiter, which takes d2, so exactly its two disks stay in
        // the set.
        HelperMethods.unlockDisks(Arrays.asList("d1", "d2"), locks);
        waiter.join();
        assertEquals(new HashSet<String>(Arrays.asList("d2", "d3")), locks);

        // checkForLock reports whether the disk is in the list and removes only its first
        // occurrence: for d2, d3, d2 it returns true and leaves d3, d2.
        List<String> remaining = new ArrayList<String>(Arrays.asList("d2", "d3", "d2"));
        assertTrue(HelperMethods.checkForLock("d2", remaining));
        assertEquals(Arrays.asList("d3", "d2"), remaining);
        assertFalse(HelperMethods.checkForLock("d9", remaining));
    }

    /**
     * The first caller wants d1 and d2 while d2 is held; the second wants the same disks in the
     * opposite order. If the first kept d1 while the second took d2, each would wait on the other,
     * so both finishing with an empty set shows a waiting caller does not keep what it took.
     * Bounded joins make a deadlock show as a live thread.
     */
    @Test(timeout = 20000)
    public void callersWantingOverlappingDisksNeverEachHoldWhatTheOtherWaitsFor() throws Exception {
        final Set<String> locks = new HashSet<String>();
        HelperMethods.lockDisks(Arrays.asList("d2"), locks);
        Thread first = startLockingAndUnlocking(Arrays.asList("d1", "d2"), locks);
        waitWhileRunning(first);
        // d2 is removed under the set's monitor without notifying, so the first caller stays
        // asleep while the second caller finds d2 free.
        synchronized (locks) {
            locks.remove("d2"); // d2 is free now, but the first caller sleeps on
        }
        Thread second = startLockingAndUnlocking(Arrays.asList("d2", "d1"), locks);
        waitWhileRunning(second);
        // Only now is the first caller woken; both must then complete.
        synchronized (locks) {
            locks.notifyAll();
        }
        first.join(5000);
        second.join(5000);
        assertFalse("the first caller got its disks", first.isAlive());
        assertFalse("the second caller got its disks", second.isAlive());
        assertTrue(locks.isEmpty());
    }

    private static Thread startLockingAndUnlocking(final List<String> disks, final Set<String> locks) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                HelperMethods.lockDisks(disks, locks);
                HelperMethods.unlockDisks(disks, locks);
            }
        });
        // Daemon, so a deadlocked thread cannot keep the JVM running after the test fails.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** Until the thread waits for disks or has ended. */
    private static void waitWhileRunning(Thread thread) throws InterruptedException {
        // WAITING or TIMED_WAITING means the thread is parked on the set, and TERMINATED that it
        // has ended. BLOCKED is still looped on, because contending for the monitor is not yet
        // waiting.
        while (thread.getState() == Thread.State.NEW || thread.getState() == Thread.State.RUNNABLE
                || thread.getState() == Thread.State.BLOCKED) {
            Thread.sleep(10);
        }
    }

    /**
     * getDecryptedPasswords takes base64 ciphertexts made with AES in ECB mode with PKCS5 padding,
     * under the key given in Encryptor.key. A value that does not decrypt gets null in its slot,
     * and the whole array still comes back.
     */
    @Test
    public void passwordsAreDecryptedAndAFailureLeavesNull() throws Exception {
        // Sixteen bytes, so the cipher is AES-128.
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        System.setProperty("Encryptor.key", java.util.Base64.getEncoder().encodeToString(key));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        String encrypted = java.util.Base64.getEncoder().encodeToString(
                cipher.doFinal("secret".getBytes(StandardCharsets.UTF_8)));

        // The second value does not decrypt under this key, so its slot is null while the first is
        // still decrypted.
        String[] decrypted = HelperMethods.getDecryptedPasswords(new String[] {encrypted, "AAAA"});
        assertArrayEquals(new String[] {"secret", null}, decrypted);
    }

    @Test
    public void configuredArraysAndTheirServersComeFromTheRepository() throws Exception {
        RepositoryEntity server = add("Storage Array Manager", "helper-srv", "Host Name", "helper-srv",
                "Login Name", "admin", "Password", "pw");
        // This server has no login name or password, so getManagementServersOfArray leaves it out.
        RepositoryEntity incomplete = add("Storage Array Manager", "helper-srv2", "Host Name", "helper-srv2");
        RepositoryEntity array = add("Storage Array", "helper-a1", "Unique Identifier", "helper-a1",
                "Display Name", "Array One");
        // Both servers are linked to helper-a1; helper-a2 gets no link.
        array.getParameter("Managing Servers").setEntities(Arrays.asList(server, incomplete));
        add("Storage Array", "helper-a2", "Unique Identifier", "helper-a2");

        // Every storage array of type OTHER is listed, whether or not it has servers or a display
        // name.
        assertEquals(new HashSet<String>(Arrays.asList("helper-a1", "helper-a2")),
                new HashSet<String>(HelperMethods.getConfiguredArrays(ArrayType.OTHER)));
        Map<String, String> names = HelperMethods.getConfiguredArrayIdentifiersAndNames(ArrayType.OTHER);
        assertEquals("Array One", names.get("helper-a1"));
        assertTrue(names.containsKey("helper-a2"));
        // An array without a display name keeps its key, with a null value.
        assertNull(names.get("helper-a2"));

        // the server without login name and password is left out, keeping the lists aligned
        Map<String, List<String>> servers = HelperMethods.getManagementServersOfArray("helper-a1", ArrayType.OTHER);
        // The three lists run parallel by index: entry i of each belongs to the same server.
        assertEquals(Collections.singletonList("helper-srv"), servers.get(HelperMethods.MGMT_SERVER_HOSTNAME));
        assertEquals(Collections.singletonList("admin"), servers.get(HelperMethods.MGMT_SERVER_USERNAME));
        assertEquals(Collections.singletonList("pw"), servers.get(HelperMethods.MGMT_SERVER_PASSWORD));
        assertTrue(HelperMethods.getManagementServersOfArray("helper-a2", ArrayType.OTHER).isEmpty());
        // Lookups are filtered by array type, so the same id under MEMORY finds nothing.
        assertTrue(HelperMethods.getManagementServersOfArray("helper-a1", ArrayType.MEMORY).isEmpty());
    }

    @Test
    public void diskPropertiesAreAllOrNothing() {
        Map<DiskPropertyType, String> named = new HashMap<DiskPropertyType, String>();
        named.put(DiskPropertyType.SUGGESTED_NAME, "n1");
        named.put(DiskPropertyType.RAID, "RAID5");
        Map<DiskPropertyType, String> unnamed = new HashMap<DiskPropertyType, String>();
        unnamed.put(DiskPropertyType.RAID, "RAID1");
        List<Map<DiskPropertyType, String>> disks = Arrays.asList(named, unnamed);

        assertEquals(Arrays.asList("n1", null), HelperMethods.getProperty(disks, DiskPropertyType.SUGGESTED_NAME));
        assertEquals(0, HelperMethods.getSuggestedNames(disks).length);
        assertArrayEquals(new String[] {"RAID5", "RAID1"}, HelperMethods.getRAIDTypes(disks));
        assertEquals(0, HelperMethods.getDiskGroups(disks).length);
        assertArrayEquals(new String[] {"RAID5", "RAID1"},
                HelperMethods.getPropertyArrayNoNull(disks, DiskPropertyType.RAID));
    }

    @Test
    public void conversionsAndFormatting() {
        String[] disks = {"d2", "d1"};
        // sortDisks sorts a copy and leaves the caller's array in its order.
        assertArrayEquals(new String[] {"d1", "d2"}, HelperMethods.sortDisks(disks));
        assertArrayEquals("the caller's array keeps its order", new String[] {"d2", "d1"}, disks);
        assertEquals("d2, d1", HelperMethods.stringArrayToString(disks));
        assertEquals("1, 2", HelperMethods.intListToString(Arrays.asList(1, 2)));
        assertEquals("", HelperMethods.longListToString(Collections.<Long>emptyList()));
        // An empty long array gives null, not an empty list.
        assertNull(HelperMethods.longArrayToLongList(new long[0]));
        assertEquals(Arrays.asList(3L, 4L), HelperMethods.longArrayToLongList(new long[] {3, 4}));
        assertArrayEquals(new String[] {"5"}, HelperMethods.longListToStringArray(Arrays.asList(5L)));
        assertArrayEquals(new String[] {"a", "-"},
                HelperMethods.changeAttributeValuesFromNullToDefault(new String[] {"a", null}, "-"));
        Map<String, List<String>> withValue = new HashMap<String, List<String>>();
        withValue.put("k", Arrays.asList("v1", "v2"));
        Map<String, List<String>> empty = new HashMap<String, List<String>>();
        empty.put("k", Collections.<String>emptyList());
        // One result per map: the key's first value, with null for an empty list and for a null
        // map.
        assertArrayEquals(new String[] {"v1", null, null},
                HelperMethods.getAttributeValueForEach(Arrays.asList(withValue, empty, null), "k"));

        ArrayDisk unreadable = new ArrayDisk() {
            public Array getArray() {
                return null;
            }

            public String getIdentifier() {
                return "u1";
            }

            public String getDiskIdentifier() throws ArrayCommunicationException {
                throw new ArrayCommunicationException("the array does not answer");
            }

            public List<? extends ArrayDiskPresentationPath> getPresentationPaths() {
                return Collections.emptyList();
            }
        };
        // getStringDisks skips a disk whose getDiskIdentifier throws rather than passing the
        // exception on, so a single unreadable disk yields an empty string.
        assertEquals("a disk whose id cannot be read is left out", "",
                HelperMethods.getStringDisks(Collections.singletonList(unreadable)));
    }

    @Test
    public void hostNamesAndAddressesResolve() {
        // Names resolve through the host's resolver. The .invalid domain is reserved and never
        // resolves, so that lookup returns null.
        assertEquals("127.0.0.1", HelperMethods.getIPAddress("127.0.0.1"));
        assertEquals("127.0.0.1", HelperMethods.getIPAddress("localhost"));
        assertEquals("localhost", HelperMethods.getHostname("localhost"));
        assertNull(HelperMethods.getIPAddress("no-such-host.invalid"));
    }

    @Test
    public void logDirComesFromLoggingDirOrTheProgramDirectory() {
        // Logging.dir, made absolute, takes precedence; without it the log directory is the logs
        // subdirectory of ProgramDirectory.
        System.setProperty("Logging.dir", "some-logs");
        assertEquals(new File("some-logs").getAbsolutePath(), HelperMethods.getLogDir());
        System.clearProperty("Logging.dir");
        // ProgramDirectory is not cleared in tearDown, so its earlier value is put back here.
        String old = System.getProperty("ProgramDirectory");
        System.setProperty("ProgramDirectory", "prog");
        try {
            assertEquals(new File("prog", "logs").getAbsolutePath(), HelperMethods.getLogDir());
        } finally {
            if (old == null) {
                System.clearProperty("ProgramDirectory");
            } else {
                System.setProperty("ProgramDirectory", old);
            }
        }
    }

    /** Adds an entity of array type OTHER with the given parameter names and values. */
    private RepositoryEntity add(String typeName, String name, String... parameters) throws NotUniqueException {
        // Every entity gets Array Type OTHER, which keeps these entries apart from the MEMORY data
        // other tests use, followed by the given name and value pairs.
        RepositoryFactory repository = FactoryAccess.getInstance().getRepositoryFactory();
        RepositoryEntityType type = repository.getEntityTypeByName(typeName);
        Map<RepositoryEntityTypeParameter, List<? extends Object>> values =
                new HashMap<RepositoryEntityTypeParameter, List<? extends Object>>();
        values.put(type.getParameter("Array Type"), Collections.singletonList(ArrayType.OTHER.toString()));
        // Steps by two over name and value pairs, so the varargs must have an even count or the
        // value read runs past the end.
        for (int i = 0; i < parameters.length; i += 2) {
            values.put(type.getParameter(parameters[i]), Collections.singletonList(parameters[i + 1]));
        }
        // Recorded straight after creation, so tearDown removes the entity even if a later step of
        // the test fails.
        RepositoryEntity entity = repository.addEntity(name, null, type, values);
        added.add(entity);
        return entity;
    }
}

/*
 * Takes clones of the fixture's disks through ArrayImpl from creation to split, then reads back
 * pair status, copy progress and replica details. A refused step is carried out through
 * ArrayAccess calls that take the array id and plain disk ids, and the test then carries on
 * through ArrayImpl. Both routes act on the backend behind the fixture's factory, so both see the
 * same pair state. The backend's refresh counter shows which steps refresh and which failures skip
 * it.
 */
package com.hp.asi.array.hwpcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.asi.core.api.array.ArrayCommunicationException;
import com.hp.asi.core.api.array.ArrayDisk;
import com.hp.asi.core.api.array.ArrayDiskReplica;
import com.hp.asi.core.api.array.DiskPropertyType;
import com.hp.asi.core.api.array.InconsistentGroupStatusException;
import com.hp.asi.core.api.array.LicenseValidationException;
import com.hp.asi.core.api.array.attributes.ArrayDiskAttribute;
import com.hp.asi.core.api.array.attributes.ArrayDiskReplicaAttribute;
import com.hp.asi.core.api.array.enums.ArrayReplicationStatus;
import com.hp.asi.core.api.array.enums.ArrayReplicationType;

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
 * The clone lifecycle and clone status on the in-memory array. The licence-checked
 * steps are refused here, so their work is done through the same backend calls they make.
 */
public class CloneJobsTest {

    /**
     * Every clone call in these tests uses the business copy replication type.
     */
    private static final ArrayReplicationType BC = ArrayReplicationType.BUSINESS_COPY;

    /**
     * Set up anew before each test and closed after it, so clones made by one test never reach
     * another.
     */
    private ArrayFixture fixture;
    private ArrayImpl array;
    /**
     * The backend access behind the fixture's factory. It takes array ids and disk id lists rather
     * than disk objects.
     */
    private ArrayAccess access;
    private List<ArrayDisk> sources;

    @Before
    public void setUp() throws Exception {
        fixture = new ArrayFixture();
        array = fixture.array;
        access = fixture.factory.getArrayAccess();
        sources = new ArrayList<ArrayDisk>();
        // A mutable list holding disk1, because some tests add disk2 before making clones.
        sources.add(array.getArrayDisk(fixture.disk1));
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    // Clone lifecycle -----------------------------------------------------------------------------

    @Test
    public void cloneLifecycleRunsFromCreateToSplit() throws Exception {
        assertTrue(array.isCloneSupported(BC));
        assertTrue(array.isCloneResyncSupported(BC));
        assertTrue(array.isCloneSplitSupported(BC));
        // The suggested clone name is the source's display name followed by _clone, here
        // disk1_clone.
        assertEquals(Collections.singletonList("disk1_clone"),
                array.getSupportedProperties(sources, BC).get(0).get(DiskPropertyType.SUGGESTED_NAME));
        assertTrue(array.getCloneStepRequirements(sources, BC).isEmpty());
        // The BC value is 4 before any clone exists, drops to 3 once one is made, and is 4 again
        // after the split.
        assertEquals(Integer.valueOf(4), array.getAvailableReplicationTypes(sources).get(BC));

        // named gives one property map, matching the single source, so the clone is called backup.
        // A new pair starts in COPY.
        List<ArrayDiskImpl> clones = array.createClone(sources, BC, named("backup"));
        assertEquals("backup", clones.get(0).getDiskDisplayName());
        assertEquals(Integer.valueOf(3), array.getAvailableReplicationTypes(sources).get(BC));
        assertStatus(ArrayReplicationStatus.COPY, clones);

        // The checked call has to fail before it touches the pair, so the pair is still COPY
        // afterwards.
        try {
            array.waitForCloneSync(sources, clones, BC);
            fail("waitForCloneSync passed the licence check");
        } catch (LicenseValidationException expected) {
            assertStatus(ArrayReplicationStatus.COPY, clones);
        }
        // The same sync done through access with ids moves the pair to PAIR.
        access.waitForCloneSync(fixture.id, ids(sources), ids(clones), BC);
        assertStatus(ArrayReplicationStatus.PAIR, clones);

        try {
            array.preSuspendClone(sources, clones, BC, null);
            fail("preSuspendClone passed the licence check");
        } catch (LicenseValidationException expected) {
            // refused before the array is asked
        }
        // The pre-suspend and suspend steps go through access, since ArrayImpl refuses them.
        // postSuspendClone and waitForSuspendSync then pass through ArrayImpl and leave the pair
        // in SUSPEND.
        access.preSuspendClone(fixture.id, ids(sources), ids(clones), BC, null);
        try {
            array.suspendClone(sources, clones, BC, null);
            fail("suspendClone passed the licence check");
        } catch (LicenseValidationException expected) {
            assertStatus(ArrayReplicationStatus.PAIR, clones);
        }
        access.suspendClone(fixture.id, ids(sources), ids(clones), BC, null);
        array.postSuspendClone(sources, clones, BC);
        array.waitForSuspendSync(clones, BC);
        assertStatus(ArrayReplicationStatus.SUSPEND, clones);

        // The three resync steps pass through ArrayImpl and bring the pair back to PAIR.
        array.preResyncClone(sources, clones, BC);
        array.resyncClone(sources, clones, BC);
        array.postResyncClone(sources, clones, BC);
        assertStatus(ArrayReplicationStatus.PAIR, clones);

        // The clone is resized to 3 GiB. After rollback the source reports that size, 3L << 30 =
        // 3221225472 bytes.
        array.resize(clones, Collections.singletonList(3L));
        array.rollback(sources, clones);
        assertEquals(Collections.singletonList(String.valueOf(3L << 30)), ((ArrayDiskImpl) sources.get(0))
                .queryAttributes(Collections.singletonList(ArrayDiskAttribute.TOTAL_CAPACITY))
                .get(ArrayDiskAttribute.TOTAL_CAPACITY));

        // The split ends the pair: its status is SMPLEX, and the BC value is back at 4.
        array.preSplitClone(clones, BC);
        array.splitClone(clones, BC);
        array.postSplitClone(clones, BC);
        assertStatus(ArrayReplicationStatus.SMPLEX, clones);
        assertEquals(Integer.valueOf(4), array.getAvailableReplicationTypes(sources).get(BC));
    }

    @Test
    public void cleanupStepsUndoTheSuspendAndCheckThePairs() throws Exception {
        // cleanupPreSuspendClone runs on a synced pair. After a suspend done through access,
        // cleanupSuspendClone takes the pair back to PAIR.
        List<ArrayDiskImpl> clones = syncedClones();
        array.cleanupPreSuspendClone(sources, clones, BC);
        access.suspendClone(fixture.id, ids(sources), ids(clones), BC, null);
        array.cleanupSuspendClone(sources, clones, BC);
        assertStatus(ArrayReplicationStatus.PAIR, clones);
        // The post-suspend cleanup refreshes the backend exactly once.
        int refreshes = fixture.backend.getRefreshCount();
        array.cleanupPostSuspendClone(sources, clones, BC);
        assertEquals(refreshes + 1, fixture.backend.getRefreshCount());

        // sources and targets swapped: no such pair
        try {
            // With sources and clones swapped there is no pair, so the call fails and the real
            // pair stays in PAIR.
            array.cleanupPreSuspendClone(clones, sources, BC);
            fail("a cleanup passed for disks that are no pair");
        } catch (ArrayCommunicationException expected) {
            assertStatus(ArrayReplicationStatus.PAIR, clones);
        }
    }

    @Test
    public void stepsOutOfOrderFailAndSkipTheRefresh() throws Exception {
        // A fresh clone is still in COPY, so every step after it here is out of order.
        List<ArrayDiskImpl> clones = array.createClone(sources, BC, null);
        int refreshes = fixture.backend.getRefreshCount();
        try {
            // postSuspendClone needs a suspended pair, so it fails, and the refresh count doesn't
            // move.
            array.postSuspendClone(sources, clones, BC);
            fail("postSuspendClone passed on a pair being copied");
        } catch (ArrayCommunicationException expected) {
            assertEquals(refreshes, fixture.backend.getRefreshCount());
        }
        try {
            array.waitForSuspendSync(clones, BC);
            fail("waitForSuspendSync passed on a pair not suspended");
        } catch (ArrayCommunicationException expected) {
            // the array refuses
        }
        try {
            // preResyncClone also needs a suspended pair; it fails without a refresh.
            array.preResyncClone(sources, clones, BC);
            fail("preResyncClone passed on a pair not suspended");
        } catch (ArrayCommunicationException expected) {
            assertEquals(refreshes, fixture.backend.getRefreshCount());
        }
        // the backend's own failure comes back as the cause
        try {
            // The cause check shows that ArrayImpl wraps the backend's ArrayCommunicationException
            // in an ArrayCommunicationException of its own.
            array.createClone(Collections.singletonList(array.getArrayDisk("LD9999")), BC, null);
            fail("a clone of an unknown disk was made");
        } catch (ArrayCommunicationException expected) {
            assertTrue(expected.getCause() instanceof ArrayCommunicationException);
        }
        // the deprecated createClone checks the licence before anything is made
        try {
            // The one-argument createClone makes nothing. The BC value stays 3, from the clone
            // made at the start of this test.
            array.createClone(sources);
            fail("the deprecated createClone passed the licence check");
        } catch (LicenseValidationException expected) {
            assertEquals(Integer.valueOf(3), array.getAvailableReplicationTypes(sources).get(BC));
        }
    }

    // Clone status --------------------------------------------------------------------------------

    @Test
    public void pairStatusAndCopyProgressFollowThePairs() throws Exception {
        // Two sources give two clones. Only the second pair is synced, so the statuses read COPY
        // then PAIR, in source order.
        sources.add(array.getArrayDisk(fixture.disk2));
        List<ArrayDiskImpl> clones = array.createClone(sources, BC, null);
        access.waitForCloneSync(fixture.id, ids(sources.subList(1, 2)), ids(clones.subList(1, 2)), BC);

        assertEquals(Arrays.asList(ArrayReplicationStatus.COPY, ArrayReplicationStatus.PAIR),
                array.getPairStatus(sources, clones));
        // Mixed COPY and PAIR roll up to COPY, while the next test shows SUSPEND next to PAIR
        // being refused. Weighted by size, the progress is (2 × 0 + 1 × 100) / 3, about 33.3,
        // which the test expects as 33.
        assertEquals(ArrayReplicationStatus.COPY, array.getOverallPairStatus(sources, clones));
        // 2 GiB at 0 and 1 GiB at 100, weighted by size
        assertEquals(Integer.valueOf(33), array.getOverallCopyProgress(sources, clones));
        // While the pairs are COPY or PAIR, checkPairStatus reports no sources.
        assertTrue(array.checkPairStatus(sources, clones).isEmpty());

        // Once both pairs are synced, the rollup is PAIR and the progress is 100.
        access.waitForCloneSync(fixture.id, ids(sources), ids(clones), BC);
        assertEquals(ArrayReplicationStatus.PAIR, array.getOverallPairStatus(sources, clones));
        assertEquals(Integer.valueOf(100), array.getOverallCopyProgress(sources, clones));
    }

    @Test
    public void overallStatusRollsUpOnlyConsistentPairs() throws Exception {
        sources.add(array.getArrayDisk(fixture.disk2));
        // syncedClones reads the sources field, so disk2 is cloned too and both pairs start in
        // PAIR.
        List<ArrayDiskImpl> clones = syncedClones();
        // Suspending only the first pair leaves SUSPEND next to PAIR. getOverallPairStatus refuses
        // that with an InconsistentGroupStatusException whose message names SUSPEND.
        access.suspendClone(fixture.id, ids(sources.subList(0, 1)), ids(clones.subList(0, 1)), BC, null);
        try {
            array.getOverallPairStatus(sources, clones);
            fail("SUSPEND and PAIR rolled up");
        } catch (InconsistentGroupStatusException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("SUSPEND"));
        }
        // With both pairs suspended, the group has one status again and rolls up to SUSPEND.
        access.suspendClone(fixture.id, ids(sources), ids(clones), BC, null);
        assertEquals(ArrayReplicationStatus.SUSPEND, array.getOverallPairStatus(sources, clones));

        // a split pair is SMPLEX, which checkPairStatus reports by its source
        array.splitClone(clones.subList(1, 2), BC);
        // Only disk2's pair is split, so checkPairStatus reports disk2 alone.
        assertEquals(Collections.singletonList(sources.get(1)), array.checkPairStatus(sources, clones));
        array.splitClone(clones.subList(0, 1), BC);
        // Once both pairs are split, the group rolls up to SMPLEX.
        assertEquals(ArrayReplicationStatus.SMPLEX, array.getOverallPairStatus(sources, clones));
    }

    @Test
    public void diskShowsItsCloneSourceClonesAndReplications() throws Exception {
        ArrayDiskImpl source = (ArrayDiskImpl) sources.get(0);
        ArrayDiskImpl clone = array.createClone(sources, BC, named("copy1")).get(0);
        // The source disk of the pair has no clone source of its own.
        assertNull(source.getCloneSource());

        // the other end is resolved through factory.getArray, which the licence refuses
        try {
            clone.getCloneSource();
            fail("getCloneSource passed the licence check");
        } catch (ArrayCommunicationException expected) {
            assertTrue(expected.getCause() instanceof LicenseValidationException);
        }
        try {
            source.getClones();
            fail("getClones passed the licence check");
        } catch (ArrayCommunicationException expected) {
            assertTrue(expected.getCause() instanceof LicenseValidationException);
        }
        // The four end attributes are asked of the backend directly, because the ArrayImpl getters
        // above are refused.
        List<ArrayDiskReplicaAttribute> ends = Arrays.asList(ArrayDiskReplicaAttribute.SOURCE_ARRAY_ID,
                ArrayDiskReplicaAttribute.SOURCE_DISK_ID, ArrayDiskReplicaAttribute.TARGET_ARRAY_ID,
                ArrayDiskReplicaAttribute.TARGET_DISK_ID);
        Map<ArrayDiskReplicaAttribute, List<String>> back = access.getReplicaSource(fixture.id, clone.getIdentifier(), ends);
        // The clone's source is disk1, and disk1 has exactly one target: the clone, on this same
        // array.
        assertEquals(fixture.disk1, HelperMethods.getAttributeValue(back, ArrayDiskReplicaAttribute.SOURCE_DISK_ID));
        List<Map<ArrayDiskReplicaAttribute, List<String>>> out = access.getReplicaTargets(fixture.id, fixture.disk1, ends);
        assertEquals(1, out.size());
        assertEquals(fixture.id, HelperMethods.getAttributeValue(out.get(0), ArrayDiskReplicaAttribute.TARGET_ARRAY_ID));
        assertEquals(clone.getIdentifier(),
                HelperMethods.getAttributeValue(out.get(0), ArrayDiskReplicaAttribute.TARGET_DISK_ID));

        // a local clone is a replica on this array, its status read live
        List<ArrayDiskReplica> replicas = source.getReplications();
        assertEquals(1, replicas.size());
        ArrayDiskReplica replica = replicas.get(0);
        // The replica's target is the same clone instance that createClone returned.
        assertSame(clone, replica.getTargetDisk());
        // The pair is synced only after the replica object was taken, yet its query reports PAIR
        // and 100. The status therefore reflects the pair at query time, not at creation.
        access.waitForCloneSync(fixture.id, ids(sources), Collections.singletonList(clone.getIdentifier()), BC);
        Map<ArrayDiskReplicaAttribute, List<String>> attrs = replica.queryAttributes(Arrays.asList(
                ArrayDiskReplicaAttribute.REPLICATION_STATUS, ArrayDiskReplicaAttribute.COPY_PROGRESS,
                ArrayDiskReplicaAttribute.SOURCE_DISK_NAME, ArrayDiskReplicaAttribute.TARGET_DISK_NAME));
        assertEquals(Collections.singletonList("PAIR"), attrs.get(ArrayDiskReplicaAttribute.REPLICATION_STATUS));
        assertEquals(Collections.singletonList("100"), attrs.get(ArrayDiskReplicaAttribute.COPY_PROGRESS));
        assertEquals(Collections.singletonList("disk1"), attrs.get(ArrayDiskReplicaAttribute.SOURCE_DISK_NAME));
        assertEquals(Collections.singletonList("copy1"), attrs.get(ArrayDiskReplicaAttribute.TARGET_DISK_NAME));
    }

    //----------------------------------------------------------------------------------------------

    /** Clones of the sources, synchronised to PAIR through the backend (the licence refuses it). */
    private List<ArrayDiskImpl> syncedClones() throws Exception {
        // Reads the sources field as it stands, so any disks a test added first are cloned too.
        List<ArrayDiskImpl> clones = array.createClone(sources, BC, null);
        access.waitForCloneSync(fixture.id, ids(sources), ids(clones), BC);
        return clones;
    }

    /**
     * Rolls up the current sources field against the given clones, so the field must hold the
     * sources of exactly those clones.
     */
    private void assertStatus(ArrayReplicationStatus expected, List<? extends ArrayDisk> clones) throws Exception {
        assertEquals(expected, array.getOverallPairStatus(sources, clones));
    }

    /**
     * A single-element list, which fits tests that clone one source.
     */
    private static List<Map<DiskPropertyType, String>> named(String name) {
        Map<DiskPropertyType, String> properties = new HashMap<DiskPropertyType, String>();
        properties.put(DiskPropertyType.SUGGESTED_NAME, name);
        return Collections.singletonList(properties);
    }

    /**
     * The identifiers in list order, for ArrayAccess calls that take plain ids; every element must
     * be non-null.
     */
    private static List<String> ids(List<? extends ArrayDisk> disks) {
        List<String> ids = new ArrayList<String>();
        for (ArrayDisk disk : disks) {
            ids.add(disk.getIdentifier());
        }
        return ids;
    }
}

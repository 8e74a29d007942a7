/*
 * Builds one replication setup per test and drives it through the array objects. setUp adds a
 * second array on the fixture's backend, pairs disk1 with that array's disk in group RG1, and
 * wraps that array as remote. The tests rename, suspend, resume and reverse the group, and check
 * that replication calls go to the target array and are skipped for an empty group list. They also
 * read a remote replica's attributes and check that each replica points back at the array object
 * owning its source disk. tearDown closes only the fixture, as the remote array lives on the same
 * backend.
 */
package com.hp.asi.array.hwpcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hp.asi.core.api.array.ArrayCommunicationException;
import com.hp.asi.core.api.array.ArrayDiskReplica;
import com.hp.asi.core.api.array.ArrayReplicaGroup;
import com.hp.asi.core.api.array.attributes.ArrayDiskReplicaAttribute;
import com.hp.asi.core.api.array.attributes.ArrayReplicaGroupAttribute;
import com.hp.asi.core.api.array.enums.ArrayModel;
import com.hp.asi.core.api.array.enums.ArrayType;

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
 * Remote replication, and the remote side of clone status: the fixture's disk1 is replicated in
 * group RG1 to a disk of a second array on the same backend.
 */
public class ReplicationJobsTest {

    /**
     * Attribute list used to read only the replication status of a replica after each state
     * change.
     */
    private static final List<ArrayDiskReplicaAttribute> STATUS =
            Collections.singletonList(ArrayDiskReplicaAttribute.REPLICATION_STATUS);

    private ArrayFixture fixture;
    private ArrayImpl array;
    private ArrayImpl remote;
    private String remoteId;

    @Before
    public void setUp() throws Exception {
        fixture = new ArrayFixture();
        array = fixture.array;
        remoteId = replicateDisk1(fixture, "Remote of " + fixture.id);
        // The remote array object uses the same factory, so it sees the same backend as the
        // fixture's array.
        remote = new ArrayImpl(remoteId, fixture.factory);
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    /**
     * Replicates the fixture's disk1 in group RG1 ("group one") to disk rdisk1 of a second array,
     * the fixture's id plus "R", with the given display name; returns that array's id.
     */
    private static String replicateDisk1(ArrayFixture f, String remoteName) throws Exception {
        String remoteId = f.id + "R";
        // Order matters: first the array, then a pool on it, then a disk in that pool, then a
        // group joining the two arrays, and only then the replica in that group.
        f.backend.addArray(remoteId, remoteName, ArrayType.MEMORY, ArrayModel.STANDARD);
        f.backend.addPool(remoteId, "P1", "Remote pool");
        // 2L << 30 is 2147483648; addDisk returns the id that names the disk in the replica.
        String remoteDisk = f.backend.addDisk(remoteId, "rdisk1", "P1", 2L << 30);
        f.backend.addReplicaGroup("RG1", "group one", f.id, remoteId);
        f.backend.addRemoteReplica("RG1", f.disk1, remoteDisk);
        return remoteId;
    }

    @Test
    public void replicaGroupIsRenamedSuspendedResumedAndReversed() throws Exception {
        // Copied into a List of the interface type, the form the replication calls below take.
        List<ArrayReplicaGroup> groups = new ArrayList<ArrayReplicaGroup>(array.getReplicaGroups());
        assertEquals(1, groups.size());
        ArrayReplicaGroupImpl group = (ArrayReplicaGroupImpl) groups.get(0);
        // Looking the group up by id returns the same object as the list.
        assertSame(group, array.getReplicaGroup("RG1"));
        assertEquals("group one", group.getDisplayName());

        Map<ArrayReplicaGroupAttribute, List<String>> rename = new HashMap<ArrayReplicaGroupAttribute, List<String>>();
        rename.put(ArrayReplicaGroupAttribute.REPLICA_GROUP_NAME, Collections.singletonList("group two"));
        // The rename map is written and read back: a query for the name alone returns a map equal
        // to the one written.
        group.modifyReplicaGroup(rename);
        assertEquals(rename, group.queryAttributes(
                Collections.singletonList(ArrayReplicaGroupAttribute.REPLICA_GROUP_NAME)));

        List<ArrayDiskReplicaImpl> replicas = group.getArrayDiskReplicas();
        assertEquals(1, replicas.size());
        ArrayDiskReplicaImpl replica = replicas.get(0);
        // The replica's source is the same disk object the array hands out.
        assertSame(array.getArrayDisk(fixture.disk1), replica.getSourceDisk());
        // Suspend and resume, each given the remote array and the group, move the replica's status
        // to SUSPEND and back to PAIR.
        array.suspendReplication(remote, groups);
        assertEquals(Collections.singletonList("SUSPEND"),
                replica.queryAttributes(STATUS).get(ArrayDiskReplicaAttribute.REPLICATION_STATUS));
        array.resumeReplication(remote, groups);
        assertEquals(Collections.singletonList("PAIR"),
                replica.queryAttributes(STATUS).get(ArrayDiskReplicaAttribute.REPLICATION_STATUS));

        // Reversing the direction moves the group: the local array then lists no group and the
        // remote one lists RG1.
        array.changeReplicationDirection(remote, groups, true);
        assertTrue(array.getReplicaGroups().isEmpty());
        assertEquals("RG1", remote.getReplicaGroups().get(0).getIdentifier());
    }

    @Test
    public void replicationCallsGoToTheTargetArrayAndNotAtAllWithoutGroups() throws Exception {
        // An array id the backend does not know.
        ArrayImpl unknown = new ArrayImpl("NONE" + fixture.id, fixture.factory);
        List<ArrayReplicaGroup> none = Collections.emptyList();
        // With an empty group list none of the three calls reaches the backend, so none throws,
        // even for the unknown target.
        array.changeReplicationDirection(unknown, none, true);
        array.suspendReplication(unknown, none);
        array.resumeReplication(unknown, none);

        List<ArrayReplicaGroup> groups = new ArrayList<ArrayReplicaGroup>(array.getReplicaGroups());
        // Each refused call adds one. A count of three shows that all three calls went to the
        // unknown target rather than the local array.
        int refused = 0;
        try {
            array.changeReplicationDirection(unknown, groups, true);
        } catch (ArrayCommunicationException expected) {
            refused++;
        }
        try {
            array.suspendReplication(unknown, groups);
        } catch (ArrayCommunicationException expected) {
            refused++;
        }
        try {
            array.resumeReplication(unknown, groups);
        } catch (ArrayCommunicationException expected) {
            refused++;
        }
        assertEquals("each call went to the target array, which the backend does not know", 3, refused);
    }

    @Test
    public void remoteReplicationKeepsItsTargetAndReadsItsStatusLive() throws Exception {
        List<ArrayDiskReplica> replicas = array.getArrayDisk(fixture.disk1).getReplications();
        assertEquals(1, replicas.size());
        ArrayDiskReplica replica = replicas.get(0);
        // The target disk lives on the remote array, so the replica has none to give.
        assertNull("a remote target is no disk of this array", replica.getTargetDisk());

        // The group is suspended after the replica was read. SUSPEND in the query therefore shows
        // the status is fetched when asked, not kept from when the replica was made.
        array.suspendReplication(remote, new ArrayList<ArrayReplicaGroup>(array.getReplicaGroups()));
        Map<ArrayDiskReplicaAttribute, List<String>> attrs = replica.queryAttributes(Arrays.asList(
                ArrayDiskReplicaAttribute.TARGET_ARRAY_ID, ArrayDiskReplicaAttribute.TARGET_DISK_NAME,
                ArrayDiskReplicaAttribute.DR_GROUP_NAME, ArrayDiskReplicaAttribute.SOURCE_DISK_NAME,
                ArrayDiskReplicaAttribute.REPLICATION_STATUS));
        // The target is named by the remote array's id and its disk's name, and the group by its
        // display name.
        assertEquals(Collections.singletonList(remoteId), attrs.get(ArrayDiskReplicaAttribute.TARGET_ARRAY_ID));
        assertEquals(Collections.singletonList("rdisk1"), attrs.get(ArrayDiskReplicaAttribute.TARGET_DISK_NAME));
        assertEquals(Collections.singletonList("group one"), attrs.get(ArrayDiskReplicaAttribute.DR_GROUP_NAME));
        assertEquals(Collections.singletonList("disk1"), attrs.get(ArrayDiskReplicaAttribute.SOURCE_DISK_NAME));
        assertEquals(Collections.singletonList("SUSPEND"), attrs.get(ArrayDiskReplicaAttribute.REPLICATION_STATUS));
    }

    @Test
    public void replicasKeepTheArraysOfTheirOwnDisks() throws Exception {
        // a second array whose disk has the same id, replicated to a like-named array and disk
        ArrayFixture other = new ArrayFixture();
        try {
            // The remote array's name reuses this fixture's id, so the two remote arrays share a
            // display name; the check below confirms the two disk1 ids are equal.
            replicateDisk1(other, "Remote of " + fixture.id);
            assertEquals(fixture.disk1, other.disk1);

            ArrayDiskReplica mine = array.getArrayDisk(fixture.disk1).getReplications().get(0);
            ArrayDiskReplica theirs = other.array.getArrayDisk(other.disk1).getReplications().get(0);
            // Despite the equal disk ids, each replica returns the array object of its own
            // fixture.
            assertSame(array, mine.getSourceDiskArray());
            assertSame(other.array, theirs.getSourceDiskArray());
        } finally {
            // Closed in finally so a failed check does not leave the second fixture open.
            other.close();
        }

        // a local replica whose target disk lies on another array
        ArrayDiskImpl target = remote.getArrayDisks().get(0);
        // A replica built from a local source disk and a disk of the remote array reports the
        // remote array as the array of its target.
        assertSame(remote, ArrayDiskReplicaImpl.getArrayDiskReplica(array.getArrayDisk(fixture.disk1), target)
                .getTargetDiskArray());
    }
}

/* Stand-in for the host framework's type of this name; only the members this project uses. */
package com.hp.asi.core.api.array.attributes;

public enum ArrayDiskReplicaAttribute {
    SOURCE_ARRAY_ID, SOURCE_DISK_ID, SOURCE_DISK_NAME, SOURCE_DISK_UUID, TARGET_ARRAY_ID, TARGET_ARRAY_NAME,
    TARGET_DISK_ID, TARGET_DISK_NAME, DR_GROUP_NAME, COPY_PROGRESS, REPLICATION_STATUS
}

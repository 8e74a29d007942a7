/* Stand-in for the host framework's type of this name; only the members this project uses. */
package com.hp.asi.core.api.array.attributes;

public enum ArrayDiskAttribute {
    DISK_NAME, STORAGE_POOL_ID, DISK_IDENTIFIER, TOTAL_CAPACITY
}

/* Stand-in for the host framework's type of this name; only the members this project uses. */
package com.hp.asi.core.api.array.attributes;

public enum ManagedArrayAttribute {
    MANAGEMENT_SERVER_NAME, ARRAY_IDENTIFIER, ARRAY_NAME, ARRAY_TYPE, ACTIVELY_MANAGED, ARRAY_MODEL,
    ARRAY_STORAGE_POOL_IDS, IS_ACCESSIBLE
}

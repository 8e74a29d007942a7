/* Stand-in for the host framework's type of this name; only the members this project uses. */
package com.hp.asi.core.api.array.attributes;

public enum ArrayReplicaGroupAttribute {
    REPLICA_GROUP_NAME
}

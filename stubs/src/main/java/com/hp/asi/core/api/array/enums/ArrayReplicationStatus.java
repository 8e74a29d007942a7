/* Stand-in for the host framework's type of this name; only the members this project uses. */
package com.hp.asi.core.api.array.enums;

public enum ArrayReplicationStatus {
    COPY, COPYING, FULLCOPY, PAIR, SMPLEX, SUSPEND, SUSPEND_COPY, SYNCHED, SYNCHING
}

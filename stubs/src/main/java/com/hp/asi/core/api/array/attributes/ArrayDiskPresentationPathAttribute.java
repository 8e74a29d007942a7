/* Stand-in for the host framework's type of this name; only the members this project uses. */
package com.hp.asi.core.api.array.attributes;

public enum ArrayDiskPresentationPathAttribute {
    ARRAY_PORT_WWN, HOST_WWN, LUN_NUMBER, DISK_ID
}

/* Stand-in for the host framework's type of this name; only the members this project uses. */
package com.hp.asi.core.api.array;

import com.hp.asi.core.api.array.attributes.ArrayDiskReplicaAttribute;

import java.util.List;
import java.util.Map;

public interface ArrayDiskReplica {
    ArrayDisk getSourceDisk();

    Array getSourceDiskArray();

    List<ArrayDiskReplicaAttribute> getSupportedAttributes();

    ArrayDisk getTargetDisk();

    Array getTargetDiskArray() throws ArrayCommunicationException;

    Map<ArrayDiskReplicaAttribute, List<String>> queryAttributes(List<ArrayDiskReplicaAttribute> attributes)
            throws ArrayCommunicationException;
}

/* Stand-in for the host framework's type of this name; only the members this project uses. */
package com.hp.asi.core.api.array;

import com.hp.asi.core.api.array.attributes.ArrayReplicaGroupAttribute;

import java.util.List;
import java.util.Map;

public interface ArrayReplicaGroup {
    String getDisplayName();

    String getIdentifier();

    List<ArrayReplicaGroupAttribute> getSupportedAttributes();

    Map<ArrayReplicaGroupAttribute, List<String>> queryAttributes(List<ArrayReplicaGroupAttribute> attributes)
            throws ArrayCommunicationException;

    void modifyReplicaGroup(Map<ArrayReplicaGroupAttribute, List<String>> map) throws ArrayCommunicationException;
}

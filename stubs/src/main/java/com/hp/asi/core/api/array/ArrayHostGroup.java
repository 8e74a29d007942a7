/* Stand-in for the host framework's type of this name; only the members this project uses. */
package com.hp.asi.core.api.array;

import com.hp.asi.core.api.array.attributes.ArrayHostGroupAttribute;

import java.util.List;
import java.util.Map;

public interface ArrayHostGroup {
    String getDisplayName();

    String getIdentifier();

    List<ArrayHostGroupAttribute> getSupportedAttributes();

    Map<ArrayHostGroupAttribute, List<String>> queryAttributes(List<ArrayHostGroupAttribute> attributes)
            throws ArrayCommunicationException;

    void modifyHostGroup(Map<ArrayHostGroupAttribute, List<String>> map) throws ArrayCommunicationException;
}

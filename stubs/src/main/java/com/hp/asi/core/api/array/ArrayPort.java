/* Stand-in for the host framework's type of this name; only the members this project uses. */
package com.hp.asi.core.api.array;

import com.hp.asi.core.api.array.attributes.ArrayPortAttribute;
import com.hp.asi.core.api.common.WWN;

import java.util.List;
import java.util.Map;

public interface ArrayPort {
    Array getArray();

    WWN getIdentifier();

    String getName() throws ArrayCommunicationException;

    List<ArrayPortAttribute> getSupportedAttributes();

    Map<ArrayPortAttribute, List<String>> queryAttributes(List<ArrayPortAttribute> attributes)
            throws ArrayCommunicationException;
}

/* Stand-in for the host framework's type of this name; only the members this project uses. */
package com.hp.asi.core.api.array;

import com.hp.asi.core.api.array.attributes.ArrayStoragePoolAttribute;

import java.util.List;
import java.util.Map;

public interface ArrayStoragePool {
    String getDisplayName();

    String getIdentifier();

    List<ArrayStoragePoolAttribute> getSupportedAttributes();

    Map<ArrayStoragePoolAttribute, List<String>> queryAttributes(List<ArrayStoragePoolAttribute> attributes)
            throws ArrayCommunicationException;

    Array getArray();
}

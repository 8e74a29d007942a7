/* Stand-in for the host framework's type of this name; only the members this project uses. */
package com.hp.asi.core.api.array;

import com.hp.asi.core.api.array.attributes.ArrayManagementServerAttribute;

import java.util.List;
import java.util.Map;

public interface ArrayManagementServer {
    List<Array> getActiveArrays() throws ArrayCommunicationException, LicenseValidationException;

    List<Array> getAllManagedArrays() throws ArrayCommunicationException, LicenseValidationException;

    List<Array> getPassiveArrays() throws ArrayCommunicationException, LicenseValidationException;

    String getServerIP();

    String getServerName();

    List<ArrayManagementServerAttribute> getSupportedAttributes();

    Map<ArrayManagementServerAttribute, List<String>> queryAttributes(List<ArrayManagementServerAttribute> attributes)
            throws ArrayCommunicationException;

    void activeManageArrays(List<Array> arrays) throws ArrayCommunicationException;
}

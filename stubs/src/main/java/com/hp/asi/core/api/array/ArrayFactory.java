/* Stand-in for the host framework's type of this name; only the members this project uses. */
package com.hp.asi.core.api.array;

import com.hp.asi.core.api.array.enums.ArrayType;
import com.hp.asi.core.api.common.WWN;

import java.util.List;

public interface ArrayFactory {
    Array getArray(String arrayId) throws ArrayCommunicationException, LicenseValidationException;

    Array getArray(WWN arrayWWN) throws ArrayCommunicationException, LicenseValidationException;

    List<ArrayType> getSupportedArrayTypes();
}

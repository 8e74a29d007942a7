/* Stand-in for the host framework's type of this name; only the members this project uses. */
package com.hp.asi.core.api.array;

import com.hp.asi.core.api.common.WWN;

public interface ArrayDiskPresentationPath {
    ArrayDisk getArrayDisk() throws ArrayCommunicationException;

    WWN getHostPortWWN();

    ArrayController getController() throws UnsupportedOperationException, ArrayCommunicationException;

    Array getArray();
}

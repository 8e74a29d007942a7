/* Stand-in for the host framework's type of this name; only the members this project uses. */
package com.hp.asi.core.api.array;

public interface ArrayDisk {
    Array getArray();

    String getIdentifier();

    String getDiskIdentifier() throws ArrayCommunicationException;

    java.util.List<? extends ArrayDiskPresentationPath> getPresentationPaths() throws ArrayCommunicationException;
}

/* Stand-in for the host framework's type of this name; only the members this project uses. */
package com.hp.asi.core.api.array;

import com.hp.asi.core.api.array.enums.ArrayManagementType;
import com.hp.asi.core.api.array.enums.ArrayModel;
import com.hp.asi.core.api.array.enums.ArrayType;

import java.util.ArrayList;
import java.util.List;

/**
 * One array as seen through one management server.
 */
public class ManagedArray {
    private final String managementServer;
    private final String arrayIdentifier;
    private final String arrayName;
    private final ArrayManagementType managementType;
    private final ArrayType arrayType;
    private final ArrayModel arrayModel;
    private final ArrayList<String> storagePoolIds;
    private final List<String> storagePoolNames;

    public ManagedArray(String managementServer, String arrayIdentifier, String arrayName,
            ArrayManagementType managementType, ArrayType arrayType, ArrayModel arrayModel,
            List<String> storagePoolIds, List<String> storagePoolNames) {
        this.managementServer = managementServer;
        this.arrayIdentifier = arrayIdentifier;
        this.arrayName = arrayName;
        this.managementType = managementType;
        this.arrayType = arrayType;
        this.arrayModel = arrayModel;
        this.storagePoolIds = storagePoolIds == null ? null : new ArrayList<String>(storagePoolIds);
        this.storagePoolNames = storagePoolNames;
    }

    public String getArrayIdentifier() {
        return arrayIdentifier;
    }

    public boolean isActivelyManaged() {
        return managementType == ArrayManagementType.ACTIVE;
    }

    public String getManagementServer() {
        return managementServer;
    }

    /** The array identifier: it is what the repository stores as the Unique Identifier. */
    public String getName() {
        return arrayIdentifier;
    }

    public String getDisplayName() {
        return arrayName;
    }

    public ArrayList<String> getStoragePoolIds() {
        return storagePoolIds;
    }

    @Override
    public String toString() {
        return arrayIdentifier + " (" + arrayName + ", " + arrayType + ", " + arrayModel + ") via "
                + managementServer + " " + managementType + ", pools " + storagePoolIds + " " + storagePoolNames;
    }
}

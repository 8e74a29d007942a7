/*
 * Stand-in for the host's start of a provider: it builds a small in-memory array inventory,
 * registers the provider's factory with the host, configures the management server and its
 * arrays in the repository through the factory, prints them, and asks for an array, which the
 * licence check refuses.
 */
package com.hp.asi.array.inmemory;

import com.hp.asi.core.api.array.LicenseValidationException;
import com.hp.asi.core.api.array.ManagedArray;
import com.hp.asi.core.api.array.attributes.ArrayAttribute;
import com.hp.asi.core.api.array.enums.ArrayModel;
import com.hp.asi.core.api.array.enums.ArrayType;
import com.hp.asi.core.api.common.WWN;
import com.hp.asi.core.impl.operational.FactoryAccess;

import java.util.Collections;
import java.util.List;

public class Start {

    public static void main(String[] args) throws Exception {
        String server = "localhost";
        String user = "admin";
        String password = "secret";

        InMemoryArrayAccess memory = new InMemoryArrayAccess(ArrayType.MEMORY);
        memory.addManagementServer(server, user, password);
        memory.addArray("MEM001", "Memory array one", ArrayType.MEMORY, ArrayModel.STANDARD);
        memory.addController("MEM001", "A", "Controller A");
        memory.addPort("MEM001", WWN.parse("50:01:43:80:00:00:00:01"), "A1", "A");
        memory.addPool("MEM001", "P1", "Pool one");
        memory.addPool("MEM001", "P2", "Pool two");
        memory.manageArray(server, "MEM001", true);
        memory.addArray("MEM002", "Memory array two", ArrayType.MEMORY, ArrayModel.ADVANCED);
        memory.addController("MEM002", "B", "Controller B");
        memory.addPort("MEM002", WWN.parse("50:01:43:80:00:00:00:02"), "B1", "B");
        memory.addPool("MEM002", "P3", "Pool three");
        memory.manageArray(server, "MEM002", false);

        InMemoryArrayFactory factory = new InMemoryArrayFactory(memory);
        FactoryAccess.getInstance().getArrayFactories().add(factory);

        List<ManagedArray> found = factory.getManagedArrays(server, user, password);
        factory.configureManagedArrays(ArrayType.MEMORY, found, user, password);

        System.out.println("Configured managed arrays:");
        for (ManagedArray array : factory.getConfiguredManagedArrays()) {
            String model = memory.getArrayAttributes(array.getArrayIdentifier(),
                    Collections.singletonList(ArrayAttribute.MODEL)).get(ArrayAttribute.MODEL).get(0);
            System.out.println("  " + array.getArrayIdentifier() + " \"" + array.getDisplayName()
                    + "\" via " + array.getManagementServer() + ", "
                    + (array.isActivelyManaged() ? "ACTIVE" : "PASSIVE") + ", model " + model
                    + ", pools " + array.getStoragePoolIds());
        }

        try {
            factory.getArray("MEM001");
            System.out.println("getArray(MEM001) was granted a licence.");
        } catch (LicenseValidationException e) {
            System.out.println("getArray(MEM001) refused: " + e.getMessage());
        }
    }
}

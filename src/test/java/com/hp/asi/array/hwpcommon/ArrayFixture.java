package com.hp.asi.array.hwpcommon;

import com.hp.asi.array.inmemory.InMemoryArrayAccess;
import com.hp.asi.array.inmemory.InMemoryArrayFactory;
import com.hp.asi.core.api.array.enums.ArrayModel;
import com.hp.asi.core.api.array.enums.ArrayType;
import com.hp.asi.core.api.common.WWN;
import com.hp.asi.core.api.repository.RepositoryEntity;
import com.hp.asi.core.api.repository.RepositoryFactory;
import com.hp.asi.core.impl.operational.FactoryAccess;
import com.hp.asi.core.util.RepositoryHelper;

/**
 * One in-memory array behind the provider's factory, configured in the repository through the
 * factory as the start does, and reached behind the licence check as new ArrayImpl(id, factory).
 * Each fixture has its own array id and management server, so the shared caches and repository of
 * one test don't reach another; close() takes its entries out of the repository again.
 */
class ArrayFixture {
    static final String USER = "admin";
    static final String PASSWORD = "secret";
    private static int count;

    final int n;
    final String id;
    final String server;
    final InMemoryArrayAccess backend;
    final InMemoryArrayFactory factory;
    final ArrayImpl array;
    final WWN portA;
    final WWN portB;
    final WWN host1;
    final WWN host2;
    /** In pool P1 with 2 GiB, and in pool P2 with 1 GiB. */
    final String disk1;
    final String disk2;

    ArrayFixture() throws Exception {
        synchronized (ArrayFixture.class) {
            n = ++count;
        }
        id = "FIX" + n;
        server = "127.0.0." + n;
        portA = wwn(0x50, 1);
        portB = wwn(0x50, 2);
        host1 = wwn(0x10, 1);
        host2 = wwn(0x10, 2);
        backend = new InMemoryArrayAccess(ArrayType.MEMORY);
        backend.addArray(id, "Fixture array " + n, ArrayType.MEMORY, ArrayModel.STANDARD);
        backend.addController(id, "A", "Controller A");
        backend.addController(id, "B", "Controller B");
        backend.addPort(id, portA, "A1", "A");
        backend.addPort(id, portB, "B1", "B");
        backend.addPool(id, "P1", "Pool one");
        backend.addPool(id, "P2", "Pool two");
        disk1 = backend.addDisk(id, "disk1", "P1", 2L << 30);
        disk2 = backend.addDisk(id, "disk2", "P2", 1L << 30);
        backend.addHostWWN(id, host1);
        backend.addHostWWN(id, host2);
        backend.addManagementServer(server, USER, PASSWORD);
        backend.manageArray(server, id, true);
        factory = new InMemoryArrayFactory(backend);
        factory.configureManagedArrays(ArrayType.MEMORY, factory.getManagedArrays(server, USER, PASSWORD), USER,
                PASSWORD);
        array = new ArrayImpl(id, factory);
    }

    /** 16 hex digits: the prefix byte, this fixture's number and the index. */
    WWN wwn(int prefix, int index) {
        return WWN.parse(String.format("%02x0000000000%02x%02x", prefix, n, index));
    }

    void close() {
        RepositoryFactory repository = FactoryAccess.getInstance().getRepositoryFactory();
        for (RepositoryEntity entity : RepositoryHelper.getConfiguredArrays(ArrayType.MEMORY)) {
            if (id.equals(RepositoryHelper.getParameterValue(entity, "Unique Identifier"))) {
                repository.removeEntity(entity);
            }
        }
        RepositoryEntity serverEntity = RepositoryHelper.getArrayManagementServerEntity(server, ArrayType.MEMORY);
        if (serverEntity != null) {
            repository.removeCVServerEntity(serverEntity);
        }
        FactoryAccess.getInstance().getArrayFactories().remove(factory);
    }
}

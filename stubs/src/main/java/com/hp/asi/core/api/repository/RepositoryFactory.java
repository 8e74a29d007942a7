/*
 * Stand-in for the host framework's repository: an in-memory store of the two entity types this
 * project uses, and of the storage pool access per array.
 */
package com.hp.asi.core.api.repository;

import com.hp.asi.core.api.array.enums.ArrayPoolAccess;
import com.hp.asi.core.api.common.NotUniqueException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepositoryFactory {
    private final Map<String, RepositoryEntityType> types = new HashMap<String, RepositoryEntityType>();
    private final List<RepositoryEntity> entities = new ArrayList<RepositoryEntity>();
    private final Map<String, Map<String, ArrayPoolAccess>> poolAccess = new HashMap<String, Map<String, ArrayPoolAccess>>();

    public RepositoryFactory() {
        types.put("Storage Array", new RepositoryEntityType("Storage Array",
                "Unique Identifier", "Display Name", "Managing Servers", "Array Type"));
        types.put("Storage Array Manager", new RepositoryEntityType("Storage Array Manager",
                "Host Name", "Login Name", "Password", "Array Type"));
    }

    public RepositoryEntityType getEntityTypeByName(String name) {
        return types.get(name);
    }

    /**
     * Stores a new entity of the given type; a name already stored under that type and array type
     * is refused. The parent is not used by this store.
     */
    public synchronized RepositoryEntity addEntity(String name, RepositoryEntity parent, RepositoryEntityType type,
            Map<RepositoryEntityTypeParameter, List<? extends Object>> parameters) throws NotUniqueException {
        RepositoryEntity entity = new RepositoryEntity(name, type);
        for (Map.Entry<RepositoryEntityTypeParameter, List<? extends Object>> entry : parameters.entrySet()) {
            entity.getParameter(entry.getKey().name).setValues(entry.getValue());
        }
        String arrayType = String.valueOf(entity.getParameter("Array Type").getValues());
        for (RepositoryEntity stored : entities) {
            if (stored.type == type && stored.name.equals(name)
                    && String.valueOf(stored.getParameter("Array Type").getValues()).equals(arrayType)) {
                throw new NotUniqueException(type.name + " " + name + " is already stored.");
            }
        }
        entities.add(entity);
        return entity;
    }

    public synchronized void removeEntity(RepositoryEntity entity) {
        entities.remove(entity);
    }

    /** Removes a management server and its links from every array that names it. */
    public synchronized void removeCVServerEntity(RepositoryEntity entity) {
        entities.remove(entity);
        for (RepositoryEntity stored : entities) {
            RepositoryEntityParameter servers = stored.getParameter("Managing Servers");
            if (servers != null) {
                List<RepositoryEntity> linked = servers.getEntities();
                if (linked.remove(entity)) {
                    servers.setEntities(linked);
                }
            }
        }
    }

    /** The stored entities of the named type, for RepositoryHelper. */
    public synchronized List<RepositoryEntity> getEntities(String typeName) {
        List<RepositoryEntity> result = new ArrayList<RepositoryEntity>();
        for (RepositoryEntity stored : entities) {
            if (stored.type.name.equals(typeName)) {
                result.add(stored);
            }
        }
        return result;
    }

    /** Setup: records the access the host has to one storage pool of an array. */
    public synchronized void setStorageArrayPoolAccess(String arrayId, String poolId, ArrayPoolAccess access) {
        Map<String, ArrayPoolAccess> pools = poolAccess.get(arrayId);
        if (pools == null) {
            pools = new HashMap<String, ArrayPoolAccess>();
            poolAccess.put(arrayId, pools);
        }
        pools.put(poolId, access);
    }

    /** Pool id to access for the array; empty when none is recorded. */
    public synchronized Map<String, ArrayPoolAccess> getStorageArrayPoolAccess(String arrayId) {
        Map<String, ArrayPoolAccess> pools = poolAccess.get(arrayId);
        return pools == null ? new HashMap<String, ArrayPoolAccess>() : new HashMap<String, ArrayPoolAccess>(pools);
    }
}

/*
 * Stand-in for the host framework's repository lookups, answered from the in-memory
 * RepositoryFactory held by FactoryAccess. Lists are never null.
 */
package com.hp.asi.core.util;

import com.hp.asi.core.api.array.enums.ArrayPoolAccess;
import com.hp.asi.core.api.array.enums.ArrayType;
import com.hp.asi.core.api.repository.RepositoryEntity;
import com.hp.asi.core.api.repository.RepositoryFactory;
import com.hp.asi.core.impl.operational.FactoryAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RepositoryHelper {
    private static final String ARRAY = "Storage Array";
    private static final String SERVER = "Storage Array Manager";

    private RepositoryHelper() {
    }

    private static RepositoryFactory repository() {
        return FactoryAccess.getInstance().getRepositoryFactory();
    }

    /** Entities of the type whose name parameter (null: any) and array type (null: any) match. */
    private static List<RepositoryEntity> find(String typeName, String nameParameter, String name, ArrayType type) {
        List<RepositoryEntity> found = new ArrayList<RepositoryEntity>();
        for (RepositoryEntity entity : repository().getEntities(typeName)) {
            if ((name == null || name.equals(getParameterValue(entity, nameParameter)))
                    && (type == null || type.toString().equals(getParameterValue(entity, "Array Type")))) {
                found.add(entity);
            }
        }
        return found;
    }

    private static RepositoryEntity first(List<RepositoryEntity> entities) {
        return entities.isEmpty() ? null : entities.get(0);
    }

    public static RepositoryEntity getArrayEntity(String arrayId, ArrayType type) {
        return arrayId == null || type == null ? null : first(find(ARRAY, "Unique Identifier", arrayId, type));
    }

    /** The arrays stored under this name, of any type; none for a null name. */
    public static List<RepositoryEntity> getArrayEntities(String arrayId) {
        return arrayId == null ? new ArrayList<RepositoryEntity>() : find(ARRAY, "Unique Identifier", arrayId, null);
    }

    public static List<RepositoryEntity> getConfiguredArrays(ArrayType type) {
        return find(ARRAY, null, null, type);
    }

    public static List<RepositoryEntity> getConfiguredArrayManagementServers(ArrayType type) {
        return find(SERVER, null, null, type);
    }

    public static RepositoryEntity getArrayManagementServerEntity(String hostName, ArrayType type) {
        return hostName == null || type == null ? null : first(find(SERVER, "Host Name", hostName, type));
    }

    public static List<RepositoryEntity> getManagingServersforArray(RepositoryEntity arrayEntity) {
        return arrayEntity.getParameter("Managing Servers").getEntities();
    }

    /** The first value of the parameter as text, or null. */
    public static String getParameterValue(RepositoryEntity entity, String parameterName) {
        List<?> values = entity.getParameter(parameterName) == null ? null
                : entity.getParameter(parameterName).getValues();
        return values == null || values.isEmpty() || values.get(0) == null ? null : values.get(0).toString();
    }

    /** Pool id to access name for the array. */
    public static Map<String, String> getStorageArrayPoolAccess(String arrayId) {
        Map<String, String> pools = new HashMap<String, String>();
        for (Map.Entry<String, ArrayPoolAccess> entry : repository().getStorageArrayPoolAccess(arrayId).entrySet()) {
            pools.put(entry.getKey(), entry.getValue().toString());
        }
        return pools;
    }

    public static ArrayPoolAccess getStorageArrayPoolAccess(String arrayId, String poolId) {
        return repository().getStorageArrayPoolAccess(arrayId).get(poolId);
    }
}

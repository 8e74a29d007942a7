/* Stand-in for the host framework's type of this name; only the members this project uses. */
package com.hp.asi.core.api.repository;

import java.util.HashMap;
import java.util.Map;

public class RepositoryEntity {
    final String name;
    final RepositoryEntityType type;
    final Map<String, RepositoryEntityParameter> parameters = new HashMap<String, RepositoryEntityParameter>();

    RepositoryEntity(String name, RepositoryEntityType type) {
        this.name = name;
        this.type = type;
        for (String parameterName : type.parameters.keySet()) {
            parameters.put(parameterName, new RepositoryEntityParameter());
        }
    }

    public RepositoryEntityParameter getParameter(String name) {
        return parameters.get(name);
    }
}

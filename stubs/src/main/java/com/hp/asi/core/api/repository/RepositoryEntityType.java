/* Stand-in for the host framework's type of this name; only the members this project uses. */
package com.hp.asi.core.api.repository;

import java.util.HashMap;
import java.util.Map;

public class RepositoryEntityType {
    final String name;
    final Map<String, RepositoryEntityTypeParameter> parameters = new HashMap<String, RepositoryEntityTypeParameter>();

    RepositoryEntityType(String name, String... parameterNames) {
        this.name = name;
        for (String parameterName : parameterNames) {
            parameters.put(parameterName, new RepositoryEntityTypeParameter(parameterName));
        }
    }

    public RepositoryEntityTypeParameter getParameter(String name) {
        return parameters.get(name);
    }
}

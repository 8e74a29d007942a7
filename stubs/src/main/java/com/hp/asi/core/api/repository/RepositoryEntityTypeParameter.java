/* Stand-in for the host framework's type of this name; only the members this project uses. */
package com.hp.asi.core.api.repository;

/**
 * A named parameter of an entity type; used as the key of the values given to addEntity.
 */
public class RepositoryEntityTypeParameter {
    final String name;

    RepositoryEntityTypeParameter(String name) {
        this.name = name;
    }
}

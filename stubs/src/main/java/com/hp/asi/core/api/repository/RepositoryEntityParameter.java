/* Stand-in for the host framework's type of this name; only the members this project uses. */
package com.hp.asi.core.api.repository;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of one parameter of a stored entity. Values are copied in and out, so a change
 * persists only through setValues or setEntities.
 */
public class RepositoryEntityParameter {
    private List<Object> values = new ArrayList<Object>();

    public synchronized List<?> getValues() {
        return new ArrayList<Object>(values);
    }

    public synchronized void setValues(List<?> values) {
        this.values = new ArrayList<Object>(values);
    }

    @SuppressWarnings("unchecked")
    public synchronized List<RepositoryEntity> getEntities() {
        return (List<RepositoryEntity>) (List<?>) new ArrayList<Object>(values);
    }

    public void setEntities(List<RepositoryEntity> entities) {
        setValues(entities);
    }
}

/*
 * Stand-in for the host framework's access point: one instance holding the repository, the licence
 * check and the registered array factories (a host registers a provider's factory by adding it).
 */
package com.hp.asi.core.impl.operational;

import com.hp.asi.core.api.array.ArrayFactory;
import com.hp.asi.core.api.license.LicenseValidationFactory;
import com.hp.asi.core.api.repository.RepositoryFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FactoryAccess {
    private static final FactoryAccess INSTANCE = new FactoryAccess();

    private final RepositoryFactory repositoryFactory = new RepositoryFactory();
    private final LicenseValidationFactory licenseValidationFactory = new LicenseValidationFactory();
    private final List<ArrayFactory> arrayFactories = new CopyOnWriteArrayList<ArrayFactory>();

    private FactoryAccess() {
    }

    public static FactoryAccess getInstance() {
        return INSTANCE;
    }

    public LicenseValidationFactory getLicenseValidationFactory() {
        return licenseValidationFactory;
    }

    public RepositoryFactory getRepositoryFactory() {
        return repositoryFactory;
    }

    public List<ArrayFactory> getArrayFactories() {
        return arrayFactories;
    }
}

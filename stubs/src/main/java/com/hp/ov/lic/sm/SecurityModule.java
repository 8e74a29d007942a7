/*
 * Stand-in for the licensing module, which stands in for a licence server: it always refuses.
 * Every lookup answers code 5997 (no licence found) and the InstantOn install fails, whatever the
 * key, lock, setting or date. Initialisation only checks that the licence file exists.
 */
package com.hp.ov.lic.sm;

import java.io.File;

public final class SecurityModule {
    private static final SecurityModule INSTANCE = new SecurityModule();
    private static final int NO_LICENSE_FOUND = 5997;
    private static final int INSTALL_FAILED = 5001;

    private SecurityModule() {
    }

    public static void ovLicInitializePath(String installDir, String dataDir, String licenseFile, String password,
            Err err) throws OvLicException {
        if (!new File(licenseFile).isFile()) {
            throw new OvLicException(1002, "The license file " + licenseFile + " does not exist.");
        }
    }

    public static SecurityModule getSM() {
        return INSTANCE;
    }

    public OvLicLicense ovLicGetLicenseDetail(String productFile, int feature, String authNumber, OvLicLock lock)
            throws OvLicException {
        throw new OvLicException(NO_LICENSE_FOUND, "No license found for feature " + feature + ".");
    }

    public void ovLicInstallInstantOn(String productFile) throws OvLicException {
        throw new OvLicException(INSTALL_FAILED, "The InstantOn license cannot be installed.");
    }

    public OvLicLicense ovLicGetLicenseStatus(String productFile, OvLicLock lock) throws OvLicException {
        throw new OvLicException(NO_LICENSE_FOUND, "No license found.");
    }
}

/*
 * Stand-in for the host framework's licence check. No licence can be installed here, so it always
 * refuses.
 */
package com.hp.asi.core.api.license;

public class LicenseValidationFactory {

    public boolean isValid() {
        return false;
    }

    public String getLicenseDescription() {
        return "No license is installed.";
    }
}

/* Stand-in for the licensing module's type of this name; only the members this project uses. */
package com.hp.ov.lic.sm;

/** A licence found by a lookup. The refusing SecurityModule here never hands one out. */
public class OvLicLicense {
    private final String featureDescription;
    private final long extExpiryDate;

    OvLicLicense(String featureDescription, long extExpiryDate) {
        this.featureDescription = featureDescription;
        this.extExpiryDate = extExpiryDate;
    }

    public String getFeatureDescription() {
        return featureDescription;
    }

    /** Seconds since 1970. */
    public long getExtExpiryDate() {
        return extExpiryDate;
    }
}

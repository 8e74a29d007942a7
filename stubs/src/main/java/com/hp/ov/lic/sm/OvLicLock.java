/* Stand-in for the licensing module's type of this name; only the members this project uses. */
package com.hp.ov.lic.sm;

import java.util.HashMap;
import java.util.Map;

/** The values a licence lookup is locked to, by lock field number. */
public class OvLicLock {
    private final Map<Integer, String> values = new HashMap<Integer, String>();

    public OvLicLock() {
    }

    public void putValue(int field, String value) {
        values.put(field, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}

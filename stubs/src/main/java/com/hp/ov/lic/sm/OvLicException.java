/* Stand-in for the licensing module's type of this name; only the members this project uses. */
package com.hp.ov.lic.sm;

public class OvLicException extends Exception {
    private final int code;

    public OvLicException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

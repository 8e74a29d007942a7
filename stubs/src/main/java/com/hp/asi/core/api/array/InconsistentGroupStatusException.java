/* Stand-in for the host framework's type of this name; only the members this project uses. */
package com.hp.asi.core.api.array;

public class InconsistentGroupStatusException extends Exception {

    public InconsistentGroupStatusException() {
        super();
    }

    public InconsistentGroupStatusException(String message) {
        super(message);
    }
}

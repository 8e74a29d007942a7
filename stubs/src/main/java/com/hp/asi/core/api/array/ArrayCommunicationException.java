/* Stand-in for the host framework's type of this name; only the members this project uses. */
package com.hp.asi.core.api.array;

public class ArrayCommunicationException extends Exception {

    public ArrayCommunicationException(String message) {
        super(message);
    }

    public ArrayCommunicationException(Throwable cause) {
        super(cause);
    }
}

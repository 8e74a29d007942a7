/* Stand-in for the licensing module's type of this name; only the members this project uses. */
package com.hp.ov.lic.sm;

/** Receives error details from initialisation; this stand-in records none. */
public class Err {

    public Err() {
    }
}

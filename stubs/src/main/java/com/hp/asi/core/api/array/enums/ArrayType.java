/* Stand-in for the host framework's type of this name; only the members this project uses. */
package com.hp.asi.core.api.array.enums;

public enum ArrayType {
    MEMORY("In-Memory Storage Array"),
    OTHER("Other Storage Array");

    private final String fullName;

    ArrayType(String fullName) {
        this.fullName = fullName;
    }

    public String getFullName() {
        return fullName;
    }
}

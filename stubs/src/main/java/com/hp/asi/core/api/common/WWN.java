/* Stand-in for the host framework's type of this name; only the members this project uses. */
package com.hp.asi.core.api.common;

/**
 * A 64-bit world wide name. Its text form is sixteen lower-case hex digits in colon-separated
 * pairs, for example 50:01:43:80:00:00:00:01; parse also takes the digits without colons.
 */
public final class WWN implements Comparable<WWN> {
    private final String text;

    private WWN(String text) {
        this.text = text;
    }

    /** Returns null for null or for text that is not sixteen hex digits. */
    public static WWN parse(String value) {
        if (value == null) {
            return null;
        }
        String digits = value.trim().replace(":", "").toLowerCase();
        if (!digits.matches("[0-9a-f]{16}")) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i += 2) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(digits, i, i + 2);
        }
        return new WWN(sb.toString());
    }

    @Override
    public int compareTo(WWN other) {
        return text.compareTo(other.text);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof WWN && text.equals(((WWN) obj).text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    @Override
    public String toString() {
        return text;
    }
}

/*
 * Stand-in for the host framework's settings: they are the JVM's system properties, so
 * -Dname=value sets one.
 */
package com.hp.asi.core.impl.operational;

public final class ApplicationConfiguration {

    private ApplicationConfiguration() {
    }

    public static String getProperty(String name) {
        return System.getProperty(name);
    }

    public static String getProperty(String name, String defaultValue) {
        return System.getProperty(name, defaultValue);
    }

    public static boolean getBooleanProperty(String name, boolean defaultValue) {
        String value = System.getProperty(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}

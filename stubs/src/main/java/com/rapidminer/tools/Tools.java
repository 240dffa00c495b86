// Stand-in for RapidMiner 5: small helpers.
package com.rapidminer.tools;

public class Tools {

    private Tools() {
    }

    public static String getLineSeparator() {
        return System.lineSeparator();
    }

    /** The value as a boolean, or the default when it is null. */
    public static boolean booleanValue(String value, boolean defaultValue) {
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}

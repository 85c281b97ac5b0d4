package com.welrivan.util;

public class FormatsUtil {

    /**
     * Only digits make a number here, so a value that passes can name a file and be parsed; null
     * and the empty string do not pass.
     */
    public static boolean isNumeric(String sbValue) {
        // matches tests the whole string, so "12a" fails on its last character.
        return sbValue != null && sbValue.matches("\\d+");
    }
}

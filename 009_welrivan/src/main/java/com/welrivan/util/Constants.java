/*
 * Holds one shared constant, the version string "2", for other classes to read.
 */
package com.welrivan.util;

public class Constants {

    public static final String VERSION = "2";
}

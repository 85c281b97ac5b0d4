/*
 * Holds the application version as a shared string constant.
 */
package com.bralevo.configuracionweb.util;

public class Constants {

    public static final String VERSION_APLICACION = "1";

}

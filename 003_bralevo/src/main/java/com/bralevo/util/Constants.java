/*
 * Holds shared constant values: an application version string, three distinct int codes numbered 1
 * to 3, picture size letters, a service method name and a file name.
 */
package com.bralevo.util;

public class Constants
{
	public static final String VERSION_APLICACION = "15";
	
	public static final int TYPE_NAME_DATE = 1;
	public static final int TYPE_DATE_NAME = 2;
	public static final int TYPE_NAME = 3;

	public static final String SI = "S";
	public static final String NO = "N";
	
	public static final String ACTIVE_GROUP_CAMERAS = "1";
	
	public static final String PICTURE_SIZE_LARGE = "L";
	public static final String PICTURE_SIZE_MEDIUM = "M";
	public static final String PICTURE_SIZE_SMALL = "S";
	
	public static final String SERVICE_METHOD = "getService";
	
	public static final String NOMBRE_ARCHIVO_CONFIGWEB = "configuracionWeb.json";
}

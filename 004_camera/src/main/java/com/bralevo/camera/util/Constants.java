/*
 * Holds shared constants: a version string, three file-naming type codes and a camera-group value.
 */
package com.bralevo.camera.util;

public class Constants {
    
     public static final String VERSION_APLICACION = "2";

    /*formas de nombramaiento del archivo*/
     
     public static final int TYPE_NAME_DATE = 1;
     public static final int TYPE_DATE_NAME = 2;
     public static final int TYPE_NAME = 3;
     
      public static final String ACTIVE_GROUP_CAMERAS = "1";
}

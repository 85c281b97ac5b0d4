/*
 * Builds the signature response. doRegister asks a new EpadinkExecutor whether capture closed
 * unexpectedly, then returns its encoded sign as "image" beside the fixed file name "Firma.jpg",
 * or fails with a wrapped message.
 */
package com.bralevo.plugins.epadlink;

import com.bralevo.firma.EpadinkExecutor;

import java.io.File;

import org.json.JSONObject;

public class EpadinkController{
    public static String sbBase64Fingerprint;
    public static String sbBase64Image;
    public static String sbStatus;
    public static String sbMessage;
    public static Boolean blUnexpectedClose = false;
    public static File base = new File("");

    public synchronized JSONObject doRegister() throws Exception{
        try {
            EpadinkExecutor objEpadinkExecutor = new EpadinkExecutor();

            boolean blUnexpectedClose = objEpadinkExecutor.hasUnexpectedClose();
            String sbEncodedSign = objEpadinkExecutor.getEncodedSign();

            // This tests the local value just read from the executor, not the static field of the
            // same name.
            if(blUnexpectedClose){
                throw new Exception("La operacion no se completo");
            } else{
                JSONObject jsObjResponse = new JSONObject();
                jsObjResponse.put("nombrearchivo", "Firma.jpg");
                jsObjResponse.put("image", sbEncodedSign); // nombre de clave y valor
                return jsObjResponse;
            }
        } catch (Exception e) {
            // Every failure, including the one thrown just above, reaches the caller wrapped, e.g.
            // "Conexion Fallida ->La operacion no se completo".
            System.out.println("->>>>>ERROR->>>>" + e.getMessage());
            throw new Exception("Conexion Fallida ->" + e.getMessage());
        }
    }
}

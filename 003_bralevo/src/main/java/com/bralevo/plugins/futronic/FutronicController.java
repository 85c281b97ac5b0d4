/*
 * Runs fingerprint enrolment and verification through FutronicExecutor for a client code taken
 * from the request JSON. doRegister returns the executor's two encoded results in a JSON object.
 * doVerify returns a fixed success text when the executor's verify call returns without throwing.
 */
package com.bralevo.plugins.futronic;

import com.bralevo.huellero.FutronicExecutor;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class FutronicController {

	public static String sbBase64Fingerprint;
	public static String sbBase64Image;
	public static String sbStatus;
	public static String sbMessage;
	public static Boolean blUnexpectedClose = false;
	public static File base = new File("");

	public synchronized JSONObject doRegister(JSONObject jsObjParams) throws Exception {
		try {
			if (!jsObjParams.has("codigocliente"))
				throw new Exception("No se ha suministrado el nombre para el archivo");
			// optInt gives 0 when "codigocliente" is not numeric, so {"codigocliente":"abc"} is
			// passed on as "0".
			Integer nuCodigoCliente = jsObjParams.optInt("codigocliente");
			FutronicExecutor objExecutor = new FutronicExecutor();
			objExecutor.doRegister(String.valueOf(nuCodigoCliente));
			if (objExecutor.hasUnexpectedClose())
				throw new Exception("La operacion no se completo");
			JSONObject jsObjResponse = new JSONObject();
				jsObjResponse.put("nombrearchivo", "huella.jpg");
				// The executor's encoded list is read by position: index 0 fills "data" and index
				// 1 fills "image".
				jsObjResponse.put("data", objExecutor.getEncodedData().get(0));
				jsObjResponse.put("image", objExecutor.getEncodedData().get(1));
			return jsObjResponse;
		} catch (Exception e) {
			// Every failure in the block, including the two checks above, is rethrown with a
			// prefix and with base's absolute path appended to the message.
			throw new Exception("Conexion Fallida ->"+e.getMessage()+"->direccion->"+base.getAbsolutePath() );
		}
	}

	public synchronized String doVerify(JSONObject jsObjParams) throws Exception {
		if (!jsObjParams.has("codigocliente"))
			throw new Exception("No se ha suministrado el nombre para el archivo");
		Integer nuCodigoCliente = jsObjParams.optInt("codigocliente");
		if (!jsObjParams.has("data") || jsObjParams.optString("data").equals(""))
			throw new Exception("No se ha suministrado los datos de la huella para validar");
		String sbBase64Data = jsObjParams.optString("data");
		try {
			FutronicExecutor objExecutor = new FutronicExecutor();
			objExecutor.doVerify(String.valueOf(nuCodigoCliente),sbBase64Data);
			return "Huella validada correctamente";
		} catch (IOException objException) {
			throw new Exception("La operacion de creacion de archivo no se completo");
		} 
	}
}

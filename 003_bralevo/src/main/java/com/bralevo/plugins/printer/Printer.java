package com.bralevo.plugins.printer;

import com.bralevo.server.core.Pluginable;
import com.bralevo.server.core.annotations.Plugin;

import java.util.HashMap;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@Plugin("/bralevo/print")
public class Printer implements Pluginable {

	public final static Logger LOGGER = Logger.getLogger(Printer.class.getName());

	@Override
	public String execute(HashMap<String, Object> headers, String payload) {
		try {
					
			JSONObject jsObjPayload = new JSONObject(payload);
			if ( ! jsObjPayload.has("text") ) {
				return this.getResponse(false, "No se ha suministrado texto a imprimir");
			}
			if ( ! jsObjPayload.has("lineJump") ) {
				return this.getResponse(false, "No se ha suministrado validador de salto de linea");
			}
			// Construimos los datos para la impresion
			String sbTextToPrint = jsObjPayload.optString("text", "");
			// Si se va a realizar salto de linea
			if ( jsObjPayload.optBoolean("lineJump") ) {
				// Agregamos salto de página al final de la cadena a imprimir
				sbTextToPrint += (char) 12;
			} else {
				// Agregamos el corte de línea
				sbTextToPrint += "\n";
			}
			// Creamos la instancia del imprimidor
			com.welrivan.Printer objPrinter = new com.welrivan.Printer(sbTextToPrint);
			// Disparamos la accion de imprimir
			String sbResponse = objPrinter.doPrint();
			// Retornamos respuesta positiva
			return this.getResponse(true, sbResponse);
		// Capturamos excepciones JSON
		} catch (JSONException objException) {
			// Retornamos respuesta negativa
			return this.getResponse(false, "Error realizando la impresion, "+objException.getMessage());
		// Capturamos excepciones generales
		} catch (Exception objException) {			
			// Retornamos respuesta negativa
			return this.getResponse(false, objException.getMessage());
		}
	}

	/**
	 * The response is array-wrapped by append: {"success":[true],"message":["..."]}.
	 */
	public String getResponse(boolean blSuccess, String sbMessage) {
		try {
			JSONObject jsObjResponse = new JSONObject();
				jsObjResponse.append("success", blSuccess);
				jsObjResponse.append("message", sbMessage);
			return jsObjResponse.toString();
		} catch (JSONException objException) {
			return objException.getMessage();
		}
	}

}

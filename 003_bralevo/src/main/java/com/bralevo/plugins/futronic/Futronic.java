/*
 * Acts as the plugin at "/bralevo/futronic". It parses the request body as JSON, requires an
 * "action" field and hands the whole object to a new FutronicController: "V" goes to doVerify and
 * "E" goes to doRegister. Every outcome, success or failure, leaves as a JSON string from one of
 * the two getResponse overloads, picked by whether the controller returned text or a JSON object.
 */
package com.bralevo.plugins.futronic;

import com.bralevo.server.core.Pluginable;
import com.bralevo.server.core.annotations.Plugin;

import java.util.HashMap;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@Plugin("/bralevo/futronic")
public class Futronic implements Pluginable {

	public final static Logger LOGGER = Logger.getLogger(Futronic.class.getName());

	@Override
	public String execute(HashMap<String, Object> hmHeaders, String sbPayload) {

		if (sbPayload == null || sbPayload.equals("")) {
			return this.getResponse(false, "No se han suministrado argumentos");
		}
		JSONObject jsObjPayload;
		try {
			jsObjPayload = new JSONObject(sbPayload);
		} catch (JSONException objException) {
			return this.getResponse(false, "Formato invalido en los argumentos");
		}
		if (!jsObjPayload.has("action")) {
			return this.getResponse(false, "No se ha suministrado argumento de accion");
		}
		// optString turns any value type into text, so a numeric action such as 5 becomes "5" and
		// falls to the default branch.
		String sbSelectedAction = jsObjPayload.optString("action");
		try {
			switch (sbSelectedAction) {
				case "V":
					return this.getResponse(true, new FutronicController().doVerify(jsObjPayload));
				case "E":
					return this.getResponse(true, new FutronicController().doRegister(jsObjPayload));
				default:
					return this.getResponse(false, "No se ha indicado una accion valida");
			}
		} catch (Exception objException) {
			return this.getResponse(false, objException.getMessage());
		}
	}

	public String getResponse(boolean blSuccess, String sbMessage) {
		try {
			JSONObject jsObjResponse = new JSONObject();
				// append stores each value inside a JSON array, so a reply looks like
				// {"success":[true],"message":["Huella validada correctamente"]} rather than
				// holding bare values.
				jsObjResponse.append("success", blSuccess);
				jsObjResponse.append("message", sbMessage);
			return jsObjResponse.toString();
		} catch (JSONException objException) {
			return objException.getMessage();
		}
	}

	public String getResponse(boolean blSuccess, JSONObject jsObjMessage) {
		try {
			JSONObject jsObjResponse = new JSONObject();
				jsObjResponse.append("success", blSuccess);
				jsObjResponse.append("message", jsObjMessage);
			return jsObjResponse.toString();
		} catch (JSONException objException) {
			return objException.getMessage();
		}
	}

}

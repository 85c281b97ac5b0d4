package com.bralevo.plugins.fingerprint;

import com.bralevo.server.core.Pluginable;
import com.bralevo.server.core.annotations.Plugin;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Genera la captura y la validacion de una huella
 * Si se desea realizar la captura debe enviar la accion R
 * Si se desea realizar la validacion debe enviar V
 *
 * @context /bralevo/fingerprint
 * @return <code>{
 * "success" : {@link Boolean} <i>Estado del registro, verdadero o falso</i>,
 * "message" : {@link Object} <i>Informacion recibida del lector de huellas</i>
 * }</code>
 * @return <code>{
 * "success" : {@link Boolean} <i>Estado de la verificacion, verdadero o falso</i>,
 * "message" : {@link String} <i>Informacion resultado de la verificacion</i>
 * }</code>
 */

@Plugin("/bralevo/fingerprint")
public class Fingerprint implements Pluginable {
    /**
     * Checks are in order: empty payload, invalid JSON, missing action, unknown action; each gets
     * its own message with success false.
     */
    @Override
    public String execute(HashMap<String,Object> hmHeaders, String sbPayload){
        // Both a null and an empty payload fall to the final else branch.
        if(sbPayload != null && !sbPayload.equals("")){
            JSONObject jsObjPayload;
            try {
                jsObjPayload = new JSONObject(sbPayload);
            } catch(JSONException objException){
                return this.getResponse(false, "Formato invalido en los argumentos");
            }

            if(jsObjPayload.has("action")){
                // Actions are case sensitive: only an exact "R" registers and only an exact "V"
                // verifies.
                String sbSelectedAction = jsObjPayload.optString("action");
                try {
                    if (sbSelectedAction.equals("R")) {
                        // A new controller per call means the static result fields are shared
                        // between concurrent requests without mutual exclusion.
                        return this.getResponse(true, new FingerprintController().doRegister(jsObjPayload));
                    } else if (sbSelectedAction.equals("V")) {
                        return this.getResponse(true, new FingerprintController().doVerify(jsObjPayload));
                    } else {
                        return this.getResponse(false, "No se ha indicado una accion valida");
                    }
                } catch (Exception objException) {
                    // Controller validation errors and failed verifications all come back as
                    // success false with the exception message.
                    return this.getResponse(false, objException.getMessage());
                }
            } else{
                return this.getResponse(false, "No se ha suministrado argumento de accion");
            }
        } else{
            return this.getResponse(false, "No se han suministrado argumentos");
        }
    }

    /**
     * Genera el objeto JSON de respuesta
     * @param blSuccess Almacena el estado de la ejecucion del metodo
     * @param sbMessage Almacena el mensaje que el metodo quiere enviar
     * @return <code>{
     * "success": [@link Boolean] <i>Estado del metodo del plugin</i>,
     * "message": [@link String] <i>Mensaje del metodo del plugin</i>
     * }</code>
     */
    public String getResponse(boolean blSuccess, String sbMessage){
        try {
            JSONObject jsObjResponse = new JSONObject();
            // Values are wrapped in arrays by append, so "success" arrives as [true] or [false].
            jsObjResponse.append("success", blSuccess);
            jsObjResponse.append("message", sbMessage);
            return jsObjResponse.toString();
        } catch (JSONException objException) {
            return objException.getMessage();
        }
    }

    /**
     * Genera el objeto JSON de respuesta
     * @param blSuccess Almacena el estado de la ejecucion del metodo
     * @param jsObjMessage Almacena el mensaje que el metodo quiere enviar
     * @return <code>{
     * "success": [@link Boolean] <i>Estado del metodo del plugin</i>,
     * "message": [@link JSONObject] <i>Mensaje del metodo del plugin</i>
     * }</code>
     */
    public String getResponse(boolean blSuccess, JSONObject jsObjMessage){
        try {
            JSONObject jsObjResponse = new JSONObject();
            // A JSONObject result is wrapped in an array in the same way.
            jsObjResponse.append("success", blSuccess);
            jsObjResponse.append("message", jsObjMessage);
            return jsObjResponse.toString();
        } catch (JSONException objException) {
            return objException.getMessage();
        }
    }
}

package com.bralevo.plugins.epadlink;

import com.bralevo.server.core.Pluginable;
import com.bralevo.server.core.annotations.Plugin;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@Plugin("/bralevo/epadlink")
public class Epadlink implements Pluginable{

    /**
     * Each request creates a new controller, so the synchronized doRegister does not serialize
     * concurrent requests.
     */
    @Override
    public String execute(HashMap<String, Object>hmHeaders, String sbPayload){
        try {
            // On success the signature object becomes "message", wrapped in an array by the
            // append-based getResponse.
            return this.getResponse(true, new EpadinkController().doRegister());
        } catch (Exception objException) {
            System.out.println("Write Name ->>"+ objException.getMessage());
                // Any failure is returned as success false with the exception text.
                return this.getResponse(false, objException.getMessage());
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
            // append wraps each value in a one-element array, unlike LoadConfig, which uses put.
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
            jsObjResponse.append("success", blSuccess);
            // The object is likewise wrapped, so clients read message[0].image.
            jsObjResponse.append("message", jsObjMessage);
            return jsObjResponse.toString();
        } catch (JSONException objException) {
            return objException.getMessage();
        }
    }
}

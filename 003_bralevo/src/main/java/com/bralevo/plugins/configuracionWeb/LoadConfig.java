package com.bralevo.plugins.configuracionWeb;

import com.bralevo.configuracionweb.ConfiguracionWeb;
import com.bralevo.server.core.Pluginable;
import com.bralevo.server.core.annotations.Plugin;
import com.bralevo.util.Constants;

import java.util.HashMap;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carga el archivo de configuracion de Web, para su posterior uso
 *
 * @context /bralevo/loadconfig
 * @return <code>{
 * "success" : {@link Boolean} <i>Estado de la peticion, verdadero o falso</i>,
 * "message" : {@link Object} <i>Informacion cargada del archivo de configuracion de Web</i>
 * }</code>
 */

@Plugin("/bralevo/loadconfig")
public class LoadConfig implements Pluginable {

    /**
     * Logger kept for the class; execute reports errors in the response body instead of logging
     * them.
     */
    public final static Logger LOGGER = Logger.getLogger(LoadConfig.class.getName());

    /**
     * Reads configuracionWeb.json and returns its contents as the "message" object; the headers
     * and payload are ignored.
     */
    public String execute(HashMap<String,Object> hmHeaders, String sbPayload){
        try {
            ConfiguracionWeb objConfiguracionWeb =  new ConfiguracionWeb(Constants.NOMBRE_ARCHIVO_CONFIGWEB);
            JSONObject jsObjResponse = objConfiguracionWeb.cargarConfiguracion();
            return this.getResponse(true, jsObjResponse);
        } catch (JSONException objException) {
            // JSON errors get their own prefix, while any other exception returns only its own
            // message with success false.
            return this.getResponse(false, "Error realizando la impresion, " + objException.getMessage());
        } catch (Exception objException){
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
        // Uses put, so "success" is a plain boolean here, unlike sibling plugins that use append
        // and wrap each value in an array.
        try {
            JSONObject jsObjResponse = new JSONObject();
            jsObjResponse.put("success", blSuccess);
            jsObjResponse.put("message", sbMessage);
            return jsObjResponse.toString();
        } catch (JSONException objException) {
            // If building the JSON fails, the bare exception message is returned, which is not
            // JSON.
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
        // Same put-based shape as the String overload, with the loaded configuration nested as an
        // object.
        try {
            JSONObject jsObjResponse = new JSONObject();
            jsObjResponse.put("success", blSuccess);
            jsObjResponse.put("message", jsObjMessage);
            return jsObjResponse.toString();
        } catch (JSONException objException) {
            return objException.getMessage();
        }
    }
}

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
 * Guarda en el archivo de configuracion de Web la informacion solicitada
 *
 * @context /bralevo/saveconfig
 * @return <code>{
 * "success" : {@link Boolean} <i>Estado de la peticion, verdadero o falso</i>,
 * "message" : {@link Object} <i>Informacion recibida que se almaceno en el archivo de configuracion de Web</i>
 * }</code>
 */

@Plugin("/bralevo/saveconfig")
public class SaveConfig implements Pluginable {

    public final static Logger LOGGER = Logger.getLogger(SaveConfig.class.getName());

    public String execute(HashMap<String,Object> hmHeaders, String sbPayload){
        try {
            JSONObject jsObjPayload = new JSONObject(sbPayload);
            // The configuration is written only when "licencia" is present; other keys are passed
            // through as they come.
            if(!jsObjPayload.has("licencia")) return this.getResponse(false, "No se ha suministrado la licencia");
            // The whole payload, not only the license, goes to the configuration writer.
            ConfiguracionWeb objConfiguracionWeb =  new ConfiguracionWeb(Constants.NOMBRE_ARCHIVO_CONFIGWEB, jsObjPayload);
            String sbResponse = objConfiguracionWeb.guardarConfiguracion();
            return this.getResponse(true, sbResponse);
        } catch (JSONException objException) {
            // Also catches a payload that is not valid JSON, reported under this prefix.
            return this.getResponse(false, "Error realizando la impresion " + objException.getMessage());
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
        try {
            JSONObject jsObjResponse = new JSONObject();
            // append wraps each value in a JSON array, so the client receives
            // {"success":[true],"message":["..."]}.
            jsObjResponse.append("success", blSuccess);
            jsObjResponse.append("message", sbMessage);
            return jsObjResponse.toString();
        } catch (JSONException objException) {
            return objException.getMessage();
        }
    }
}

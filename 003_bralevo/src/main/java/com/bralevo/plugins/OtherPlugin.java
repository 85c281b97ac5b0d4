package com.bralevo.plugins;

import com.bralevo.server.core.Pluginable;
import com.bralevo.server.core.annotations.Plugin;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plugin mapped to /bralevo/other; it ignores headers and payload and always answers with the
 * same fixed JSON object.
 */
@Plugin("/bralevo/other")
public class OtherPlugin implements Pluginable {
    
    public final static Logger LOGGER = Logger.getLogger(OtherPlugin.class.getName());
    
    @Override
    public String execute(HashMap<String, Object> headers, String payload) {

        JSONObject response = new JSONObject();

        try {
            response.put("success", true);
            response.put("message", "I don't nothing");
        } catch (JSONException ex) {
            // If a put fails, the error is only logged and whatever keys were already added are
            // still returned.
            LOGGER.log(Level.SEVERE, null, ex);
        }

        return response.toString();
    }
}

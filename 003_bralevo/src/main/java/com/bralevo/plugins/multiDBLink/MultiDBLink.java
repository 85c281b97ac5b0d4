/*
 * Runs a named query against a database whose connection is described in configureDB.properties.
 * The request's "action" selects a property whose value is a JSON object with "tipo", "jdbclink",
 * "usuario", "clave" and "class". "tipo" picks the driver from Constates, and the other fields
 * open a Conexion. Utilities.getServices builds the SQL from "class", "servicio" and "params". The
 * rows are turned into text by Utilities.buildTrama and returned through getResponse, and the
 * connection is closed before the reply leaves.
 */
package com.bralevo.plugins.multiDBLink;

import com.bralevo.server.core.Pluginable;
import com.bralevo.server.core.annotations.Plugin;
import com.bralevo.util.Utilities;

import java.io.FileReader;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

@Plugin("/bralevo/MultiDBLink")
public class MultiDBLink implements Pluginable{
    /**
     * Shared by every call on this instance: load adds to or overwrites entries already held, so
     * keys read in an earlier load stay available.
     */
    Properties p = new Properties();

    @Override
    public String execute(HashMap<String, Object> hmHeaders, String sbPayload) {
        if ( sbPayload == null || sbPayload.equals("") ) {
			return this.getResponse(false,"No se han suministrado argumentos");
		}
        JSONObject jsObjPayload;
		try {
			jsObjPayload = new JSONObject(sbPayload);
		} catch (JSONException objException) {
			return this.getResponse(false,"Formato invalido en los argumentos");
		}
        if ( ! jsObjPayload.has("action") ) {
			return this.getResponse(false,"No se ha suministrado argumento de accion");
		}
        String sbSelectedAction = jsObjPayload.optString("action");
        if ( ! jsObjPayload.has("servicio") ) {
			return this.getResponse(false,"No se ha suministrado argumento de servicio");
		}
        String sbServicio   = jsObjPayload.optString("servicio");
        // params is optional and defaults to an empty string before it reaches getServices.
        String sbParametros = ( jsObjPayload.has("params")    ) ? jsObjPayload.optString("params")   : "";
        // Only IOException, SQLException and JSONException are turned into a failure reply by the
        // catch below; any other exception propagates out of execute.
        try {
            // The relative path is resolved against the working directory and the file is reread
            // on every call, so edits apply to the next request; a missing file ends in the
            // IOException branch.
            try (FileReader reader = new FileReader("configureDB.properties")) {
                p.load(reader);
            }
            // For example, action "ventas" reads the property named ventas; a null here means
            // there is no such key.
            String sbConexion = p.getProperty(sbSelectedAction);
            if (sbConexion == null) {
                return this.getResponse(false,"La conexion que intenta llamar no existe");
            }
            JSONObject  joParametros= new JSONObject(sbConexion);
            // getString throws JSONException for any missing field, and the outer catch returns it
            // as a failure message.
            switch (joParametros.getString("tipo")) {
                case "oracle":
                    Conexion conexion = new Conexion(Constates.ORACLE_DRIVE, joParametros.getString("jdbclink"),joParametros.getString("usuario"),joParametros.getString("clave"));
                    try {
                        ResultSet resultado = conexion.consultar(Utilities.getServices(joParametros.getString("class"),sbServicio, sbParametros));
                        // buildTrama must run inside the try: the return value is computed before
                        // finally closes the connection, and closing it also closes the ResultSet.
                        String trama = Utilities.buildTrama(resultado);
                        return this.getResponse(true,trama);
                    } finally {
                        conexion.close();
                        System.gc();
                    }
                case "postgres":
                    Conexion conexion2 = new Conexion(Constates.POSTGRESQL_DRIVE, joParametros.getString("jdbclink"),joParametros.getString("usuario"),joParametros.getString("clave"));
                    try {
                        ResultSet resultado2 = conexion2.consultar(Utilities.getServices(joParametros.getString("class"),sbServicio, sbParametros));
                        String trama2 = Utilities.buildTrama(resultado2);
                        return this.getResponse(true,trama2);
                    } finally {
                        conexion2.close();
                        System.gc();
                    }
                case "mysql":
                    Conexion conexion3 = new Conexion(Constates.MYSQL_DRIVE, joParametros.getString("jdbclink"),joParametros.getString("usuario"),joParametros.getString("clave"));
                    try {
                        ResultSet resultado3 = conexion3.consultar(Utilities.getServices(joParametros.getString("class"),sbServicio, sbParametros));
                        String trama3 = Utilities.buildTrama(resultado3);
                        return this.getResponse(true,trama3);
                    } finally {
                        conexion3.close();
                        System.gc();
                    }
                default:
                return this.getResponse(false,"La conexion que intenta llamar no existe");
            }
        }catch (IOException | SQLException | JSONException objException) {
			return this.getResponse(false,objException.getMessage());
		}
    }
    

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

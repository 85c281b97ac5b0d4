/*
 * Holds a file path and a JSON configuration and passes them to Utilities to save or load. Saving
 * uses both fields, so it needs the two-argument constructor or both values set. Loading uses only
 * the path.
 */
package com.bralevo.configuracionweb;

import com.bralevo.configuracionweb.util.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfiguracionWeb {
	
	private String sbRutaArchivo;
	private JSONObject jsonConfiguracion;
	
	
	public ConfiguracionWeb(String sbRutaArchivo, JSONObject jsonConfiguracion) {
		this.sbRutaArchivo = sbRutaArchivo;
		this.jsonConfiguracion = jsonConfiguracion;
	}
	
	
	public ConfiguracionWeb(String sbRutaArchivo) {
        this.sbRutaArchivo = sbRutaArchivo;
    }
	
	public ConfiguracionWeb(JSONObject jsonConfiguracion) {
        this.jsonConfiguracion = jsonConfiguracion;
    }
	
	public String guardarConfiguracion() throws Exception
	{
		try {
			Utilities.guardarConfiguracion(jsonConfiguracion, sbRutaArchivo);
			return "Archivo guardado con exito";
		} catch (Exception ex) {
			// Only the message is kept, so callers see a plain Exception without the original type
			// or stack trace.
			throw new Exception(ex.getMessage());
		}

	}
	
	/**
	 * Gives back an empty JSONObject when the file can't be read or parsed, because Utilities
	 * turns those errors into an empty result.
	 */
	public JSONObject cargarConfiguracion () throws Exception
	{
		try {
			return  Utilities.cargarConfiguracion(sbRutaArchivo);
		} catch (JSONException ex) {
			throw new Exception(ex.getMessage());
		}
	}

}

/*
 * Writes a JSONObject to disk as indented text and reads it back. Saving checks the name, write
 * permission and parent folders before writing. Every failure is rethrown as a plain Exception
 * carrying only a message. Loading returns an empty object on any error, so a missing file looks
 * like an empty configuration.
 */
package com.bralevo.configuracionweb.util;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Utilities {

    public static void guardarConfiguracion(JSONObject jsonConfiguracion, String sbNombreArchivo) throws  Exception {
        try {
            if (sbNombreArchivo == null || sbNombreArchivo.isEmpty()) {
                throw new Exception("El nombre del archivo no puede ser nulo o vacío");
            }

            // Crear el objeto archivo y verificar permisos de escritura
            File archivo = new File(sbNombreArchivo);
            
            // Only an existing file is checked here. A new file's writability shows up when
            // FileWriter opens it.
            if (archivo.exists() && !archivo.canWrite()) {
                throw new Exception("No se tiene permiso de escritura en el archivo: " + archivo.getAbsolutePath());
            }

            // Crear directorios padres si no existen
            File directorioPadre = archivo.getParentFile();
            // getParentFile is null for a bare name such as "config.json", which is then written
            // in the working directory.
            if (directorioPadre != null && !directorioPadre.exists()) {
                if (!directorioPadre.mkdirs()) {
                    throw new Exception("No se pudo crear el directorio: " + directorioPadre.getAbsolutePath());
                }
            }

            // FileWriter replaces any existing content, and try-with-resources closes it even when
            // writing fails.
            try (FileWriter fileWriter = new FileWriter(archivo)) {
                // toString(4) indents each nesting level by four spaces.
                fileWriter.write(jsonConfiguracion.toString(4));
            } catch (IOException e) {
                throw new Exception("Error al escribir el archivo: " + e.getMessage());
            } catch (JSONException e) {
                throw new Exception("Error con el formato JSON: " + e.getMessage());
            }
        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }

    }

    public static JSONObject cargarConfiguracion(String sbNombreArchivo) throws JSONException, Exception {
        
        try {
            File archivo = new File(sbNombreArchivo);
            JSONObject jsonObjectConfig = new JSONObject();
            try (FileReader fileReader = new FileReader(archivo)) {
                JSONTokener tokener = new JSONTokener(fileReader);
                // The tokener must find a JSON object at the top level. A file holding an array or
                // bare value raises JSONException.
                jsonObjectConfig = new JSONObject(tokener);
            } catch (IOException ex) {
                throw new Exception("Error al leer el archivo: " + ex.getMessage());
            } catch (JSONException ex) {
                throw new Exception("Error al parsear el JSON: " + ex.getMessage());
            }
            return jsonObjectConfig;
        } catch (Exception ex) {
            // Ante cualquier error se devuelve una configuración vacía
            return new JSONObject();
        }
    }

}

/*
 * Saves a JSONObject to a file as indented JSON text and loads a file back into a JSONObject, as
 * two static helpers. Saving checks the name and write permission and creates missing parent
 * directories before writing. Loading checks that the file exists, is readable and is not empty
 * before parsing it. Both methods turn every failure into a plain Exception that carries a Spanish
 * message.
 */
package com.bralevo.configuracionweb.util;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Utilities
{
    public static void guardarConfiguracion(JSONObject jsonConfiguracion, String sbNombreArchivo) throws Exception
    {
        try
        {
            
            if ((sbNombreArchivo == null) || (sbNombreArchivo.isEmpty())) {
                throw new Exception("El nombre del archivo no puede ser nulo o vacío");
            }
            

            File archivo = new File(sbNombreArchivo);
            // A file that does not exist yet passes this check; only an existing file without
            // write permission is rejected.
            if ((archivo.exists()) && (!archivo.canWrite())) {
                throw new Exception("No se tiene permiso de escritura en el archivo: " + archivo.getAbsolutePath());
            }
            

            // getParentFile returns null for a bare name such as "config.json", so the file goes
            // in the working directory and no directory is created.
            File directorioPadre = archivo.getParentFile();
            if ((directorioPadre != null) && (!directorioPadre.exists()) && 
                (!directorioPadre.mkdirs())) {
                throw new Exception("No se pudo crear el directorio: " + directorioPadre.getAbsolutePath());
            }
            

            try (FileWriter writer = new FileWriter(archivo))
            {
                // FileWriter truncates an existing file before writing, so a failure partway
                // leaves the file incomplete.
                // toString(4) pretty-prints with four spaces of indentation per level, so the
                // saved file is human-readable.
                writer.write(jsonConfiguracion.toString(4));
            } 
            catch (IOException e) {
                throw new Exception("Error al escribir el archivo: " + e.getMessage());
            } catch (JSONException e) {
                throw new Exception("Error con el formato JSON: " + e.getMessage());
            }
            
        }
        catch (Exception ex)
        {

            // This catch also receives the exceptions thrown above and rethrows each one as a new
            // Exception holding only its message, so callers lose the original cause and stack
            // trace.
            throw new Exception(ex.getMessage());
            
        } 
      
    }
    

    public static JSONObject cargarConfiguracion(String sbNombreArchivo)throws JSONException,Exception
    {
        try
        {
            

            // A null name makes the File constructor throw NullPointerException, which the outer
            // catch rewraps with its message.
            File archivo = new File(sbNombreArchivo);
            
            if (!archivo.exists()) {
                throw new Exception("Error: El archivo no existe."); }
            if (!archivo.canRead()) {
                throw new Exception("Error: No se puede leer el archivo.");
            }
            if (archivo.length() == 0L)
            {
              throw new Exception("Error: El archivo está vacío.");
            }
            
            else
            {
                try (FileReader reader = new FileReader(archivo))
                {
                    // The tokener must find an object starting with '{', so a file whose top-level
                    // value is an array fails with JSONException.
                    JSONTokener tokener = new JSONTokener(reader);
                    // The result is returned from inside the try, so the reader is closed after
                    // parsing.
                    return new JSONObject(tokener);
                }  
                catch (IOException ex) {
                    throw new Exception("Error al leer el archivo: " + ex.getMessage());
                } catch (JSONException ex) {
                    throw new Exception("Error al parsear el JSON: " + ex.getMessage());
                }  
            }
        }
        catch (Exception ex)
        {
        	 // Every failure gets this prefix on top of any inner message, so a parse error reads
        	 // "Error al cargar el JSON: Error al parsear el JSON: ...".
        	 throw new Exception("Error al cargar el JSON: " + ex.getMessage());
            
        } 
           
        
    }
    
    }

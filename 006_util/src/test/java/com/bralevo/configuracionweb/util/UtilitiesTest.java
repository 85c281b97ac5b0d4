/*
 * Round-trips a configuration through Utilities.guardarConfiguracion and cargarConfiguracion on
 * temporary files. It also checks the exact exception messages for an empty file, a missing file,
 * an unparseable file and an empty file name.
 */
package com.bralevo.configuracionweb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

public class UtilitiesTest {

    /**
     * fail throws AssertionError, which is an Error and not an Exception, so the catch below
     * cannot swallow it. A load that succeeds still fails the test.
     */
    private static void assertLoadFails(String sbPath, String sbMessage) {
        try {
            Utilities.cargarConfiguracion(sbPath);
            fail("Se esperaba un error al cargar " + sbPath);
        } catch (Exception objException) {
            assertEquals(sbMessage, objException.getMessage());
        }
    }

    @Test
    public void savedConfigurationLoadsBack() throws Exception {
        // The sub directory does not exist yet, so loading back succeeds only if saving creates
        // the missing parent directories.
        File objFile = new File(Files.createTempDirectory("config").toFile(), "sub/configuracionWeb.json");

        Utilities.guardarConfiguracion(new JSONObject("{\"licencia\":\"ABC\"}"), objFile.getPath());

        assertEquals("ABC", Utilities.cargarConfiguracion(objFile.getPath()).getString("licencia"));
    }

    @Test
    public void loadReportsMissingEmptyOrInvalidFile() throws Exception {
        // One path is reused in order: createTempFile leaves it empty, delete then makes it
        // missing, and writeString then gives it text that is not JSON.
        File objFile = File.createTempFile("config", ".json");
        assertLoadFails(objFile.getPath(), "Error al cargar el JSON: Error: El archivo está vacío.");

        objFile.delete();
        assertLoadFails(objFile.getPath(), "Error al cargar el JSON: Error: El archivo no existe.");

        Files.writeString(objFile.toPath(), "licencia");
        assertLoadFails(objFile.getPath(),
                "Error al cargar el JSON: Error al parsear el JSON: A JSONObject text must begin with '{' at 1 [character 2 line 1]");
    }

    @Test
    public void saveRefusesAnEmptyFileName() {
        try {
            Utilities.guardarConfiguracion(new JSONObject(), "");
            fail("Se esperaba un error al guardar sin nombre");
        } catch (Exception objException) {
            assertEquals("El nombre del archivo no puede ser nulo o vacío", objException.getMessage());
        }
    }
}

package com.bralevo.plugins.epadlink;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Runs the stand-in firma.exe, laid beside 007_firma's classes as the host lays it.
 */
public class EpadlinkTest {

    private static final Path SIGNATURE = Paths.get(System.getenv("SIGNATURE_IMAGE"));

    @Test
    public void epadlinkAnswersTheSignatureImage() throws Exception {
        Files.copy(EpadlinkTest.class.getResourceAsStream("/finger2.png"), SIGNATURE, StandardCopyOption.REPLACE_EXISTING);

        JSONObject jsObjAnswer = new JSONObject(new Epadlink().execute(null, ""));

        JSONObject jsObjMessage = jsObjAnswer.getJSONArray("message").getJSONObject(0);
        assertEquals("Firma.jpg", jsObjMessage.getString("nombrearchivo"));
        assertEquals(Base64.getEncoder().encodeToString(Files.readAllBytes(SIGNATURE)), jsObjMessage.getString("image"));
    }

    @Test
    public void epadlinkWithoutSignatureAnswersConnectionFailed() throws Exception {
        Files.deleteIfExists(SIGNATURE);
        // A firma.jpg left by an earlier run would be read as this run's signature.
        Files.deleteIfExists(Paths.get(System.getProperty("java.io.tmpdir"), "tmp", "firma.jpg"));

        JSONObject jsObjAnswer = new JSONObject(new Epadlink().execute(null, ""));

        assertEquals(false, jsObjAnswer.getJSONArray("success").get(0));
        assertEquals("Conexion Fallida ->La operacion no se completo", jsObjAnswer.getJSONArray("message").get(0));
    }
}

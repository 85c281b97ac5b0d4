/*
 * Runs the Epadlink plugin, which starts firma.exe and answers the signature image it yields. A
 * further test loads EpadinkExecutor from a copy of the tool's folder whose name holds a space.
 * The image the tool yields is the file at SIGNATURE_IMAGE, so each test writes or deletes it
 * first.
 */
package com.bralevo.plugins.epadlink;

import static org.junit.Assert.assertEquals;

import com.bralevo.firma.EpadinkExecutor;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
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

    /**
     * The path is read from the environment when the class loads, and a missing variable makes
     * Paths.get throw during class initialisation.
     */
    private static final Path SIGNATURE = Paths.get(System.getenv("SIGNATURE_IMAGE"));

    @Test
    public void epadlinkAnswersTheSignatureImage() throws Exception {
        Files.copy(EpadlinkTest.class.getResourceAsStream("/finger2.png"), SIGNATURE, StandardCopyOption.REPLACE_EXISTING);

        // The answer's message array holds one object with the file name and the Base64 image,
        // which must equal the bytes placed at SIGNATURE.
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

        // Both success and message are arrays whose first element carries the result.
        assertEquals(false, jsObjAnswer.getJSONArray("success").get(0));
        assertEquals("Conexion Fallida ->La operacion no se completo", jsObjAnswer.getJSONArray("message").get(0));
    }

    @Test
    public void signatureToolInAFolderWithSpacesRuns() throws Exception {
        Files.copy(EpadlinkTest.class.getResourceAsStream("/finger2.png"), SIGNATURE, StandardCopyOption.REPLACE_EXISTING);
        File objHost = new File(System.getProperty("basedir"), "target/host");
        File objFolder = new File(objHost, "firma con espacio");
        // cp -rT copies the contents of the firma folder into the new folder, which sits beside it
        // in target/host.
        new ProcessBuilder("cp", "-rT", new File(objHost, "firma").getPath(), objFolder.getPath()).start().waitFor();

        // With the platform loader as parent, EpadinkExecutor loads fresh from the copied folder
        // rather than from the test classpath. That is why hasUnexpectedClose is called by
        // reflection.
        try (URLClassLoader objLoader = new URLClassLoader(new URL[] {objFolder.toURI().toURL()}, ClassLoader.getPlatformClassLoader())) {
            Object objExecutor = objLoader.loadClass(EpadinkExecutor.class.getName()).getConstructor().newInstance();
            assertEquals(false, objExecutor.getClass().getMethod("hasUnexpectedClose").invoke(objExecutor));
        }
    }
}

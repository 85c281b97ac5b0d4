/*
 * Runs the Futronic plugin, which uses huella.exe and verificar.exe from instalacion.zip and reads
 * the finger from the image placeFinger sets. Enrolling with a codigocliente answers Base64 data
 * and a PNG image. Verifying sends that data back, and the message follows the tool's exit code.
 * The last test copies 008_huellero's classes and the zip into one folder and builds
 * FutronicExecutor twice from there.
 */
package com.bralevo.plugins.futronic;

import static com.welrivan.SwingTestSupport.placeFinger;
import static org.junit.Assert.assertEquals;

import com.bralevo.huellero.FutronicExecutor;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Runs the stand-in huella.exe and verificar.exe out of instalacion.zip, laid as the host lays it.
 */
public class FutronicTest {

    private static String message(String sbPayload) {
        // Returns the first element of the answer's message array as text.
        return new JSONObject(new Futronic().execute(null, sbPayload)).getJSONArray("message").get(0).toString();
    }

    private static JSONObject enrol() {
        // Enrols with action E and codigocliente 15; the first message object holds data and
        // image.
        JSONObject jsObjAnswer = new JSONObject(new Futronic().execute(null, "{\"action\":\"E\",\"codigocliente\":15}"));
        return jsObjAnswer.getJSONArray("message").getJSONObject(0);
    }

    @Test
    public void enrolAnswersDataAndImage() throws Exception {
        placeFinger("finger1.png");

        JSONObject jsObjMessage = enrol();

        assertEquals(false, jsObjMessage.getString("data").isEmpty());
        byte[] byteImage = Base64.getDecoder().decode(jsObjMessage.getString("image"));
        assertEquals("PNG", new String(byteImage, 1, 3));
    }

    @Test
    public void verifyAnswersByTheToolsExitCode() throws Exception {
        placeFinger("finger1.png");
        String sbData = enrol().getString("data");
        String sbVerify = "{\"action\":\"V\",\"codigocliente\":15,\"data\":\"" + sbData + "\"}";

        // One enrolled template is checked three ways. The same finger validates, another finger
        // gives a wrong-identity message, and no image file gives a failed-reading message.
        assertEquals("Huella validada correctamente", message(sbVerify));
        placeFinger("finger2.png");
        assertEquals("Identidad erronea", message(sbVerify));
        placeFinger(null);
        assertEquals("La lectura de la huella ha fallado", message(sbVerify));
    }

    @Test
    public void missingFieldsAnswerTheirMessages() {
        assertEquals("No se ha suministrado argumento de accion", message("{}"));
        assertEquals("No se ha indicado una accion valida", message("{\"action\":\"X\"}"));
        // Without codigocliente, the file-name message is answered even though data is given.
        assertEquals("No se ha suministrado el nombre para el archivo", message("{\"action\":\"V\",\"data\":\"AA==\"}"));
        assertEquals("No se ha suministrado los datos de la huella para validar", message("{\"action\":\"V\",\"codigocliente\":1}"));
    }

    @Test
    public void installationBesideAClassesFolderServesEveryConstruction() throws Exception {
        File objHost = new File(System.getProperty("basedir"), "target/host");
        File objFolder = new File(objHost, "huellero");
        new ProcessBuilder("cp", "-rT", new File(System.getProperty("basedir"), "../008_huellero/target/classes").getPath(),
                objFolder.getPath()).start().waitFor();
        Files.copy(new File(objHost, "instalacion.zip").toPath(), new File(objFolder, "instalacion.zip").toPath(),
                StandardCopyOption.REPLACE_EXISTING);

        // With the platform loader as parent, the class loads from the folder and not from the
        // test classpath.
        try (URLClassLoader objLoader = new URLClassLoader(new URL[] {objFolder.toURI().toURL()}, ClassLoader.getPlatformClassLoader())) {
            Constructor<?> objExecutor = objLoader.loadClass(FutronicExecutor.class.getName()).getConstructor();
            objExecutor.newInstance();
            // A second construction in the same folder must also succeed after the first.
            objExecutor.newInstance();
        }
    }
}

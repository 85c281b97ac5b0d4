/*
 * Drives the Fingerprint plugin through JSON payloads. Each request runs execute on a pool thread,
 * which opens a RegisterView or VerificationView, while the test presses its buttons and waits up
 * to ten seconds for the answer. Answers carry success and message as arrays read at index 0.
 * Registration answers the DNI, a Base64 template and a PNG image, and verification takes that
 * template back as data, so it can be checked against the same or another finger image.
 */
package com.bralevo.plugins.fingerprint;

import static com.welrivan.SwingTestSupport.click;
import static com.welrivan.SwingTestSupport.closeAll;
import static com.welrivan.SwingTestSupport.placeFinger;
import static com.welrivan.SwingTestSupport.waitFrame;
import static org.junit.Assert.assertEquals;

import com.welrivan.view.RegisterView;
import com.welrivan.view.VerificationView;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class FingerprintTest {

    @After
    public void closeWindows() throws Exception {
        closeAll();
    }

    private static CompletableFuture<JSONObject> request(String sbPayload) {
        // execute blocks while its window is open, so it runs off the test thread.
        return CompletableFuture.supplyAsync(() -> new JSONObject(new Fingerprint().execute(null, sbPayload)));
    }

    private static String message(JSONObject jsObjAnswer) {
        return jsObjAnswer.getJSONArray("message").get(0).toString();
    }

    private static JSONObject register(String sbDni) throws Exception {
        // Quality and DNI come in the payload, so the view needs no typing and the test only
        // captures and confirms.
        CompletableFuture<JSONObject> objAnswer = request("{\"action\":\"R\",\"quality\":60,\"dni\":\"" + sbDni + "\"}");
        RegisterView objView = waitFrame(RegisterView.class);
        click(objView, "btnInitDevice");
        click(objView, "btnConfirmDni");
        return objAnswer.get(10, TimeUnit.SECONDS);
    }

    private static JSONObject verify(String sbData) throws Exception {
        // Security 5 and DNI 321 are fixed; the template comes from an earlier register answer.
        CompletableFuture<JSONObject> objAnswer = request(
                "{\"action\":\"V\",\"quality\":60,\"dni\":\"321\",\"security\":5,\"data\":\"" + sbData + "\"}");
        click(waitFrame(VerificationView.class), "btnInitDevice");
        return objAnswer.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void registerAnswersDniTemplateAndImage() throws Exception {
        placeFinger("finger1.png");

        JSONObject jsObjAnswer = register("321");

        JSONObject jsObjMessage = jsObjAnswer.getJSONArray("message").getJSONObject(0);
        assertEquals(true, jsObjAnswer.getJSONArray("success").get(0));
        assertEquals("321", jsObjMessage.getString("dni"));
        // The template decodes to exactly 400 bytes.
        assertEquals(400, Base64.getDecoder().decode(jsObjMessage.getString("data")).length);
        byte[] byteImage = Base64.getDecoder().decode(jsObjMessage.getString("image"));
        // In a PNG file, bytes 1 to 3 spell "PNG" after the first signature byte, which checks the
        // format without decoding the image.
        assertEquals("PNG", new String(byteImage, 1, 3));
    }

    @Test
    public void verifyAcceptsTheSameFingerOnly() throws Exception {
        placeFinger("finger1.png");
        String sbData = register("321").getJSONArray("message").getJSONObject(0).getString("data");

        // On success the message is itself a JSON text holding msg and dni.
        assertEquals("{\"msg\":\"Identidad valida\",\"dni\":\"321\"}", message(verify(sbData)));

        placeFinger("finger2.png");
        JSONObject jsObjAnswer = verify(sbData);
        assertEquals(false, jsObjAnswer.getJSONArray("success").get(0));
        assertEquals("Identidad invalida", message(jsObjAnswer));
    }

    @Test
    public void closingTheWindowAnswersOperationNotCompleted() throws Exception {
        // A person closes the window once it has opened, not while the request thread still shows it.
        CompletableFuture<Window> objOpened = new CompletableFuture<>();
        AWTEventListener objListener = objEvent -> {
            if (objEvent.getID() == WindowEvent.WINDOW_OPENED && objEvent.getSource() instanceof RegisterView) {
                objOpened.complete((Window) objEvent.getSource());
            }
        };
        // The listener is added before the request so the opening cannot be missed.
        Toolkit.getDefaultToolkit().addAWTEventListener(objListener, AWTEvent.WINDOW_EVENT_MASK);
        CompletableFuture<JSONObject> objAnswer = request("{\"action\":\"R\",\"quality\":60,\"dni\":\"321\"}");
        Window objView = objOpened.get(10, TimeUnit.SECONDS);
        // It is removed right after, so it sees no later windows.
        Toolkit.getDefaultToolkit().removeAWTEventListener(objListener);
        // Dispatching WINDOW_CLOSING runs the view's closing handling, and the plugin answers that
        // the operation was not completed.
        objView.dispatchEvent(new WindowEvent(objView, WindowEvent.WINDOW_CLOSING));

        assertEquals("La operacion no se completo", message(objAnswer.get(10, TimeUnit.SECONDS)));
    }

    @Test
    public void missingFieldsAnswerTheirMessages() throws Exception {
        // Each row is a payload and the message it must answer. The rows cover empty input, broken
        // JSON, a missing or unknown action, and R and V payloads that each lack a required field.
        // The V row with a blank dni and no security or data shows that dni is checked before both
        // of those.
        String[][] rcCases = {
                {"", "No se han suministrado argumentos"},
                {"{action", "Formato invalido en los argumentos"},
                {"{}", "No se ha suministrado argumento de accion"},
                {"{\"action\":\"X\"}", "No se ha indicado una accion valida"},
                {"{\"action\":\"R\",\"dni\":\"1\"}", "No se ha suministrado la calidad necesaria para la captura"},
                {"{\"action\":\"R\",\"quality\":60}", "No se ha suministrado un documento"},
                {"{\"action\":\"V\",\"quality\":60,\"dni\":\"\"}", "No se ha suministrado un documento"},
                {"{\"action\":\"V\",\"quality\":60,\"dni\":\"1\",\"data\":\"AA==\"}",
                        "No se ha suministrado el nivel de seguridad necesaria para la verificaci\u00f3n"},
                {"{\"action\":\"V\",\"quality\":60,\"dni\":\"1\",\"security\":5}",
                        "No se ha suministrado los datos de la huella para validar"}};
        for (String[] rcCase : rcCases) {
            // The payload is the assertion message, so a failure names its case.
            assertEquals(rcCase[0], rcCase[1], message(request(rcCase[0]).get(10, TimeUnit.SECONDS)));
        }
    }
}

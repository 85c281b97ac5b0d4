/*
 * Drives the camera plugin's execute call against the real Camera window. Each request runs on a
 * pool thread and blocks until the window answers, while the test finds the window with waitFrame
 * and presses its menu items and buttons on the event thread. StubAgent.premain runs once before
 * the tests, and the webcam image file is a red 64 by 48 picture, so the centre of a saved picture
 * must be red.
 */
package com.bralevo.plugins.camera;

import static com.welrivan.SwingTestSupport.closeAll;
import static com.welrivan.SwingTestSupport.onEdt;
import static com.welrivan.SwingTestSupport.waitFrame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bralevo.camera.Camera;
import com.github.sarxos.webcam.Webcam;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JMenu;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.StubAgent;

/**
 * The camera plugin with the real Camera window on the stand-in webcam, whose frames are a red
 * image.
 */
public class CameraCallTest {

    /**
     * One plugin instance serves every request of a test, including requests that overlap.
     */
    private final CameraCall objPlugin = new CameraCall();

    @BeforeClass
    public static void plugStandInWebcam() throws Exception {
        StubAgent.premain(null);
        BufferedImage objRed = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D objGraphics = objRed.createGraphics();
        objGraphics.setColor(Color.RED);
        objGraphics.fillRect(0, 0, 64, 48);
        // The red picture is written once per class run to the path in WEBCAM_IMAGE.
        ImageIO.write(objRed, "png", new File(System.getenv("WEBCAM_IMAGE")));
    }

    @After
    public void closeWindows() throws Exception {
        closeAll();
    }

    private CompletableFuture<JSONObject> request(String sbPayload) {
        // supplyAsync keeps execute off the test thread, because execute does not return until its
        // window is saved or closed.
        return CompletableFuture.supplyAsync(() -> new JSONObject(objPlugin.execute(null, sbPayload)));
    }

    private static AbstractButton button(Container objParent, String sbText) {
        // A JMenu's items come from getMenuComponents, since they sit in its popup and not among
        // its components.
        for (Component objChild : objParent instanceof JMenu ? ((JMenu) objParent).getMenuComponents() : objParent.getComponents()) {
            // A button matches by tooltip or text, and JMenus themselves are skipped so that a
            // menu is never returned in place of an item.
            if (objChild instanceof AbstractButton && (sbText.equals(((AbstractButton) objChild).getToolTipText())
                    || sbText.equals(((AbstractButton) objChild).getText())) && !(objChild instanceof JMenu)) {
                return (AbstractButton) objChild;
            }
            if (objChild instanceof Container) {
                AbstractButton objFound = button((Container) objChild, sbText);
                if (objFound != null) {
                    return objFound;
                }
            }
        }
        return null;
    }

    private static Camera openCamera() throws Exception {
        Camera objCamera = waitFrame(Camera.class);
        // After the frame shows, waits up to about ten seconds for the first webcam to open, so
        // the next photo has a frame to capture.
        for (int i = 0; i < 100 && !Webcam.getWebcams().get(0).isOpen(); i++) {
            Thread.sleep(100);
        }
        return objCamera;
    }

    @Test
    public void takenPictureAnswersTheWebcamImageInTheChosenFormat() throws Exception {
        // Makes one full request per format. Each must answer success, the chosen format and 176
        // by 144 for size S, and its pixel at (80,60) must be nearly pure red, which allows for
        // JPG's lossy colours.
        for (String sbFormat : new String[] {"PNG", "JPG"}) {
            CompletableFuture<JSONObject> objAnswer = request("{\"size\":\"S\"}");
            Camera objCamera = openCamera();
            // The format is chosen in the menu bar before the photo is taken.
            onEdt(() -> button(objCamera.getJMenuBar(), sbFormat).doClick());
            onEdt(() -> button(objCamera, "Tomar foto").doClick());
            onEdt(() -> button(objCamera, "Guardar").doClick());

            JSONObject jsObjAnswer = objAnswer.get(10, TimeUnit.SECONDS);
            assertEquals(true, jsObjAnswer.getBoolean("success"));
            assertEquals(sbFormat, jsObjAnswer.getString("format"));
            assertEquals(176, jsObjAnswer.getInt("width"));
            assertEquals(144, jsObjAnswer.getInt("height"));
            byte[] byteImage = Base64.getDecoder().decode(jsObjAnswer.getString("base64"));
            Color objCenter = new Color(ImageIO.read(new ByteArrayInputStream(byteImage)).getRGB(80, 60));
            assertTrue(objCenter.toString(), objCenter.getRed() > 240 && objCenter.getGreen() < 20 && objCenter.getBlue() < 20);
        }
    }

    @Test
    public void menusRebuiltForTheSameCamerasHoldOnlyTheNewItems() throws Exception {
        CompletableFuture<JSONObject> objAnswer = request("{\"size\":\"S\"}");
        Camera objCamera = openCamera();
        Webcam objWebcam = Webcam.getWebcams().get(0);
        // Calling updateCameras twice with the same two webcams must leave two items, not four.
        onEdt(() -> objCamera.updateCameras(java.util.Arrays.asList(objWebcam, objWebcam)));
        onEdt(() -> objCamera.updateCameras(java.util.Arrays.asList(objWebcam, objWebcam)));
        JMenu objCameras = objCamera.getJMenuBar().getMenu(0);
        assertEquals(2, objCameras.getItemCount());

        // Choosing the first item reopens that webcam, and openCamera waits for it to open again
        // before the photo is taken.
        onEdt(() -> objCameras.getItem(0).doClick());
        openCamera();
        onEdt(() -> button(objCamera, "Tomar foto").doClick());
        onEdt(() -> button(objCamera, "Guardar").doClick());
        byte[] byteImage = Base64.getDecoder().decode(objAnswer.get(10, TimeUnit.SECONDS).getString("base64"));
        assertEquals(176, ImageIO.read(new ByteArrayInputStream(byteImage)).getWidth());
    }

    @Test
    public void secondRequestWaitsForTheFirstWindowAndGetsItsOwnAnswer() throws Exception {
        CompletableFuture<JSONObject> objFirst = request("{\"size\":\"S\"}");
        Camera objCamera = openCamera();
        // The second request starts while the first window is still open.
        CompletableFuture<JSONObject> objSecond = request("{\"size\":\"L\"}");
        // The 500 ms pause gives the second request time to act before the first window is saved,
        // so it must still be waiting.
        Thread.sleep(500);
        onEdt(() -> button(objCamera, "Tomar foto").doClick());
        onEdt(() -> button(objCamera, "Guardar").doClick());
        JSONObject jsObjFirst = objFirst.get(10, TimeUnit.SECONDS);
        assertEquals(176, jsObjFirst.getInt("width"));
        assertEquals(true, jsObjFirst.getBoolean("success"));

        // The second request's window opens only after the first answer. Closing it gives the
        // user-closed message with size L, 640 wide.
        Camera objSecondCamera = openCamera();
        objSecondCamera.dispatchEvent(new WindowEvent(objSecondCamera, WindowEvent.WINDOW_CLOSING));
        JSONObject jsObjSecond = objSecond.get(10, TimeUnit.SECONDS);
        assertEquals("El usuario ha cerrado la ventana", jsObjSecond.getString("message"));
        assertEquals(640, jsObjSecond.getInt("width"));
    }

    @Test
    public void closeRequestAndClosedWindowAnswerTheirMessages() throws Exception {
        CompletableFuture<JSONObject> objAnswer = request("{}");
        openCamera();
        // A request with close set to S shuts the open window, and the waiting request gets the
        // component-closed message.
        request("{\"close\":\"S\"}").get(10, TimeUnit.SECONDS);
        assertEquals("Se ha cerrado el componente", objAnswer.get(10, TimeUnit.SECONDS).getString("message"));

        objAnswer = request("{}");
        Camera objCamera = openCamera();
        // Sending WINDOW_CLOSING as a window manager would gives the user-closed message instead.
        objCamera.dispatchEvent(new WindowEvent(objCamera, WindowEvent.WINDOW_CLOSING));
        assertEquals("El usuario ha cerrado la ventana", objAnswer.get(10, TimeUnit.SECONDS).getString("message"));
    }
}

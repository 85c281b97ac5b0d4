/*
 * Holds helpers shared by the Swing tests of both programs. placeFinger sets the image the reader
 * captures, at the path in the FINGERPRINT_IMAGE environment variable. onEdt runs work on the
 * event thread and waits for it. find, click and shows search a window's component tree by name or
 * by label text.
 */
package com.welrivan;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Finds and presses the windows' components by name, and lays the finger on the stand-in reader:
 * the image file named by FINGERPRINT_IMAGE.
 */
public class SwingTestSupport {

    public static void placeFinger(String sbResource) throws IOException {
        File objSensor = new File(System.getenv("FINGERPRINT_IMAGE"));
        // A null resource deletes the file, so the next capture finds no finger.
        if (sbResource == null) {
            Files.deleteIfExists(objSensor.toPath());
            return;
        }
        try (InputStream objInput = SwingTestSupport.class.getResourceAsStream("/" + sbResource)) {
            // Any earlier image is replaced by the classpath resource.
            Files.copy(objInput, objSensor.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public static void onEdt(Runnable objAction) throws Exception {
        // invokeAndWait blocks until the action is done, so a test sees UI changes in order;
        // calling it from the event thread itself throws.
        SwingUtilities.invokeAndWait(objAction);
    }

    public static <T extends Frame> T waitFrame(Class<T> objType) throws InterruptedException {
        // Polls every 100 ms for up to 100 rounds, about ten seconds, and returns the first
        // showing frame of the class; if none shows, an AssertionError names the class.
        for (int i = 0; i < 100; i++) {
            for (Frame objFrame : Frame.getFrames()) {
                if (objType.isInstance(objFrame) && objFrame.isShowing()) {
                    return objType.cast(objFrame);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("No se abrio la ventana " + objType.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    public static <T extends Component> T find(Container objParent, String sbName) {
        // Searches depth first, and the first match in component order wins. Null means no such
        // name, which makes click throw a NullPointerException when it binds doClick.
        for (Component objChild : objParent.getComponents()) {
            if (sbName.equals(objChild.getName())) {
                return (T) objChild;
            }
            if (objChild instanceof Container) {
                Component objFound = find((Container) objChild, sbName);
                if (objFound != null) {
                    return (T) objFound;
                }
            }
        }
        return null;
    }

    public static void click(Container objParent, String sbName) throws Exception {
        AbstractButton objButton = find(objParent, sbName);
        onEdt(objButton::doClick);
    }

    public static boolean shows(Container objParent, String sbText) {
        for (Component objChild : objParent.getComponents()) {
            // Only exact JLabel text counts, searched through nested containers as well.
            if (objChild instanceof JLabel && sbText.equals(((JLabel) objChild).getText())
                    || objChild instanceof Container && shows((Container) objChild, sbText)) {
                return true;
            }
        }
        return false;
    }

    public static void closeAll() throws Exception {
        onEdt(() -> {
            // Disposes every frame the JVM still knows, including hidden ones.
            for (Frame objFrame : Frame.getFrames()) {
                objFrame.dispose();
            }
        });
    }
}

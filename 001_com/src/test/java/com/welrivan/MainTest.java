/*
 * Drives the fingerprint program end to end through Main.main and its Swing windows. Each test
 * lays an image on the reader with placeFinger, starts a view with command-line arguments, presses
 * buttons by component name and checks status labels and the files under data/. The helpers start,
 * type and register chain the register flow: init device, type the DNI, confirm. Tests share the
 * working directory, where data/ files and config.properties persist between tests, so tests that
 * need a file absent delete it first.
 */
package com.welrivan;

import static com.welrivan.SwingTestSupport.click;
import static com.welrivan.SwingTestSupport.closeAll;
import static com.welrivan.SwingTestSupport.find;
import static com.welrivan.SwingTestSupport.onEdt;
import static com.welrivan.SwingTestSupport.placeFinger;
import static com.welrivan.SwingTestSupport.shows;
import static com.welrivan.SwingTestSupport.waitFrame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welrivan.util.SaveUtil;
import com.welrivan.util.StringConstants;
import com.welrivan.view.RegisterView;
import com.welrivan.view.VerificationView;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class MainTest {

    /**
     * Runs after every test, pass or fail, so no frame is left showing for the next test's
     * waitFrame to pick up.
     */
    @After
    public void closeWindows() throws Exception {
        closeAll();
    }

    /**
     * Main.main builds Swing windows, so it runs on the event thread; waitFrame then polls for the
     * frame class asked for. In verifyOfUnregisteredDniOffersRegistration that class is
     * RegisterView even though the action is V.
     */
    private static <T extends java.awt.Frame> T start(Class<T> objType, String... rcArguments) throws Exception {
        onEdt(() -> Main.main(rcArguments));
        return waitFrame(objType);
    }

    /** Types as a person does: the view's keyTyped sees each key before the field takes it. */
    private static void type(RegisterView objView, String sbKeys) throws Exception {
        JTextField txtDni = find(objView, "txtDni");
        onEdt(() -> {
            for (char chKey : sbKeys.toCharArray()) {
                // Each character becomes a KEY_TYPED event with no key code, so the view's filter
                // decides by the character alone.
                KeyEvent objEvent = new KeyEvent(txtDni, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, chKey);
                objView.keyTyped(objEvent);
                // A consumed event means the view refused the key, and only unconsumed keys are
                // inserted at the caret. For example, typing "45a67" leaves "4567" in the field.
                if (!objEvent.isConsumed()) {
                    txtDni.replaceSelection(String.valueOf(chKey));
                }
            }
        });
    }

    /** Whether this process still holds the file open. */
    private static boolean isOpen(File objFile) throws Exception {
        // Reads the Linux /proc filesystem, where each entry is a symbolic link to a file this
        // process has open, so the check needs /proc/self/fd to exist.
        try (DirectoryStream<Path> objDescriptors = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path objDescriptor : objDescriptors) {
                try {
                    // Compares with the real path so that a relative name such as data/777.data
                    // matches the absolute target of the link.
                    if (Files.readSymbolicLink(objDescriptor).equals(objFile.toPath().toRealPath())) {
                        return true;
                    }
                } catch (java.io.IOException objClosedMeanwhile) {
                    // the listing's own descriptor, closed by now
                }
            }
        }
        return false;
    }

    /**
     * Runs the whole register flow: open the register view, capture from the reader, type the DNI
     * through the key filter and confirm. The view is returned still open so callers can read its
     * labels.
     */
    private static RegisterView register(String sbDni) throws Exception {
        RegisterView objView = start(RegisterView.class, "-action=R");
        click(objView, "btnInitDevice");
        type(objView, sbDni);
        click(objView, "btnConfirmDni");
        return objView;
    }

    @Test
    public void registerSavesTemplateAndImageUnderTheTypedDni() throws Exception {
        placeFinger("finger1.png");
        // Deleting first makes the isFile checks below prove that this run wrote the files.
        new File("data/4567.data").delete();

        // The letter in "45a67" is dropped by the key filter, so both the template (.data) and the
        // captured image (.png) are written under the name 4567.
        RegisterView objView = register("45a67");

        assertTrue(shows(objView, StringConstants.MESSAGE_SUCCESSFUL.getValue()));
        assertTrue(new File("data/4567.data").isFile());
        assertTrue(new File("data/4567.png").isFile());
    }

    @Test
    public void verifyMatchesOnlyTheRegisteredFinger() throws Exception {
        placeFinger("finger1.png");
        register("777");
        // Closing the register window leaves the verification window as the only frame showing.
        closeAll();

        VerificationView objView = start(VerificationView.class, "-action=V", "-dni=777");
        click(objView, "btnInitDevice");
        assertTrue(shows(objView, StringConstants.MESSAGE_VERIFICATIONOK.getValue()));
        // After a successful verification, this process must no longer hold the template file
        // open.
        assertFalse(isOpen(new File("data/777.data")));

        // Swapping the image and pressing capture again on the same window repeats the check
        // against the same stored template, which must now fail.
        placeFinger("finger2.png");
        click(objView, "btnInitDevice");
        assertTrue(shows(objView, StringConstants.MESSAGEERROR_VERIFICATIONFAIL.getValue()));
    }

    @Test
    public void verifyOfUnregisteredDniOffersRegistration() throws Exception {
        new File("data/990011.data").delete();

        // With no template for 990011, the V action opens a RegisterView rather than a
        // VerificationView, shows the must-register message and fills in the DNI.
        RegisterView objView = start(RegisterView.class, "-action=V", "-dni=990011");

        assertTrue(shows(objView, StringConstants.MESSAGE_MUSTREGISTERDNI.getValue()));
        assertEquals("990011", ((JTextField) find(objView, "txtDni")).getText());
    }

    @Test
    public void argumentErrorsPrintTheirMessages() throws Exception {
        PrintStream objOut = System.out;
        ByteArrayOutputStream objPrinted = new ByteArrayOutputStream();
        // System.out is swapped for an autoflushing buffer so each message Main prints can be
        // compared line by line; the finally block restores it even if a call throws.
        System.setOut(new PrintStream(objPrinted, true));
        try {
            // Each call must print exactly one line, in order: no arguments, an unknown action, an
            // argument without the -action= prefix, V without a dni, a dni without its leading
            // dash, and a non-numeric dni.
            Main.main(new String[0]);
            Main.main(new String[] {"-action=X"});
            Main.main(new String[] {"R"});
            Main.main(new String[] {"-action=V"});
            Main.main(new String[] {"-action=V", "dni=12"});
            Main.main(new String[] {"-action=V", "-dni=12a"});
        } finally {
            System.setOut(objOut);
        }
        List<String> lstExpected = Arrays.asList(
                StringConstants.MESSAGEERROR_NOARGUMENTSGIVEN.getValue(),
                StringConstants.MESSAGEERROR_INVALIDACTION.getValue(),
                StringConstants.MESSAGEERROR_NOACTIONSELECTED.getValue(),
                StringConstants.MESSAGEERROR_NODNIARGUMENTGIVEN.getValue(),
                StringConstants.MESSAGEERROR_NODNIARGUMENTGIVEN.getValue(),
                StringConstants.MESSAGEERROR_INVALIDDNI.getValue());
        // trim drops the trailing line break and \R splits on any line ending, so the six lines
        // compare one to one with the expected list.
        assertEquals(lstExpected, Arrays.asList(objPrinted.toString().trim().split("\\R")));
    }

    @Test
    public void minimumQualityComesFromConfigProperties() throws Exception {
        File objConfig = new File("config.properties");
        // With config.properties deleted, starting the register view writes a default file holding
        // quality=60.
        objConfig.delete();
        placeFinger("blank.png");

        RegisterView objView = start(RegisterView.class, "-action=R");
        assertTrue(Files.readString(objConfig.toPath()).contains("quality=60"));
        click(objView, "btnInitDevice");
        // A blank image fails that minimum, so confirm stays disabled.
        assertTrue(shows(objView, StringConstants.MESSAGEERROR_BADQUALITYIMAGE.getValue()));
        assertFalse(((JButton) find(objView, "btnConfirmDni")).isEnabled());

        // Rewriting the file to quality=0 without restarting the view shows that the minimum is
        // read again at capture rather than only at start, so the same blank image now passes.
        Files.writeString(objConfig.toPath(), "quality=0\n");
        click(objView, "btnInitDevice");
        assertTrue(((JButton) find(objView, "btnConfirmDni")).isEnabled());
        objConfig.delete();
    }

    @Test
    public void captureWithoutFingerShowsTheReadersError() throws Exception {
        // A null resource deletes the reader's image file, so capture fails.
        placeFinger(null);

        RegisterView objView = start(RegisterView.class, "-action=R");
        click(objView, "btnInitDevice");

        // The label must show the failure message followed by the reader's code in brackets.
        assertTrue(shows(objView, StringConstants.MESSAGEERROR_OBTAINFINGERFAIL.getValue() + " [54]"));
        assertFalse(((JButton) find(objView, "btnConfirmDni")).isEnabled());
    }

    @Test
    public void emptyOrNonNumericDniIsRefused() throws Exception {
        placeFinger("finger1.png");
        // An empty DNI typed in the register view is refused with the no-DNI message.
        RegisterView objView = register("");
        assertTrue(shows(objView, StringConstants.MESSAGEERROR_NODNISUBMIT.getValue()));

        // A view built directly with 60, an empty string, "12a" and a callback that ignores its
        // values takes the DNI from the constructor, and the non-numeric value gets the bad-DNI
        // message instead.
        RegisterView objServerView = new RegisterView(60, "", "12a", objValues -> { });
        onEdt(() -> objServerView.setVisible(true));
        click(objServerView, "btnInitDevice");
        click(objServerView, "btnConfirmDni");
        assertTrue(shows(objServerView, StringConstants.MESSAGEERROR_BADDNI.getValue()));
    }

    @Test
    public void templateChosenInAFieldIsDecodedAndACancelledChoiceKeepsTheField() throws Exception {
        // generateDataPath makes sure data/ exists before 400 zero bytes are written there as
        // Base64.
        SaveUtil.generateDataPath();
        File objTemplate = new File("data/778.data");
        Files.writeString(objTemplate.toPath(), Base64.getEncoder().encodeToString(new byte[400]));
        JTextField objField = new JTextField(objTemplate.getPath());
        SaveUtil objSaveUtil = new SaveUtil();
        // decodeTemplate reads the path from the field and returns the decoded bytes, 400 in and
        // 400 out, and must have closed the file afterwards.
        assertEquals(400, objSaveUtil.decodeTemplate(objField).length);
        assertFalse(isOpen(objTemplate));

        // SelectedTemplate opens a modal file chooser, so it runs on the event thread through
        // invokeLater while this thread polls for about ten seconds for the dialog to show.
        CompletableFuture<Void> objChoice = CompletableFuture.runAsync(
                () -> objSaveUtil.SelectedTemplate(objField), SwingUtilities::invokeLater);
        JFileChooser objChooser = null;
        for (int i = 0; i < 100 && objChooser == null; i++) {
            Thread.sleep(100);
            for (Window objWindow : Window.getWindows()) {
                if (objWindow instanceof JDialog && objWindow.isShowing()) {
                    // JFileChooser's own dialog holds the chooser as the first component of its
                    // content pane.
                    objChooser = (JFileChooser) ((JDialog) objWindow).getContentPane().getComponent(0);
                }
            }
        }
        // Cancelling must leave the field's path unchanged; get waits for SelectedTemplate to
        // return before the field is read.
        onEdt(objChooser::cancelSelection);
        objChoice.get(10, TimeUnit.SECONDS);
        assertEquals(objTemplate.getPath(), objField.getText());
    }
}

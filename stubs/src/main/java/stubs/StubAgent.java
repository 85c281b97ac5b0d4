/*
 * Plugs the stand-ins into a program started with -javaagent:stubs.jar: the agent's jar joins the
 * class path (the stand-in fingerprint reader with it) and the stand-in webcam becomes
 * webcam-capture's driver before the program's main runs.
 */
package stubs;

import com.github.sarxos.webcam.Webcam;

public class StubAgent {
    public static void premain(String sbArguments) {
        Webcam.setDriver(new FileWebcamDriver());
    }
}

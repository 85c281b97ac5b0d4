/*
 * Stand-in webcam for a machine with no camera: a webcam-capture driver with one device whose
 * frames are the image file named by the environment variable WEBCAM_IMAGE, read at each frame and
 * scaled to the chosen resolution. Not part of any product jar.
 */
package stubs;

import com.github.sarxos.webcam.WebcamDevice;
import com.github.sarxos.webcam.WebcamDriver;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

public class FileWebcamDriver implements WebcamDriver {

    @Override
    public List<WebcamDevice> getDevices() {
        return Collections.<WebcamDevice>singletonList(new FileWebcamDevice());
    }

    @Override
    public boolean isThreadSafe() {
        return false;
    }

    static class FileWebcamDevice implements WebcamDevice {
        private static final Dimension[] RESOLUTIONS = {
                new Dimension(176, 144), new Dimension(320, 240), new Dimension(640, 480)};
        private Dimension objResolution = RESOLUTIONS[2];
        private boolean blOpen;

        @Override
        public String getName() {
            return "Camara de archivo";
        }

        @Override
        public Dimension[] getResolutions() {
            return RESOLUTIONS;
        }

        @Override
        public Dimension getResolution() {
            return objResolution;
        }

        @Override
        public void setResolution(Dimension objResolution) {
            this.objResolution = objResolution;
        }

        /**
         * One frame every 1/30 s, as a camera delivers them; RGB without alpha, so that the frame
         * encodes as JPG as well as PNG; null while there is no image to show.
         */
        @Override
        public BufferedImage getImage() {
            String sbPath = System.getenv("WEBCAM_IMAGE");
            try {
                Thread.sleep(1000 / 30);
                BufferedImage objSource = sbPath == null ? null : ImageIO.read(new File(sbPath));
                if (objSource == null) {
                    return null;
                }
                BufferedImage objFrame = new BufferedImage(objResolution.width, objResolution.height, BufferedImage.TYPE_INT_RGB);
                Graphics2D objGraphics = objFrame.createGraphics();
                objGraphics.drawImage(objSource, 0, 0, objResolution.width, objResolution.height, null);
                objGraphics.dispose();
                return objFrame;
            } catch (IOException | InterruptedException objException) {
                return null;
            }
        }

        @Override
        public void open() {
            blOpen = true;
        }

        @Override
        public void close() {
            blOpen = false;
        }

        @Override
        public void dispose() {
            blOpen = false;
        }

        @Override
        public boolean isOpen() {
            return blOpen;
        }
    }
}

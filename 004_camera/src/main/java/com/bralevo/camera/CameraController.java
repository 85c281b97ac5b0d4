/*
 * Shows a live webcam preview inside a given AWT container. Discovery events fill one static
 * camera list that every instance shares. Selecting a camera by index or name closes any previous
 * panel and device, applies a view size, and starts a new preview panel. Only the first instance
 * to call init registers for discovery and so keeps the list updated. The running flag is set when
 * a panel starts or resumes, and cleared by stop, pause or a failure while starting.
 */
package com.bralevo.camera;

import com.github.sarxos.webcam.Webcam;
import com.github.sarxos.webcam.WebcamDiscoveryEvent;
import com.github.sarxos.webcam.WebcamDiscoveryListener;
import com.github.sarxos.webcam.WebcamEvent;
import com.github.sarxos.webcam.WebcamListener;
import com.github.sarxos.webcam.WebcamPanel;
import com.github.sarxos.webcam.WebcamPicker;
import com.github.sarxos.webcam.WebcamResolution;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Esta clase se encarga de administrar la captura desde cualquier camara web
 *
 */
public class CameraController implements WebcamListener, Thread.UncaughtExceptionHandler, WebcamDiscoveryListener {

    /**
     * Static and copy-on-write, so all instances see one list and discovery callbacks can change
     * it while a listener iterates it.
     */
    private static final List<Webcam> WEBCAMS = new CopyOnWriteArrayList<>();

    private final Container panelContainer;

    /**
     * A null value means no instance has yet registered for discovery events, so init uses it as a
     * once-only guard.
     */
    private static WebcamPicker webcamPicker;

    private Webcam webcam;

    private WebcamPanel panel;

    /**
     * Size set by resize; while it is null, each camera opens at VGA, 640x480.
     */
    private Dimension dimen;

    private WebcamListChangeListener webcamListChangeListener;

    private boolean running;

    public CameraController(Container panelContainer) {
        this.panelContainer = panelContainer;
    }

    public void init() {
        // Later instances skip registration and only receive the current list once, here, not on
        // later discovery changes.
        if (webcamPicker == null) {
            Webcam.addDiscoveryListener(this);
            webcamPicker = new WebcamPicker();
        } else if (webcamListChangeListener != null) {
            webcamListChangeListener.updateCameras(WEBCAMS);
        }
    }

    private void initCamera(Webcam newWebcam) {

        System.gc();

        // Releases the previous panel, listener and device, even when that panel is still starting.
        if (webcam != null && panel != null) {
            panel.stop();
            panelContainer.remove(panel);
            webcam.removeWebcamListener(this);
            webcam.close();
        }

        webcam = newWebcam;

        if (webcam != null) {

            // Registers 1280x720 and 3264x2448 as custom sizes, so a resize to either value can be
            // applied by setViewSize.
            webcam.setCustomViewSizes(
                    new Dimension[]{WebcamResolution.HD720.getSize(), new Dimension(3264, 2448)});

            System.out.println(WebcamResolution.HD720.getSize());

            if (dimen != null) {

                webcam.setViewSize(dimen);

            } else {

                webcam.setViewSize(WebcamResolution.VGA.getSize());

            }

            webcam.addWebcamListener(this);

            System.out.println("selected " + webcam.getName());

            // Created unstarted and started on a daemon thread so the caller is not blocked;
            // failures there reach uncaughtException, which marks it not running.
            panel = new WebcamPanel(webcam, false);
            panel.setFPSDisplayed(true);

            panelContainer.add(panel, BorderLayout.CENTER);

            Thread t = new Thread() {

                @Override
                public void run() {
                    panel.start();
                }
            };

            t.setName("example-stoper");
            t.setDaemon(true);
            t.setUncaughtExceptionHandler(this);
            t.start();

            running = true;

        }

    }

    void setCustomViewSizes(Dimension[] dimension) {
        webcam.setCustomViewSizes(dimension);
    }

    /**
     * A position at or beyond the list size is ignored; a negative one reaches get and throws.
     */
    public void setSelectedCamera(int position) {

        if (WEBCAMS.size() > position) {

            System.gc();
            initCamera(WEBCAMS.get(position));
        }
    }

    /**
     * Picks the first camera whose name matches exactly; if none matches, nothing changes.
     */
    public void setSelectedCamera(String name) {

        int size = WEBCAMS.size();

        for (int i = 0; i < size; i++) {
            if (WEBCAMS.get(i).getName().equals(name)) {
                setSelectedCamera(i);
                break;
            }
        }

    }

    /**
     * For example, resize(1280, 720) stores 1280x720 and reopens the current camera at that size;
     * cameras selected later also use it.
     */
    public void resize(int width, int height) throws Exception {
        System.out.println("Redimensionando imagen a " + width + " x " + height);
        dimen = new Dimension(width, height);
        initCamera(webcam);
    }

    /**
     * Setting panel to null makes later stop, pause and resume calls do nothing, and makes
     * initCamera skip its release step, until a camera is selected again.
     */
    public void stop() {
        if (panel != null) {
            System.out.println("webcam viewer stoped");
            running = false;
            webcam.close();
            panel.stop();
            panelContainer.remove(panel);
            webcam.removeWebcamListener(this);
            panel = null;
        }
    }

    /**
     * Keeps the device open and only pauses the panel, so resume can continue it.
     */
    public void pause() {
        if (panel != null) {
            System.out.println("webcam viewer paused");
            running = false;
            panel.pause();
        }
    }

    public void resume() {
        if (panel != null) {
            System.out.println("webcam viewer resumed");
            running = true;
            panel.resume();
        }
    }

    public List<Webcam> getWebcams() {
        return WEBCAMS;
    }

    public Webcam getCurrentWebcam() {
        return webcam;
    }

    public boolean isRunning() {
        return running;
    }

    public void setWebcamListChangeListener(WebcamListChangeListener webcamListChangeListener) {
        this.webcamListChangeListener = webcamListChangeListener;
    }

    @Override
    public void webcamOpen(WebcamEvent we) {
        System.out.println("webcam open");
    }

    @Override
    public void webcamClosed(WebcamEvent we) {
        System.out.println("webcam closed");
    }

    @Override
    public void webcamDisposed(WebcamEvent we) {
        System.out.println("webcam disposed");
    }

    @Override
    public void webcamImageObtained(WebcamEvent we) {
        // do nothing
    }

    /**
     * Called for exceptions thrown on the thread that starts the panel.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        running = false;
    }

    /**
     * Adds each discovered camera and hands the listener the whole list, not just the new entry.
     */
    @Override
    public void webcamFound(WebcamDiscoveryEvent event) {

        if (WEBCAMS != null) {
            WEBCAMS.add(event.getWebcam());

            if (webcamListChangeListener != null) {
                webcamListChangeListener.updateCameras(WEBCAMS);
            }
        }
    }

    /**
     * Removes the camera and likewise passes the full remaining list to the listener.
     */
    @Override
    public void webcamGone(WebcamDiscoveryEvent event) {
        if (WEBCAMS != null) {
            WEBCAMS.remove(event.getWebcam());

            if (webcamListChangeListener != null) {
                webcamListChangeListener.updateCameras(WEBCAMS);
            }
        }
    }

    /**
     * Callback used both by init and by discovery events to pass on the current camera list.
     */
    public interface WebcamListChangeListener {

        /**
         * Este metodo es gatillado cuando el listado de camaras cambia
         *
         * @param cameras listado de camaras que acaban de cambiar
         */
        void updateCameras(List<Webcam> cameras);
    }

}

/*
 * Tracks the webcams reported by discovery and runs one WebcamPanel preview inside a container
 * that the caller passes in. The webcam list and the picker are static, so every controller shares
 * them. Only the first init registers for discovery events, and a later init instead pushes the
 * current list to its own listener. Selecting a camera and resizing both go through initCamera,
 * which tears down the old panel and starts a new one on a daemon thread. The running flag records
 * the preview state for pause, resume and picture taking.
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

import java.awt.Dimension;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraController implements WebcamListener, Thread.UncaughtExceptionHandler, WebcamDiscoveryListener
{

    /**
     * Filled by webcamFound and pruned by webcamGone; the copy-on-write list lets readers iterate
     * while discovery events change it.
     */
    private static final List<Webcam> WEBCAMS = new CopyOnWriteArrayList<>();

    private final java.awt.Container panelContainer;

    /**
     * Non-null once discovery has been started, which makes later init calls skip registration.
     */
    private static WebcamPicker webcamPicker;
    private Webcam webcam;
    private WebcamPanel panel;
    /**
     * The requested size, reapplied on every initCamera; while it is null, VGA is used.
     */
    private Dimension dimen;
    private WebcamListChangeListener webcamListChangeListener;
    private boolean running;

    public CameraController(java.awt.Container panelContainer)
    {
        this.panelContainer = panelContainer;
        
    }

    public void init()
    {
        if (webcamPicker == null)
        {
            Webcam.addDiscoveryListener(this);
            webcamPicker = new WebcamPicker();
        }
        else if (webcamListChangeListener != null)
            webcamListChangeListener.updateCameras(WEBCAMS);
    }

    /**
     * The old preview is torn down only when both a webcam and a panel exist. resize passes the
     * current webcam back in, so that webcam is closed and then reopened at the new size.
     */
    private void initCamera(Webcam newWebcam)
    {
        System.gc();

        // The previous panel, listener and webcam are released, even when the panel is still
        // starting.
        if (webcam != null && panel != null)
        {
            panel.stop();

            panelContainer.remove(panel);

            webcam.removeWebcamListener(this);
            webcam.close();
        }

        webcam = newWebcam;

        if (webcam != null)
        {
            // Registers two extra sizes, including the 3264 x 2448 value that Camera requests when
            // useMaxResolution is set.
            webcam.setCustomViewSizes(new Dimension[]{WebcamResolution.HD720.getSize(), new java.awt.Dimension(3264, 2448)});
            System.out.println(WebcamResolution.HD720.getSize());
            if (dimen != null)
            {
                webcam.setViewSize(dimen);
            }
            else
            {
                webcam.setViewSize(WebcamResolution.VGA.getSize());
            }

            webcam.addWebcamListener(this);

            System.out.println("selected " + webcam.getName());

            // Created unstarted and then started on a daemon thread, so opening the webcam neither
            // blocks the caller nor keeps the JVM alive. Failures go to uncaughtException, which
            // marks the preview as not running.
            panel = new WebcamPanel(webcam, false);

            panel.setFPSDisplayed(true);

            panelContainer.add(panel, java.awt.BorderLayout.CENTER);

            Thread t = new Thread()
            {
                @Override
                public void run()
                {
                    panel.start();
                }
            };
            t.setName("example-stoper");
            t.setDaemon(true);
            t.setUncaughtExceptionHandler(this);
            t.start();

            // Set before the start thread finishes; uncaughtException sets it back to false if
            // starting fails.
            running = true;

        }
    }

    /**
     * Requires a webcam to be selected first, since webcam is used without a null check.
     */
    void setCustomViewSizes(Dimension[] dimension)
    {
        webcam.setCustomViewSizes(dimension);
    }

    /**
     * An index at or past the list size is ignored, while a negative index makes get throw.
     */
    public void setSelectedCamera(int position)
    {
        if (WEBCAMS.size() > position)
        {
            System.gc();
            initCamera(WEBCAMS.get(position));
        }
    }

    /**
     * Selects the first webcam whose name matches exactly; when no name matches, nothing changes.
     */
    public void setSelectedCamera(String name)
    {
        int size = WEBCAMS.size();
        for (int i = 0; i < size; i++)
            if (WEBCAMS.get(i).getName().equals(name))
            {
                setSelectedCamera(i);
                break;
            }
    }

    /**
     * Stores the size and reopens the current webcam; with no webcam selected, only the size is
     * kept for the next selection.
     */
    public void resize(int width, int height) throws Exception
    {

        System.out.println("Redimensionando imagen a " + width + " x " + height);

        dimen = new Dimension(width, height);

        initCamera(webcam);
    }

    /**
     * Setting panel to null makes later stop, pause and resume calls do nothing until a camera is
     * selected again.
     */
    public void stop()
    {
        if (panel != null)
        {
            System.out.println("webcam viewer stoped");
            running = false;
            webcam.close();
            panel.stop();
            panelContainer.remove(panel);
            webcam.removeWebcamListener(this);

            panel = null;
        }
    }

    public void pause()
    {
        if (panel != null)
        {
            System.out.println("webcam viewer paused");
            running = false;
            panel.pause();
        }
    }

    public void resume()
    {
        if (panel != null)
        {
            System.out.println("webcam viewer resumed");
            running = true;
            panel.resume();
        }
    }

    /**
     * Returns the shared static list itself.
     */
    public List<Webcam> getWebcams()
    {
        return WEBCAMS;
    }

    public Webcam getCurrentWebcam()
    {
        return webcam;
    }

    public boolean isRunning()
    {
        return running;
    }

    public void setWebcamListChangeListener(WebcamListChangeListener webcamListChangeListener)
    {
        this.webcamListChangeListener = webcamListChangeListener;
    }

    public interface WebcamListChangeListener
    {
        void updateCameras(List<Webcam> webcams);
    }

    @Override
    public void webcamOpen(WebcamEvent we)
    {
        System.out.println("webcam open");
    }

    @Override
    public void webcamClosed(WebcamEvent we)
    {
        System.out.println("webcam closed");
    }

    @Override
    public void webcamDisposed(WebcamEvent we)
    {
        System.out.println("webcam disposed");
    }

    @Override
    public void webcamImageObtained(WebcamEvent we)
    {
        // do nothing
    }

    /**
     * Receives failures thrown by panel.start() on the daemon thread started in initCamera.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e)
    {
        running = false;
    }

    /**
     * After each addition, the listener receives the whole list and rebuilds its camera menu.
     */
    @Override
    public void webcamFound(WebcamDiscoveryEvent event)
    {
        if (WEBCAMS != null)
        {
            WEBCAMS.add(event.getWebcam());
            if (webcamListChangeListener != null)
                webcamListChangeListener.updateCameras(WEBCAMS);
        }
    }

    @Override
    public void webcamGone(WebcamDiscoveryEvent event)
    {
        if (WEBCAMS != null)
        {
            WEBCAMS.remove(event.getWebcam());
            if (webcamListChangeListener != null)
                webcamListChangeListener.updateCameras(WEBCAMS);
        }
    }

}

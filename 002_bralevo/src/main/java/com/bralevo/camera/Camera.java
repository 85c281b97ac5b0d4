/*
 * Shows a live webcam preview in a Swing window, lets the user freeze a frame and hands the frozen
 * frame to an OnCompleteListener as a Picture holding base64 image data, its format, width and
 * height. The Builder constructors write the static set_* fields, and the fluent setters set
 * per-window flags. The private constructor then runs initComponents to build the widgets and
 * configComponents to create the CameraController. configComponents clicks the first format item
 * and the first camera item, and the camera click builds the size menu, whose first item is
 * clicked to size and start the preview. The toolbar button switches between pausing on a frozen
 * frame and resuming, and Save delivers the frozen frame.
 */
package com.bralevo.camera;

import com.github.sarxos.webcam.Webcam;
import com.bralevo.camera.util.Constants;
import com.bralevo.camera.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

@SuppressWarnings("serial")
public class Camera extends JFrame implements CameraController.WebcamListChangeListener
{

    /**
     * Read by every handler for its flags and listener; build() guarantees onCompleteListener is
     * non-null.
     */
    private final Builder cameraBuilder;

    private CameraController cameraController;
    /**
     * Frame captured by the last "take picture" click; it is kept after a discard, and save does
     * nothing while it is null.
     */
    private BufferedImage biImage;

    /**
     * Set only by onChangeImageFormat, either from the clicked item's text ("PNG"/"JPG") or from
     * set_format, and passed both to the base64 encoder and to Picture.setFormat.
     */
    private String imageFormat;

    private ButtonGroup groupCameras;
    private ButtonGroup groupImageSize;
    /**
     * Set to true just before the programmatic size click in buildJMenuCameraSizes and cleared in
     * the finally block of onChangeImageSize.
     */
    private boolean isDefaultClickSizeChange;
    /**
     * These four are static, so every Camera shares them and every Builder constructor rewrites
     * them; onChangeImageSize also overwrites width and height.
     */
    private static int set_width = 0;
    private static int set_height = 0;
    private static String set_format = null;
    private static String set_camera_name = null;

    private JButton btnSave;
    private JButton btnTakePicture;
    private JMenuBar jMenuBarMain;
    private JMenu jMenuCameras;
    private JMenu jMenuImage;
    private JMenu jMenuImageFormat;
    private JMenu jMenuImageSize;
    private JRadioButtonMenuItem jrbImageFormatJpg;
    private JRadioButtonMenuItem jrbImageFormatPng;
    private JToolBar jtToolbar;


    /**
     * onComplete receives a saved picture, onError receives failures from taking a picture and
     * IOExceptions from saving, and onClose runs when the user asks to close the window.
     */
    public interface OnCompleteListener
    {
        void onComplete(Camera camera, Picture picture);

        void onError(Camera camera, Exception e);

        void onClose();
    }

    /**
     * The constructors default to 640 x 480, PNG and Constants.ACTIVE_GROUP_CAMERAS, which makes
     * updateCameras list every webcam instead of filtering by name.
     */
    public static class Builder
    {
        private OnCompleteListener onCompleteListener;
        private boolean destroyOnSave;
        private boolean canChangeFormat = true;
        private boolean canChangeSize = true;
        private boolean useMaxResolution = false;

        /**
         * Applied only when display() runs, replacing the DISPOSE_ON_CLOSE that initComponents
         * sets.
         */
        private int defaultCloseOperation = DISPOSE_ON_CLOSE;

        public Builder()
        {
            Camera.set_width = 640;
            Camera.set_height = 480;
            Camera.set_format = "PNG";
            Camera.set_camera_name = Constants.ACTIVE_GROUP_CAMERAS;
        }

        /**
         * Any name other than Constants.ACTIVE_GROUP_CAMERAS limits the camera menu to webcams
         * whose name equals it exactly.
         */
        public Builder(String set_camera_name)
        {
            Camera.set_width = 640;
            Camera.set_height = 480;
            Camera.set_format = "PNG";
            Camera.set_camera_name = set_camera_name;
        }

        /**
         * set_format only takes effect when canChangeFormat is false, because onChangeImageFormat
         * otherwise uses the clicked menu item's text.
         */
        public Builder(int set_width, int set_height, String set_format, String set_camera_name)
        {
            Camera.set_width = set_width;
            Camera.set_height = set_height;
            Camera.set_format = set_format;
            Camera.set_camera_name = set_camera_name;
        }

        public Builder(int set_width, int set_height)
        {
            Camera.set_width = set_width;
            Camera.set_height = set_height;
            Camera.set_format = "PNG";
            Camera.set_camera_name = Constants.ACTIVE_GROUP_CAMERAS;
        }

        public Builder(int set_width, int set_height, String set_camera_name)
        {
            Camera.set_width = set_width;
            Camera.set_height = set_height;
            Camera.set_format = "PNG";
            Camera.set_camera_name = set_camera_name;
        }

        /**
         * Instancia un {@link OnCompleteListener}
         *
         * @param onCompleteListener the value of onCompleteListener
         * @return {@link Camera.Builder}
         */
        public Builder onCompleteListener(OnCompleteListener onCompleteListener)
        {
            this.onCompleteListener = onCompleteListener;
            return this;
        }

        /**
         * Instancia un {@code boolean} para destruir el objeto {@link JFrame}
         * después de tomar una foto.
         *
         * @param destroyOnSave the value of destroyOnSave
         * @return {@link Camera.Builder}
         */
        public Builder destroyOnSave(boolean destroyOnSave)
        {
            this.destroyOnSave = destroyOnSave;
            return this;
        }

        /**
         * Instancia un {@code boolean} para poder cambiar el tipo de imagen
         * resultante.
         *
         * @param modifyFormat the value of modifyFormat
         * @return {@link Camera.Builder}
         */
        public Builder canChangeFormat(boolean modifyFormat)
        {
            this.canChangeFormat = modifyFormat;
            return this;
        }

        /**
         * Instancia un {@code boolean} para poder cambiar el tamaño de la
         * imagen resultante.
         *
         * @param modifySize the value of modifySize
         * @return {@link Camera.Builder}
         */
        public Builder canChangeSize(boolean modifySize)
        {
            this.canChangeSize = modifySize;
            return this;
        }

        /**
         * Instancia un {@code boolean} para cambiar forzar la máxima resolución
         * en la imagen.
         *
         * @param useMaxResolution the value of useMaxResolution
         * @return {@link Camera.Builder}
         */
        public Builder useMaxResolution(boolean useMaxResolution)
        {
            this.useMaxResolution = useMaxResolution;
            return this;
        }

        public Builder defaultCloseOperation(int defaultCloseOperation)
        {
            this.defaultCloseOperation = defaultCloseOperation;
            return this;
        }

        /**
         * Construye la ventana de la cámara.
         */
        public Camera build()
        {
            // Required because the windowClosing handler calls onClose without a null check.
            if (onCompleteListener == null)
                throw new IllegalArgumentException("The onCompleteListener not can be null");
            return new Camera(this);
        }

    }

    /**
     * initComponents must run before configComponents, which enables menus and clicks items that
     * the first creates.
     */
    private Camera(Builder builder)
    {
        cameraBuilder = builder;
        initComponents();
        configComponents();

        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent evt)
            {
                // Runs on the close request, before windowClosed stops the controller.
                cameraBuilder.onCompleteListener.onClose();
            }
        });
    }

    /**
     * The camera and size menus stay empty here; updateCameras and buildJMenuCameraSizes fill them
     * later.
     */
    private void initComponents()
    {

        jtToolbar = new JToolBar();
        btnSave = new JButton();
        btnTakePicture = new JButton();
        jMenuBarMain = new JMenuBar();
        jMenuCameras = new JMenu();
        jMenuImage = new JMenu();
        jMenuImageSize = new JMenu();
        jMenuImageFormat = new JMenu();
        jrbImageFormatPng = new JRadioButtonMenuItem();
        jrbImageFormatJpg = new JRadioButtonMenuItem();

        // Disposing fires windowClosed, which reaches formWindowClosed and stops the webcam.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Tomar foto");
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosed(WindowEvent evt)
            {
                formWindowClosed(evt);
            }

            @Override
            public void windowDeiconified(WindowEvent evt)
            {
                formWindowDeiconified(evt);
            }

            @Override
            public void windowIconified(WindowEvent evt)
            {
                formWindowIconified(evt);
            }
        });

        jtToolbar.setRollover(true);

        btnSave.setIcon(new ImageIcon(getClass().getResource("/img/1495654529_sign-check.png"))); // NOI18N
        btnSave.setToolTipText("Guardar");
        // Stays disabled until a frame has been frozen.
        btnSave.setEnabled(false);
        btnSave.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                btnSaveActionPerformed(evt);
            }
        });
        jtToolbar.add(btnSave);

        btnTakePicture.setIcon(new ImageIcon(getClass().getResource("/img/1495654009_camera-alt.png"))); // NOI18N
        btnTakePicture.setToolTipText("Tomar foto");
        btnTakePicture.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                btnTakePictureActionPerformed(evt);
            }
        });
        jtToolbar.add(btnTakePicture);

        getContentPane().add(jtToolbar, BorderLayout.PAGE_START);

        jMenuCameras.setText("Camaras");
        jMenuBarMain.add(jMenuCameras);

        jMenuImage.setText("Imagen");

        jMenuImageSize.setText("Tamaño");
        jMenuImage.add(jMenuImageSize);

        jMenuImageFormat.setText("Formato");

        jrbImageFormatPng.setSelected(true);
        jrbImageFormatPng.setText("PNG");
        jMenuImageFormat.add(jrbImageFormatPng);

        jrbImageFormatJpg.setText("JPG");
        jMenuImageFormat.add(jrbImageFormatJpg);

        jMenuImage.add(jMenuImageFormat);

        jMenuBarMain.add(jMenuImage);

        setJMenuBar(jMenuBarMain);

        pack();
    }

    /**
     * Acts as a toggle based on cameraController.isRunning(): while running it pauses, grabs the
     * current image and enables Save; otherwise it discards by resuming and disabling Save. Any
     * exception is passed to the listener and then shown in a dialog.
     */
    private void btnTakePictureActionPerformed(ActionEvent evt)
    {
        try
        {
            if (cameraController.isRunning())
            {
                cameraController.pause();
                // The frame is read from the webcam itself after the panel is paused.
                biImage = cameraController.getCurrentWebcam().getImage();

                btnTakePicture.setToolTipText("Descartar");
                btnTakePicture.setIcon(new ImageIcon(getClass().getResource("/img/1495654133_sign-error.png")));

                btnSave.setEnabled(true);
            }
            else
            {
                cameraController.resume();

                btnTakePicture.setToolTipText("Tomar foto");
                btnTakePicture.setIcon(new ImageIcon(getClass().getResource("/img/1495654009_camera-alt.png")));                

                btnSave.setEnabled(false);
            }
        }
        catch (Exception e)
        {
            if (cameraBuilder.onCompleteListener != null)
                cameraBuilder.onCompleteListener.onError(this, e);
            JOptionPane.showMessageDialog(null, "Problem accessing or using the Webcam!");
        }

    }

    /**
     * A real windowClosed event has a non-null evt, so only the controller is stopped, because the
     * window is already disposed.
     */
    private void formWindowClosed(WindowEvent evt)
    {
        destroy(evt == null);
    }

    /**
     * Encodes the frozen frame in the current imageFormat. The reported size comes from
     * set_width/set_height when useMaxResolution is set, and from the webcam's current view size
     * otherwise. For example, with the 640 x 480 view selected and no max resolution, the Picture
     * reports 640 x 480.
     */
    private void btnSaveActionPerformed(ActionEvent evt)
    {
        try
        {
            if (biImage != null)
            {
                Picture picture = new Picture();
                Dimension dimen = cameraController.getCurrentWebcam().getViewSize();
                String base64 = Utilities.imgToBase64String(biImage, imageFormat);
                picture.setBase64(base64);
                picture.setFormat(imageFormat);
                if (cameraBuilder.useMaxResolution)
                {
                    picture.setWidth(set_width);
                    picture.setHeight(set_height);
                }
                else
                {
                    picture.setWidth((int) dimen.getWidth());
                    picture.setHeight((int) dimen.getHeight());
                }
                if (cameraBuilder.onCompleteListener != null)
                    cameraBuilder.onCompleteListener.onComplete(this, picture);
                System.gc();

                // destroyOnSave stops the controller and disposes the window; otherwise the
                // preview restarts and the toolbar returns to its "take picture" state, as in a
                // discard.
                if (cameraBuilder.destroyOnSave)
                    destroy();
                else
                {
                    cameraController.resume();

                    btnTakePicture.setToolTipText("Tomar foto");
                    btnTakePicture.setIcon(new ImageIcon(getClass().getResource("/img/1495654009_camera-alt.png")));                
                    
                    btnSave.setEnabled(false);
                }
            }
        }
        catch (IOException ex)
        {
            Logger.getLogger(Camera.class.getName()).log(Level.SEVERE, null, ex);
            if (cameraBuilder.onCompleteListener != null)
                cameraBuilder.onCompleteListener.onError(this, ex);
        }
        catch (Exception ex)
        {
            Logger.getLogger(Camera.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void formWindowIconified(WindowEvent evt)
    {
        cameraController.pause();
    }

    private void formWindowDeiconified(WindowEvent evt)
    {
        cameraController.resume();
    }

    /**
     * Runs after initComponents and finishes setup by creating the controller, applying the
     * builder flags and making the first format and camera choices.
     */
    private void configComponents()
    {
        // Centred before any size is known; onChangeImageSize centres the window again after
        // resizing.
        setLocationRelativeTo(null);

        groupCameras = new ButtonGroup();
        groupImageSize = new ButtonGroup();

        // The frame is the container, so the preview panel is added at BorderLayout.CENTER under
        // the toolbar.
        cameraController = new CameraController(this);
        // Must come before init, which pushes the camera list only to a listener that is already
        // set.
        cameraController.setWebcamListChangeListener(this);
        cameraController.init();

        // A disabled menu blocks only the user; the programmatic clicks below still fire their
        // listeners.
        jMenuImageFormat.setEnabled(cameraBuilder.canChangeFormat);
        jMenuImageSize.setEnabled(cameraBuilder.canChangeSize);

        ButtonGroup groupImageFormat = new ButtonGroup();
        ActionListener actionImageFormat = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                onChangeImageFormat(e);
            }
        };

        // The cast relies on the format menu holding only the PNG and JPG radio items.
        int size = jMenuImageFormat.getItemCount();
        for (int i = 0; i < size; i++)
        {
            JRadioButtonMenuItem tmpRbm = (JRadioButtonMenuItem) jMenuImageFormat.getItem(i);
            tmpRbm.addActionListener(actionImageFormat);
            groupImageFormat.add(tmpRbm);
        }
        // Fires onChangeImageFormat so imageFormat is set before any save is possible.
        jrbImageFormatPng.doClick();

        // Aplicamos el efecto de click para la configuración de cámaras...
        if (groupCameras != null)
        {
            // If a camera item already exists, clicking the first one selects that webcam and
            // builds its size menu. Otherwise no preview starts, because items added later by
            // updateCameras are not clicked automatically.
            Enumeration<AbstractButton> cameras = groupCameras.getElements();
            if (cameras.hasMoreElements())
            {
                AbstractButton ab = cameras.nextElement();
                ab.doClick();
            }
        }
    }

    /**
     * Rebuilds the camera menu from the controller's full list each time it is called, first
     * removing every old item from both the button group and the menu.
     */
    @Override
    public void updateCameras(List<Webcam> webcams)
    {
        if (groupCameras.getButtonCount() > 0)
        {
            // A copy is walked, since each remove shifts the group's own list.
            Enumeration<AbstractButton> cameras = Collections.enumeration(Collections.list(groupCameras.getElements()));
            do
            {
                AbstractButton item = cameras.nextElement();
                groupCameras.remove(item);
                jMenuCameras.remove(item);
            }
            while (cameras.hasMoreElements());
        }

        ActionListener actionCameraSelect = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The item text is the webcam name, so setSelectedCamera(String) opens the first
                // webcam with that name before its sizes are listed.
                JRadioButtonMenuItem source = (JRadioButtonMenuItem) e.getSource();
                cameraController.setSelectedCamera(source.getText());
                buildJMenuCameraSizes(cameraController.getCurrentWebcam());
            }
        };

        // For example, with set_camera_name "Cam A", only webcams named exactly "Cam A" get an
        // item; with no match, the menu stays empty.
        if (set_camera_name.equals(Constants.ACTIVE_GROUP_CAMERAS))
            for (Webcam webcam : webcams)
            {
                JRadioButtonMenuItem tmpRbm = new JRadioButtonMenuItem(webcam.getName());
                tmpRbm.addActionListener(actionCameraSelect);
                groupCameras.add(tmpRbm);
                jMenuCameras.add(tmpRbm);
            }
        else
            for (Webcam webcam : webcams)
            {
                if (webcam.getName().equals(set_camera_name))
                {
                    JRadioButtonMenuItem tmpRbm = new JRadioButtonMenuItem(webcam.getName());
                    tmpRbm.addActionListener(actionCameraSelect);
                    groupCameras.add(tmpRbm);
                    jMenuCameras.add(tmpRbm);
                }
            }
    }

    /**
     * Replaces the size menu with one "W x H" item per view size of the given webcam, then clicks
     * the first item so that onChangeImageSize resizes the preview.
     */
    private void buildJMenuCameraSizes(Webcam webcam)
    {
        if (groupImageSize.getButtonCount() > 0)
        {
            Enumeration<AbstractButton> imageSizes = Collections.enumeration(Collections.list(groupImageSize.getElements()));
            do
            {
                AbstractButton item = imageSizes.nextElement();
                groupImageSize.remove(item);
                jMenuImageSize.remove(item);
            }
            while (imageSizes.hasMoreElements());
        }

        ActionListener actionImageSize = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                onChangeImageSize(e);
            }
        };

        Dimension dimens[] = webcam.getViewSizes();

        jMenuImageSize.removeAll();
        int size = dimens.length;
        for (int i = 0; i < size; i++)
        {
            Dimension dimen = dimens[i];
            JRadioButtonMenuItem tmpRbm;
            // This "%d x %d" text is what getWidthAndHeight later parses back into numbers.
            tmpRbm = new JRadioButtonMenuItem(String.format("%d x %d", (int) dimen.getWidth(), (int) dimen.getHeight()));

            tmpRbm.addActionListener(actionImageSize);
            jMenuImageSize.add(tmpRbm);
            groupImageSize.add(tmpRbm);
        }

        // If the webcam reports no view sizes, the group is empty and nextElement throws
        // NoSuchElementException.
        JRadioButtonMenuItem source = (JRadioButtonMenuItem) groupImageSize.getElements().nextElement();

        isDefaultClickSizeChange = true;
        source.doClick();
    }

    /**
     * When size changes are allowed, the clicked text sets set_width/set_height; otherwise the
     * current values are kept. The window is set to the size plus 100 px each way, so "640 x 480"
     * gives 740 x 580. The controller then reopens the webcam at that size, or at 3264 x 2448 when
     * useMaxResolution is set. Resize failures are only logged.
     */
    private void onChangeImageSize(ActionEvent e)
    {
        JRadioButtonMenuItem source = (JRadioButtonMenuItem) e.getSource();
        String text = source.getText();
        if (cameraBuilder.canChangeSize)
        {
            int[] widthHeight = getWidthAndHeight(text);
            set_width = widthHeight[0];
            set_height = widthHeight[1];
        }
        else
            System.out.println("New image size: " + set_width + " x " + set_height);

        setBounds(getX(), getY(), set_width + 100, set_height + 100);

        try
        {
            if (cameraBuilder.useMaxResolution)
                cameraController.resize(3264, 2448);
            else
                cameraController.resize(set_width, set_height);
        }
        catch (Exception ex)
        {
            Logger.getLogger(Camera.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally
        {
            isDefaultClickSizeChange = false;
        }

        setLocationRelativeTo(null);
    }

    /**
     * With format changes disabled, the clicked item is ignored and set_format is used.
     */
    private void onChangeImageFormat(ActionEvent e)
    {
        if (!cameraBuilder.canChangeFormat)
            imageFormat = set_format;
        else
        {
            JRadioButtonMenuItem source = (JRadioButtonMenuItem) e.getSource();
            imageFormat = source.getText();
        }
    }

    /**
     * Splits on "x" and trims, so "1280 x 720" gives {1280, 720}. Text without an "x" or with
     * non-numeric parts throws.
     */
    private int[] getWidthAndHeight(String text)
    {
        String[] bounds = text.split("x");
        int width = Integer.parseInt(bounds[0].trim());
        int height = Integer.parseInt(bounds[1].trim());
        return new int[]
        {
            width, height
        };
    }

    /**
     * Sets the system look and feel; each failure is logged and the current look and feel is kept.
     */
    private static void applyLookAndFeel()
    {
        /* Set the system look and feel */
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (ClassNotFoundException ex)
        {
            java.util.logging.Logger.getLogger(Camera.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        catch (InstantiationException ex)
        {
            java.util.logging.Logger.getLogger(Camera.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        catch (IllegalAccessException ex)
        {
            java.util.logging.Logger.getLogger(Camera.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        catch (UnsupportedLookAndFeelException ex)
        {
            java.util.logging.Logger.getLogger(Camera.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
    }

    /**
     * Stops the webcam every time, but disposes the window only when asked to.
     */
    private void destroy(boolean dispose)
    {
        cameraController.stop();
        if (dispose)
            this.dispose();
    }

    /**
     * Destruye el objeto {@link JFrame}.
     */
    public void destroy()
    {
        destroy(true);
    }

    /**
     * Muestra el objeto {@link JFrame}.
     */
    public void display()
    {
        /* Create and display the form */
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                setDefaultCloseOperation(cameraBuilder.defaultCloseOperation);
                setVisible(true);
            }
        });
    }
}

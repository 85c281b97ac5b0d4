package com.bralevo.plugins.camera;

import com.bralevo.camera.Camera;
import com.bralevo.camera.Picture;
import com.bralevo.server.core.Pluginable;
import com.bralevo.server.core.annotations.Plugin;
import com.bralevo.util.Constants;

import java.awt.HeadlessException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.json.JSONException;
import org.json.JSONObject;

@Plugin("/bralevo/camera")
public class CameraCall implements Pluginable {

    public final static Logger LOGGER = Logger.getLogger(CameraCall.class.getName());
    private boolean status;
    private String message;
    private String imgBase64;
    private String format;
    private Integer width;
    private Integer height;
    private String size;
    private int imageSize;
    private String close;
    Camera camera = null; //Declarando la variable para que sea global
    // A camera request holds blBusy from opening its window until it answers; blAnswered tells it
    // that its window has given a result.
    private boolean blBusy;
    private boolean blAnswered;

    @Override
    public synchronized String execute(HashMap<String, Object> headers, String payload) {
        JSONObject response = new JSONObject();
        JSONObject jsObjPayload = new JSONObject();
        try {
            // A payload that is not valid JSON is only logged, so the empty object built above
            // supplies every default ("M" size, "N" close).
            jsObjPayload = new JSONObject(payload);
        } catch (JSONException ex) {
            Logger.getLogger(CameraCall.class.getName()).log(Level.SEVERE, null, ex);
        }
        try {
            // A second camera request waits here until the first has answered; a close request
            // goes through to close the open window.
            while (blBusy && jsObjPayload.optString("close", Constants.NO).equals(Constants.NO)) {
                wait();
            }
        } catch (InterruptedException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
        // Asignando un tamano para la imagen si no se indica nada
        size = jsObjPayload.optString("size", Constants.PICTURE_SIZE_MEDIUM);
        //establecer tamanos para la camara
        switch (size) {
            // Any size other than L, M or S matches no case, leaving width and height at their
            // previous values, null on the first call.
            case Constants.PICTURE_SIZE_LARGE:
                width = 640;
                height = 480;
                break;
            case Constants.PICTURE_SIZE_MEDIUM:
                width = 320;
                height = 240;
                break;
            case Constants.PICTURE_SIZE_SMALL:
                width = 176;
                height = 144;
                break;
        }

        // Any value other than "N" is treated as a request to close the camera already open.
        close = jsObjPayload.optString("close", Constants.NO); //obtiene el close, en caso de no existir le asigna "N"

        try {
            if (close.equals(Constants.NO)) { // En caso de no recibir la variable close lo que se va a realizar es lo siguiente:
                blBusy = true;
                blAnswered = false;
                // The builder gets 800x600 regardless of the requested size; width and height are
                // only echoed back in the response.
                camera = new Camera.Builder(800, 600)
                        .canChangeSize(true)
                        .canChangeFormat(true)
                        .destroyOnSave(true)
                        .onCompleteListener(new Camera.OnCompleteListener() {
                            public void onComplete(Camera camera, Picture picture) {
                            String img = picture.getBase64();
                            try {
                                if (img.length() != 0) {
                                    status = true;
                                    message = "La imagen ha sigo guardada exitosamente";
                                    imgBase64 = img;
                                    format = picture.getFormat();
                                    // Size in KiB of the Base64 text, not of the decoded image;
                                    // for example 204800 characters gives 200.
                                    imageSize = img.length() / 1024;
                                } else {
                                    message = "Ha ocurrido un error al guardar la imagen";
                                    status = false;
                                    imgBase64 = "";
                                    format = "";
                                    imageSize = 0;
                                }

                                // notify() must be called while holding the same monitor the
                                // request thread waits on, otherwise it throws
                                // IllegalMonitorStateException.
                                synchronized (CameraCall.this) {
                                    camera.setVisible(false);
                                    blAnswered = true;
                                    CameraCall.this.notifyAll(); // Despierta al hilo que espera el resultado
                                }
                            } catch (HeadlessException ex) {
                                Logger.getLogger(CameraCall.class.getName()).log(Level.SEVERE, null, ex);
                            }

                        }

                        // onError wakes no one, so a request waiting in wait() stays blocked until
                        // onComplete or onClose runs.
                        public void onError(Camera camera, Exception error) {
                            System.err.println(error.toString());
                            // Escribir el error en el log
                            Logger.getLogger(CameraCall.class.getName()).log(Level.SEVERE, null, error);
                            // Mostrar un JOptionPane con el error que se presento
                            JOptionPane.showMessageDialog(null, "Error taking picture " + error.getMessage(), "Print", JOptionPane.ERROR_MESSAGE);
                        }

                        public void onClose() {
                            // Fields are written under the lock so the waiting thread sees them
                            // once it wakes.
                            synchronized (CameraCall.this) {
                                message = "El usuario ha cerrado la ventana";
                                status = false;
                                imgBase64 = "";
                                format = "";
                                imageSize = 0;
                                camera.destroy();
                                blAnswered = true;
                                CameraCall.this.notifyAll(); // Despierta al hilo que espera el resultado
                            }
                        }

                    })
                    .build();

                camera.display();
                // Releases the monitor until this window has answered; the next camera request
                // may go on once this one returns, since the monitor is held from here on.
                while (!blAnswered) {
                    wait(); // Espera a que la camara guarde la imagen o se cierre
                }
                blBusy = false;
                notifyAll();
            } else if(camera!=null){
                    synchronized (CameraCall.this) {
                        message = "Se ha cerrado el componente";
                        status = false;
                        imgBase64 = "";
                        format = "";
                        imageSize = 0;
                        camera.destroy();
                        // Wakes a request still waiting for the open camera; it then reports this
                        // "closed" message instead of a picture.
                        blAnswered = true;
                        notifyAll();
                    }
                 }

            // Fields are instance state, so every response reflects the most recent camera result,
            // even one from an earlier request.
            response.put("success", status);
            response.put("message", message);
            response.put("width", width);
            response.put("height", height);
            response.put("format", format);
            response.put("base64", imgBase64);
            response.put("size", imageSize);
        } catch (JSONException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        } catch (InterruptedException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }

        return response.toString();
    }

    // Setters de la aplicacion
    public void setImgBase64(String imgBase64) {
        this.imgBase64 = imgBase64;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }
}

/*
 * Runs fingerprint capture and verification by opening a RegisterView or VerificationView and
 * blocking the calling request until that view's listener reports back. Each method checks its
 * JSON parameters in a fixed order and throws an Exception on the first one missing, so a payload
 * lacking both quality and dni reports only the quality. Both methods are synchronized on the
 * instance, and wait() inside them releases that monitor so the listener can take it to notify.
 * Results pass from listener to caller through the static fields and blUnexpectedClose.
 */
package com.bralevo.plugins.fingerprint;

import com.welrivan.presenter.interfaces.FingerprintReaderListener;
import com.welrivan.view.RegisterView;
import com.welrivan.view.VerificationView;

import org.json.JSONObject;

public class FingerprintController{
    public static String sbDni;
    public static String sbBase64Fingerprint;
    public static String sbBase64Image;
    public static String sbStatus;
    public static String sbMessage;
    // Per call: an earlier call's window, disposed after its answer, reports its close late and
    // must not fail the call that follows.
    public Boolean blUnexpectedClose = false;

    public synchronized JSONObject doRegister(JSONObject jsObjParams) throws Exception{
        if(jsObjParams.has("quality")){
            Integer nuQuality = jsObjParams.optInt("quality", -1);
            // optInt yields -1 when quality is not a number, and -1 becomes null, so
            // {"quality":"x"} or {"quality":-1} passes null to the view while {"quality":60}
            // passes 60.
            nuQuality = nuQuality==-1?null:nuQuality;
            // Only presence is checked here, so an empty dni is accepted for capture, unlike in
            // doVerify.
            if(jsObjParams.has("dni")){
                // This local shadows the static sbDni, so the response below returns the request's
                // dni rather than the one the view reports.
                String sbDni = jsObjParams.optString("dni");
                RegisterView objRegisterView = new RegisterView(nuQuality, "", sbDni,
                        new FingerprintReaderListener() {
                            @Override
                            public void onComplete(String... rcResponseData) {
                                if (rcResponseData[0] != "-1") {
                                    // The class name is needed to reach the static field past the
                                    // local of the same name.
                                    FingerprintController.sbDni = rcResponseData[0];
                                    sbBase64Fingerprint = rcResponseData[1];
                                    sbBase64Image = rcResponseData[2];
                                } else {
                                    blUnexpectedClose = true;
                                }
                                // The fields are written before this block and notify is issued
                                // under the same monitor, so the waiting call sees them once its
                                // wait returns.
                                synchronized (FingerprintController.this) {
                                    FingerprintController.this.notify(); // despierta al hilo que espera el resultado
                                }
                            }
                        });
                blUnexpectedClose = false;
                objRegisterView.setVisible(true);
                // Releases the monitor taken by synchronized and resumes only after the listener's
                // notify, taking the monitor back before going on.
                wait(); //Espera a que el thread que se encuentra dentro del RegisterView termine
                objRegisterView.dispose();

                if(!blUnexpectedClose){
                    JSONObject jsObjResponse = new JSONObject();
                    jsObjResponse.put("dni", sbDni);
                    jsObjResponse.put("data", sbBase64Fingerprint);
                    jsObjResponse.put("image", sbBase64Image);
                    return jsObjResponse;
                }
                // Reached when the listener set blUnexpectedClose, i.e. the view answered without
                // capture data.
                throw new Exception("La operacion no se completo");
            } else{
                throw new Exception("No se ha suministrado un documento");
            }
        } else{
            throw new Exception("No se ha suministrado la calidad necesaria para la captura");
        }
    }

    public synchronized JSONObject doVerify(JSONObject jsObjParams) throws Exception{
        if(jsObjParams.has("quality")){
            Integer nuQuality = jsObjParams.optInt("quality", -1);
            nuQuality = nuQuality==-1?null:nuQuality;
            // Unlike registration, verification rejects a dni that is present but empty.
            if(jsObjParams.has("dni") && !jsObjParams.optString("dni").equals("")){
                String sbDni = jsObjParams.optString("dni");
                if(jsObjParams.has("security")){
                    Integer nuSecurity = jsObjParams.optInt("security", -1);
                    // Security follows the same rule as quality: a non-numeric value or -1 becomes
                    // null before it goes to the view.
                    nuSecurity = nuSecurity==-1?null:nuSecurity;
                    if(jsObjParams.has("data") && !jsObjParams.optString("data").equals("")) {
                        String sbBase64Data = jsObjParams.optString("data");
                        VerificationView objVerificationView = new VerificationView(sbDni, nuSecurity, sbBase64Data, nuQuality,
                                new FingerprintReaderListener() {
                                    @Override
                                    public void onComplete(String... rcResponseData) {
                                        if(rcResponseData[0] != "-1") {
                                            sbStatus = rcResponseData[0];
                                            // Only status 2 reads the second element, as the
                                            // reader's error message.
                                            if (sbStatus.equals("2")) {
                                                sbMessage = rcResponseData[1];
                                            }
                                        } else{
                                            blUnexpectedClose = true;
                                        }
                                        synchronized (FingerprintController.this) {
                                            FingerprintController.this.notify(); // despierta al hilo que espera el resultado
                                        }
                                    }
                                });
                        blUnexpectedClose = false;
                        objVerificationView.setVisible(true);
                        wait(); //Espera a que el thread que se encuentra dentro del VerificationView termine
                        objVerificationView.dispose();
                        if(!blUnexpectedClose){
                            // Status 2 fails with the reader's message, 1 fails as an invalid
                            // identity, and any other code, e.g. 0, returns {"dni": the request's
                            // dni, "msg": "Identidad valida"}.
                            if (sbStatus.equals("2")) {
                                throw new Exception(sbMessage);
                            } else if (sbStatus.equals("1")) {
                                throw new Exception("Identidad invalida");
                            } else{
                                JSONObject jsObjResponse = new JSONObject();
                                jsObjResponse.put("dni", sbDni);
                                jsObjResponse.put("msg", "Identidad valida");
                                return jsObjResponse;
                            }
                        }
                        // Reached when the listener set blUnexpectedClose, so no status was taken
                        // from the view.
                        throw new Exception("La operacion no se completo");
                    } else{
                        throw new Exception("No se ha suministrado los datos de la huella para validar");
                    }
                } else{
                    throw new Exception("No se ha suministrado el nivel de seguridad necesaria para la verificaci\u00f3n");
                }
            } else{
                throw new Exception("No se ha suministrado un documento");
            }
        } else{
            throw new Exception("No se ha suministrado la calidad necesaria para la captura");
        }
    }
}

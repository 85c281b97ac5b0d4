/*
 * Drives one fingerprint verification against a reader opened through JSGFPLib, reporting every
 * step to a View. initializeDevice maps the chosen list index to a device id, opens the reader,
 * sizes a grayscale image from the device info and then calls captureFingerprint in the same call.
 * captureFingerprint fills that image, checks its quality against a minimum, and builds a template
 * into byteReg. It then either asks the view for a security level or matches byteReg against the
 * base64 data given at construction, sending the result to the listener. objJSGFPLib,
 * objInfoParam, objBufferedImage and byteReg are set by those first two steps and read by the
 * later ones, so verifyIdentity depends on a capture that succeeded.
 */
package com.welrivan.presenter;

import ValdaTor.FDxSDKPro.jni.JSGFPLib;
import ValdaTor.FDxSDKPro.jni.SGDeviceInfoParam;
import ValdaTor.FDxSDKPro.jni.SGFingerInfo;

import com.welrivan.presenter.interfaces.FingerprintReaderListener;
import com.welrivan.util.DeviceConfig;
import com.welrivan.util.FormatsUtil;
import com.welrivan.util.SaveUtil;
import com.welrivan.util.StringConstants;
import java.util.Base64;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

public class VerificationPresenter {
    private View objView;

    private JSGFPLib objJSGFPLib;
    private SGDeviceInfoParam objInfoParam;
    private BufferedImage objBufferedImage;
    /**
     * Template made from the latest capture, overwritten by each CreateTemplate call; both
     * verifyIdentity overloads compare stored data against it.
     */
    private byte[] byteReg = new byte[400];

    /**
     * The stored template as base64; it is decoded only when nuSecurityLevel is set.
     */
    private String sbBase64Data;
    /**
     * Minimum accepted image quality; when null, captureFingerprint reads it from
     * config.properties instead.
     */
    private Integer nuQuality;
    /**
     * When null, a capture ends by asking the view for a level instead of matching.
     */
    private Integer nuSecurityLevel;

    /**
     * Receives the result codes of the byte[] verifyIdentity; only the five-argument constructor
     * sets it.
     */
    private FingerprintReaderListener objListener;

    /**
     * Leaves stored data, quality, level and listener null, so a capture reads quality from the
     * config file and then asks the view for a security level.
     */
    public VerificationPresenter(View objView) {
        this.objView= objView;
    }

    public VerificationPresenter(View objView, String sbBase64Data,
                                 Integer nuQuality, Integer nuSecurityLevel,
                                 FingerprintReaderListener objListener) {
        this.objView= objView;
        this.sbBase64Data= sbBase64Data;
        this.nuQuality= nuQuality;
        this.nuSecurityLevel= nuSecurityLevel;
        this.objListener= objListener;
    }

    public interface View {
        void renderDeviceNames(String[] rcDeviceName);
        void renderSecurityLevels(String[] rcSecurityLevels);
        void showStatusMessage(String sbMessage);
        void showErrorStatusMessage(String sbMessage);
        void renderFingerprint(Image image);
        void disableInitButton();
        void enableInitButton();
        void requireSecurityLevel();
    }

    /**
     * Positions are the indices that DeviceConfig.selectDevice maps, so index 0 "AUTO" gives 0xff
     * and index 2 "FDU05" gives 6; reordering the list changes which device is opened.
     */
    public void loadDeviceNames() {
        String[] rcDeviceNames=
                {"AUTO","FDU06","FDU05","FDU04","FDU03","FDU02"};

        objView.renderDeviceNames(rcDeviceNames);
    }

    public void loadSecurityLevels() {
        // Nine labels ordered from lowest to highest.
        String[] rcSecurityLevels= {"LA MAS BAJA", "MUY BAJA", "BAJA", "DEBAJO DE LA NORMAL",
                "NORMAL", "SOBRE LA NORMAL", "ALTA", "MUY ALTA", "LA MAS ALTA"};

        objView.renderSecurityLevels(rcSecurityLevels);
    }

    /**
     * Writes config.properties in the working directory with quality 60 only when the file is
     * missing, so an edited file is never overwritten; any failure is printed and shown to the
     * view.
     */
    public void generateConfigFile() {
        try {
            File objFileValidation= new File("config.properties");
            if(!objFileValidation.exists()) {
                Properties objProperties= new Properties();
                objProperties.setProperty("quality","60");

                File objFile= new File("config.properties");
                FileWriter objWriter= new FileWriter(objFile);
                objProperties.store(objWriter,"Configuration file");
                objWriter.close();
            }
        } catch(Exception objException) {
            objException.printStackTrace();
            objView.showErrorStatusMessage(StringConstants.MESSAGEERROR_CONFIGCREATINGFAIL.getValue());
        }
    }

    public void initializeDevice(Integer nuIndexPosition) {
        // Disabled for the whole attempt; each failure path below, or the capture itself, enables
        // it again.
        objView.disableInitButton();

        int nuDeviceId= new DeviceConfig().selectDevice(nuIndexPosition);
        // A press after an earlier capture first releases the device that capture opened.
        if(objJSGFPLib!=null) {
            objJSGFPLib.CloseDevice();
            objJSGFPLib.Close();
        }
        objJSGFPLib= new JSGFPLib();

        // A status of 0 is the only value treated as success here and in the calls that follow.
        Long lgStatus= objJSGFPLib.Init(nuDeviceId);

        if(objJSGFPLib!=null && lgStatus.longValue()==0) {
            // The reader is always opened on port 0.
            Long nuDevicePort= 0l;
            Long lgDeviceStatus= objJSGFPLib.OpenDevice(nuDevicePort);

            // Device Opened
            if(lgDeviceStatus.longValue()==0) {
                objView.showStatusMessage(StringConstants.MESSAGE_CONNECTEDDEVICE.getValue());
                objInfoParam= new SGDeviceInfoParam();
                lgDeviceStatus= objJSGFPLib.GetDeviceInfo(objInfoParam);

                // Getting device information
                if(lgDeviceStatus.longValue()==0) {
                    // Sized to the device's image so that its backing byte array can take the raw
                    // capture directly.
                    objBufferedImage= new BufferedImage(objInfoParam.imageWidth, objInfoParam.imageHeight,
                            BufferedImage.TYPE_BYTE_GRAY);

                    objView.showStatusMessage(StringConstants.MESSAGE_READYFORFINGER.getValue());
                    captureFingerprint();
                } else {
                    objView.showErrorStatusMessage(StringConstants.MESSAGEERROR_DEVICEINFOFAIL.getValue() +
                            " [" +lgDeviceStatus +"]");
                    objView.enableInitButton();
                }
            } else {
                objView.showErrorStatusMessage(StringConstants.MESSAGEERROR_DEVICEOPENFAIL.getValue() +
                        " [" +lgDeviceStatus +"]");
                objView.enableInitButton();
            }
        } else {
            objView.showErrorStatusMessage(StringConstants.MESSAGEERROR_LIBRARYFAIL.getValue());
        }
    }

    public void captureFingerprint() {
        int[] rcQuality= new int[1];
        // This is the image's own backing array, so a capture written here shows up in
        // objBufferedImage without copying.
        byte[] byteImageBuffer= ((DataBufferByte)objBufferedImage.getRaster().getDataBuffer()).getData();
        long lgError= 0;

        lgError= objJSGFPLib.GetImageEx(byteImageBuffer,30000, 0,50);
        // Quality is read before the error check, so rcQuality holds a value even when the capture
        // failed; it is only used on success.
        objJSGFPLib.GetImageQuality(objInfoParam.imageWidth,objInfoParam.imageHeight,byteImageBuffer,rcQuality);
        // Carries the measured quality into CreateTemplate.
        SGFingerInfo objFingerInfo= new DeviceConfig().fingerInfo(rcQuality);

        // Fingerprint obtained, no errors
        if(lgError==0) {
            // Scaled to 380 by 438 for display only; the template is built from the unscaled
            // buffer.
            objView.renderFingerprint(objBufferedImage.getScaledInstance(380, 438, Image.SCALE_SMOOTH));
            objView.enableInitButton();

            // Reading config file for sensor quality
            int nuMinimumQuality= 0;

            if(this.nuQuality==null) {
                try {
                    File objFile= new File("config.properties");
                    FileReader objReader= new FileReader(objFile);

                    Properties objProperties= new Properties();
                    objProperties.load(objReader);
                    objReader.close();

                    String sbQuality= objProperties.getProperty("quality");

                    if(FormatsUtil.isNumeric(sbQuality))
                        nuMinimumQuality= Integer.parseInt(sbQuality);
                    else
                        nuMinimumQuality= 60;
                } catch(IOException objException) {
                    nuMinimumQuality= 60;
                }
            } else {
                nuMinimumQuality= this.nuQuality;
            }

            // rcQuality, not the nuQuality field, holds the measured score. For example, a
            // score of 55 against a minimum of 60 is rejected before any template is made.
            if(rcQuality[0] < nuMinimumQuality) {
                objView.showErrorStatusMessage(StringConstants.MESSAGEERROR_BADQUALITYIMAGE.getValue());
                objView.enableInitButton();
                return;
            }

            // Making template to match against the stored data
            lgError= objJSGFPLib.CreateTemplate(objFingerInfo,byteImageBuffer,byteReg);

            if(lgError!=0) {
                objView.showErrorStatusMessage(StringConstants.MESSAGEERROR_BADTEMPLATE.getValue());
                objView.enableInitButton();
                return;
            } else {
                if(nuSecurityLevel==null) {
                    // With no level known, matching is left to the view.
                    objView.requireSecurityLevel();
                } else {

                    // Decodes the stored base64 template given at construction for comparison with
                    // byteReg.
                    byte[] byteStoredData= Base64.getDecoder().decode(sbBase64Data);
                    verifyIdentity(nuSecurityLevel, byteStoredData);
                }
            }
        // Error obtaining fingerprint image
        } else {
            objView.showErrorStatusMessage(StringConstants.MESSAGEERROR_OBTAINFINGERFAIL.getValue() +
                    " [" +lgError +"]");

            objView.enableInitButton();
        }
    }

    // Verify identity having file path selected
    public void verifyIdentity(int nuSecurityLevel, String sbDataPath) {
        // Widened to long for MatchTemplate.
        long lgSecurityLevel= nuSecurityLevel;
        boolean[] rcBlMatched= new boolean[1];
        rcBlMatched[0]= false;

        byte[] byteRestore= null;

        try {
            SaveUtil objSaveUtil= new SaveUtil();
            byteRestore= objSaveUtil.decodeTemplate(sbDataPath);
        } catch (FileNotFoundException objException) {
            objView.showErrorStatusMessage(StringConstants.MESSAGE_MUSTREGISTERDNI.getValue());
            return;
        } catch(IOException objException) {
            objView.showErrorStatusMessage(StringConstants.MESSAGEERROR_FAILATVERIFICATION.getValue());
            return;
        }

        // Compares the file's template with byteReg from the last capture; the match flag comes
        // back in rcBlMatched[0], which stays false unless the library sets it.
        long lgStatus= objJSGFPLib.MatchTemplate(byteRestore,byteReg,lgSecurityLevel,rcBlMatched);

        if (lgStatus == 0) {
            if (rcBlMatched[0]) {
                objView.showStatusMessage(StringConstants.MESSAGE_VERIFICATIONOK.getValue());
            } else {
                objView.showErrorStatusMessage(StringConstants.MESSAGEERROR_VERIFICATIONFAIL.getValue());
            }
        } else {
            objView.showErrorStatusMessage(StringConstants.MESSAGEERROR_FAILATVERIFICATION.getValue() +
                    " [" + lgStatus +"]");
        }
    }

    // Verify identity having attribute data
    public void verifyIdentity(int nuSecurityLevel, byte[] byteStoredData) {
        long lgSecurityLevel= nuSecurityLevel;
        boolean[] rcBlMatched= new boolean[1];
        rcBlMatched[0]= false;

        long lgStatus= objJSGFPLib.MatchTemplate(byteStoredData,byteReg,lgSecurityLevel,rcBlMatched);

        if(lgStatus==0) {
            if (rcBlMatched[0]) {
                objListener.onComplete("0");
            } else {
                objListener.onComplete("1");
            }
        } else {
            objListener.onComplete("2", StringConstants.MESSAGEERROR_FAILATVERIFICATION.getValue() +
                    " [" + lgStatus +"]");
        }
    }
}

/*
 * Stand-in for the fingerprint reader's SDK, for a machine with no reader. The finger on the
 * sensor is the image file named by the environment variable FINGERPRINT_IMAGE: each capture reads
 * it again, so a different file is a different finger. Not part of any product jar.
 */
package ValdaTor.FDxSDKPro.jni;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class JSGFPLib {

    public static final long ERROR_NONE = 0L;
    public static final long ERROR_TIME_OUT = 54L;

    static final int SENSOR_WIDTH = 260;
    static final int SENSOR_HEIGHT = 300;
    // 50 x 64 points of one bit each fill the 400-byte template.
    static final int TEMPLATE_WIDTH = 50;
    static final int TEMPLATE_HEIGHT = 64;

    public long Init(long lgDeviceName) {
        return ERROR_NONE;
    }

    public long OpenDevice(long lgDevicePort) {
        return ERROR_NONE;
    }

    /** The stand-in holds no device handle, so closing always succeeds. */
    public long CloseDevice() {
        return ERROR_NONE;
    }

    public long Close() {
        return ERROR_NONE;
    }

    public long GetDeviceInfo(SGDeviceInfoParam objInfo) {
        objInfo.imageWidth = SENSOR_WIDTH;
        objInfo.imageHeight = SENSOR_HEIGHT;
        return ERROR_NONE;
    }

    /**
     * Reads the finger image into the gray buffer at the sensor size; without a readable image it
     * answers as a reader does when no finger is placed before the timeout.
     */
    public long GetImageEx(byte[] byteBuffer, long lgTimeout, long lgDispWnd, long lgQuality) {
        String sbPath = System.getenv("FINGERPRINT_IMAGE");
        if (sbPath == null || !new File(sbPath).isFile()) {
            return ERROR_TIME_OUT;
        }
        try {
            BufferedImage objImage = ImageIO.read(new File(sbPath));
            if (objImage == null) {
                return ERROR_TIME_OUT;
            }
            BufferedImage objSensor = scale(objImage, SENSOR_WIDTH, SENSOR_HEIGHT);
            byte[] bytePixels = ((DataBufferByte) objSensor.getRaster().getDataBuffer()).getData();
            System.arraycopy(bytePixels, 0, byteBuffer, 0, Math.min(bytePixels.length, byteBuffer.length));
            return ERROR_NONE;
        } catch (IOException objException) {
            return ERROR_TIME_OUT;
        }
    }

    /**
     * Quality from 0 to 100 grows with the contrast of the image: a blank sensor gives 0, clear
     * dark ridges on a light ground give 100.
     */
    public long GetImageQuality(long lgWidth, long lgHeight, byte[] byteBuffer, int[] rcQuality) {
        int nuCount = (int) (lgWidth * lgHeight);
        double dbSum = 0, dbSquares = 0;
        for (int i = 0; i < nuCount; i++) {
            int nuGray = byteBuffer[i] & 0xff;
            dbSum += nuGray;
            dbSquares += nuGray * nuGray;
        }
        double dbMean = dbSum / nuCount;
        double dbDeviation = Math.sqrt(Math.max(0, dbSquares / nuCount - dbMean * dbMean));
        rcQuality[0] = (int) Math.min(100, Math.round(dbDeviation * 100 / 64));
        return ERROR_NONE;
    }

    /**
     * The template holds one bit a point of the image reduced to 50 x 64: set where the point is
     * darker than the image's mean, as a ridge is.
     */
    public long CreateTemplate(SGFingerInfo objFingerInfo, byte[] byteImage, byte[] byteTemplate) {
        BufferedImage objSensor = new BufferedImage(SENSOR_WIDTH, SENSOR_HEIGHT, BufferedImage.TYPE_BYTE_GRAY);
        byte[] bytePixels = ((DataBufferByte) objSensor.getRaster().getDataBuffer()).getData();
        System.arraycopy(byteImage, 0, bytePixels, 0, bytePixels.length);
        byte[] bytePoints = ((DataBufferByte) scale(objSensor, TEMPLATE_WIDTH, TEMPLATE_HEIGHT)
                .getRaster().getDataBuffer()).getData();
        long lgSum = 0;
        for (byte bytePoint : bytePoints) {
            lgSum += bytePoint & 0xff;
        }
        long lgMean = lgSum / bytePoints.length;
        java.util.Arrays.fill(byteTemplate, (byte) 0);
        for (int i = 0; i < bytePoints.length; i++) {
            if ((bytePoints[i] & 0xff) < lgMean) {
                byteTemplate[i / 8] |= (byte) (1 << (i % 8));
            }
        }
        return ERROR_NONE;
    }

    /**
     * Two templates match when the share of points that differ stays within a tolerance that
     * narrows as the security level rises: 27% at level 1, 3% at level 9.
     */
    public long MatchTemplate(byte[] byteFirst, byte[] byteSecond, long lgSecurityLevel, boolean[] rcMatched) {
        int nuDiffering = 0;
        for (int i = 0; i < TEMPLATE_WIDTH * TEMPLATE_HEIGHT / 8; i++) {
            nuDiffering += Integer.bitCount((byteFirst[i] ^ byteSecond[i]) & 0xff);
        }
        double dbTolerance = 0.03 * (10 - lgSecurityLevel);
        rcMatched[0] = nuDiffering <= dbTolerance * TEMPLATE_WIDTH * TEMPLATE_HEIGHT;
        return ERROR_NONE;
    }

    private static BufferedImage scale(BufferedImage objImage, int nuWidth, int nuHeight) {
        BufferedImage objScaled = new BufferedImage(nuWidth, nuHeight, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D objGraphics = objScaled.createGraphics();
        objGraphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        objGraphics.drawImage(objImage, 0, 0, nuWidth, nuHeight, null);
        objGraphics.dispose();
        return objScaled;
    }
}

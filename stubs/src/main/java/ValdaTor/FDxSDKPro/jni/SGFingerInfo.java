/*
 * Stand-in for the fingerprint reader's SDK: the finger description handed to CreateTemplate.
 */
package ValdaTor.FDxSDKPro.jni;

public class SGFingerInfo {
    public int FingerNumber;
    public int ImageQuality;
    public int ImpressionType;
    public int ViewNumber;
}

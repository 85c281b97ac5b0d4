/*
 * Stand-in for the fingerprint reader's SDK: the device information that JSGFPLib reports.
 */
package ValdaTor.FDxSDKPro.jni;

public class SGDeviceInfoParam {
    public int imageWidth;
    public int imageHeight;
}

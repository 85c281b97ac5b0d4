/*
 * Holds one callback-type constant, CALLBACK_LIVE_CAPTURE, equal to 1.
 */
package ValdaTor.FDxSDKPro.jni;

public abstract class SGCallBackFunction {
    static public final long CALLBACK_LIVE_CAPTURE = 1;
}

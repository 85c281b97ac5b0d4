/*
 * Translates device list positions into JSGFPLib device ids and builds the finger record used when
 * creating a template.
 */
package com.welrivan.util;

import ValdaTor.FDxSDKPro.jni.SGFingerInfo;

public class DeviceConfig {
    /**
     * Index 1 gives 7 and each next index one less, down to 5 giving 3; index 0 and any other
     * value give 0xff. For example, index 3 gives 5.
     */
    public int selectDevice(int DeviceName) {
        //read device index and return id for jsgfplib
        switch(DeviceName) {
            default:
                DeviceName= 0xff;
                break;
            case 1:
                DeviceName= 7;
                break;
            case 2:
                DeviceName= 6;
                break;
            case 3:
                DeviceName= 5;
                break;
            case 4:
                DeviceName= 4;
                break;
            case 5:
                DeviceName= 3;
                break;
        }

        return DeviceName;
    }

    /**
     * Copies the quality from the first element only, so the array needs at least one element.
     */
    public SGFingerInfo fingerInfo(int[] quality) {
        //builds the finger info used for template creation
        SGFingerInfo fingerInfo = new SGFingerInfo();
        fingerInfo.FingerNumber = 7;
        fingerInfo.ImageQuality = quality[0];
        fingerInfo.ImpressionType = 0;
        fingerInfo.ViewNumber = 1;
        return fingerInfo;
    }
}

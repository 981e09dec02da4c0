/*
 * Gathers what both helpers share: reader credentials, preference keys, photo-save codes and
 * camera labels. It also holds package-private static fields for the decoder, the NFC reader, the
 * tag callback and the handler. Only classes in this package can reach those fields, and CardUtil
 * and ScanUtil assign them during init.
 */
package com.obnomex.hc_sr_scan.utils;

import android.nfc.NfcAdapter;

import com.quatevia.barcode.camera.DecoderLibrary;

import sunrise.nfc.SRnfcCardReader;

public class GlobalConstants {

    //设备读取属性
    public static final class CardInfo {
        /**
         * The shorter CardUtil.init passes these three to the reader; the longer one takes its own
         * values.
         */
        public static final String login = "YOUR_LOGIN";
        public static final String password = "YOUR_PASSWORD";
        public static final String token = "YOUR_TOKEN";
        /**
         * CardHandler handles this code in the only branch that logs server reports.
         */
        public static final int SERVER_TV = 5555;
    }

    /**
     * Keys under which SPUtils stores the scan settings; ScanUtil.init reads every one of them
     * back.
     */
    public static final class ScanSettingConstant {
        public static final String CONTINUOUS = "contiuns";
        public static final String EXPOSURE = "exposure";
        public static final String LIGHTING = "lighting";
        public static final String CHOOSECAMERAID = "chooseCameraId";
        public static final String LOGMODE = "logMode";
        public static final String AIMERCONTROL = "aimerControl";
        public static final String SAVEBMP = "saveBmp";

    }

    /**
     * 保存图片的状态码
     */
    public static final class ScanPhoto {
        //不保存图像
        public static final int NOSAVE_PHOTO = 0;
        //保存预览最后一帧bmp(一张)
        public static final int SAVEPREVIEWLASTBMP_PHOTO = 1;
        //保存解码成功最后一帧bmp(一张)
        public static final int SAVEDECODESUCCESSLASTBMP_PHOTO = 2;
        //保存预览所有bmp
        public static final int SAVEPREVIEWALLBMP_PHOTO = 3;
        //保存解码成功所有bmp
        public static final int SAVEDECODESUCCESSALLBMP_PHOTO = 4;
    }

    //扫描选择摄像头
    public static final class ScanCamera {
        /**
         * These labels are both stored and compared with equals, so a saved label must match
         * exactly to select a camera.
         */
        public static final String SCANCAMERA_0 = "camera0摄像头";
        public static final String SCANCAMERA_1 = "camera1摄像头";
        public static final String SCANCAMERA_2 = "camera2摄像头";
    }

    //解码类
    static DecoderLibrary decoderLibrary;

    //NFC读取类
    static SRnfcCardReader sRnfcCardReader;
    static NfcAdapter.ReaderCallback readerCallback;
    static CardHandler cardHandler;
}

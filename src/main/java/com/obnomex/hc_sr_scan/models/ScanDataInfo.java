/*
 * Keeps the current scanner settings in static fields, so one copy is shared by the whole process
 * and no instance is needed. ScanUtil.init fills them from saved preferences, and most ScanUtil
 * setters update them alongside the live decoder. Until init runs, the flags read false, the
 * camera label is the camera2 one and photo saving is off.
 */
package com.obnomex.hc_sr_scan.models;

import com.obnomex.hc_sr_scan.utils.GlobalConstants;

/**
 * 扫描信息
 */
public class ScanDataInfo {
    //连续扫描模式是否打开
    private static boolean scanMode;
    //曝光模式
    private static boolean scanExposure;
    //补光模式
    private static boolean scanLight;
    //日志模式
    private static boolean logMode;
    //瞄准点控制
    private static boolean aimerControl;

    //选择摄像头
    private static String scanCamera = "camera2摄像头";

    //选择存图模式
    private static int scanPhoto = GlobalConstants.ScanPhoto.NOSAVE_PHOTO;

    public static boolean isScanMode() {
        return scanMode;
    }

    public static void setScanMode(boolean scanMode) {
        ScanDataInfo.scanMode = scanMode;
    }

    public static boolean isScanExposure() {
        return scanExposure;
    }

    public static void setScanExposure(boolean scanExposure) {
        ScanDataInfo.scanExposure = scanExposure;
    }

    public static boolean isScanLight() {
        return scanLight;
    }

    public static void setScanLight(boolean scanLight) {
        ScanDataInfo.scanLight = scanLight;
    }

    public static boolean isLogMode() {
        return logMode;
    }

    public static void setLogMode(boolean logMode) {
        ScanDataInfo.logMode = logMode;
    }

    public static boolean isAimerControl() {
        return aimerControl;
    }

    public static void setAimerControl(boolean aimerControl) {
        ScanDataInfo.aimerControl = aimerControl;
    }

    public static String getScanCamera() {
        return scanCamera;
    }

    /**
     * Accepts any string, but ScanUtil only turns the three GlobalConstants.ScanCamera labels into
     * a camera type.
     */
    public static void setScanCamera(String scanCamera) {
        ScanDataInfo.scanCamera = scanCamera;
    }

    /**
     * Read by ScanUtil.init, which maps the GlobalConstants.ScanPhoto codes 0 to 4 to a SaveMode.
     */
    public static int getScanPhoto() {
        return scanPhoto;
    }

    public static void setScanPhoto(int scanPhoto) {
        ScanDataInfo.scanPhoto = scanPhoto;
    }
}

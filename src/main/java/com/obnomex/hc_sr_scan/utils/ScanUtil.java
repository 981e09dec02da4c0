/*
 * Drives a camera barcode decoder held in GlobalConstants.decoderLibrary. init starts the decode
 * engine, gets the shared decoder, registers the result callback and loads every saved setting
 * into ScanDataInfo. It then applies those settings and starts the camera preview last. scan and
 * closeScan start and stop decoding, and close tears everything down. The setters change one
 * setting on the live decoder, most also saving it through SPUtils and ScanDataInfo, and they
 * assume init succeeded.
 */
package com.obnomex.hc_sr_scan.utils;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;

import com.quatevia.barcode.DecodeEngine;
import com.quatevia.barcode.SPUtils;
import com.quatevia.barcode.SaveMode;
import com.quatevia.barcode.camera.DecoderLibrary;
import com.obnomex.hc_sr_scan.models.ScanDataInfo;

public class ScanUtil {


    /**
     * Same steps as the other overload, except that the engine key is fixed in code.
     */
    public static void init(Context context, DecoderLibrary.DecoderLibraryCallBack callback) {
        // 初始化解码引擎
        DecodeEngine.init(context, "YOUR_APP_KEY");

        try {
            // An exception here is printed, decoderLibrary is cleared and init stops.
            GlobalConstants.decoderLibrary = DecoderLibrary.sharedObject(context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            GlobalConstants.decoderLibrary = null;
            return;
        }
        //数据回调
        GlobalConstants.decoderLibrary.setCallback(callback);
        //初始化扫描设备
        ScanDataInfo.setScanMode((Boolean) SPUtils.get(context, GlobalConstants.ScanSettingConstant.CONTINUOUS, false));
        // Each stored value is cast to Boolean, so a key saved with another type throws
        // ClassCastException; the last argument is the default handed to SPUtils.
        ScanDataInfo.setScanExposure((Boolean) SPUtils.get(context, GlobalConstants.ScanSettingConstant.EXPOSURE, false));
        // Lighting is forced on here: the flag, the stored preference and the torch are all set to
        // true before the stored value is read back.
        ScanDataInfo.setScanLight(true);
        SPUtils.put(context, GlobalConstants.ScanSettingConstant.LIGHTING, true);
        GlobalConstants.decoderLibrary.setTorch(true);
        ScanDataInfo.setScanLight((Boolean) SPUtils.get(context, GlobalConstants.ScanSettingConstant.LIGHTING, false));
        ScanDataInfo.setLogMode((Boolean) SPUtils.get(context, GlobalConstants.ScanSettingConstant.LOGMODE, false));
        ScanDataInfo.setAimerControl((Boolean) SPUtils.get(context, GlobalConstants.ScanSettingConstant.AIMERCONTROL, false));
        // The (int) cast unboxes an Integer, so SAVEBMP must have been stored as an int.
        ScanDataInfo.setScanPhoto((int) SPUtils.get(context, GlobalConstants.ScanSettingConstant.SAVEBMP, GlobalConstants.ScanPhoto.NOSAVE_PHOTO));
        // Defaults to the camera2 label, which matches ScanDataInfo's initial value.
        ScanDataInfo.setScanCamera((String) SPUtils.get(context, GlobalConstants.ScanSettingConstant.CHOOSECAMERAID, GlobalConstants.ScanCamera.SCANCAMERA_2));
        // Continuous mode picks multi or single scan before the other settings are applied.
        if (ScanDataInfo.isScanMode()) {
            //连续扫码模式
            GlobalConstants.decoderLibrary.setMultiScan();
        } else {
            //单次扫码模式
            GlobalConstants.decoderLibrary.setSingleScan();
        }
        // Pushes the loaded flags to the decoder, so the torch ends in whatever state the reloaded
        // lighting flag holds.
        GlobalConstants.decoderLibrary.setAE(ScanDataInfo.isScanExposure());
        GlobalConstants.decoderLibrary.setTorch(ScanDataInfo.isScanLight());
        GlobalConstants.decoderLibrary.setLogMode(ScanDataInfo.isLogMode());
        GlobalConstants.decoderLibrary.setAimer(ScanDataInfo.isAimerControl());
        // Maps the stored code to a SaveMode, so 3 selects SAVEPREVIEWALLBMP; a code outside 0 to
        // 4 matches no branch and leaves the decoder's save mode as it was.
        if (ScanDataInfo.getScanPhoto() == GlobalConstants.ScanPhoto.NOSAVE_PHOTO) {
            GlobalConstants.decoderLibrary.setSaveMode(SaveMode.NOTSAVE);
        } else if (ScanDataInfo.getScanPhoto() == GlobalConstants.ScanPhoto.SAVEPREVIEWLASTBMP_PHOTO) {
            GlobalConstants.decoderLibrary.setSaveMode(SaveMode.SAVEPREVIEWLASTBMP);
        } else if (ScanDataInfo.getScanPhoto() == GlobalConstants.ScanPhoto.SAVEDECODESUCCESSLASTBMP_PHOTO) {
            GlobalConstants.decoderLibrary.setSaveMode(SaveMode.SAVEDECODESUCCESSLASTBMP);
        } else if (ScanDataInfo.getScanPhoto() == GlobalConstants.ScanPhoto.SAVEPREVIEWALLBMP_PHOTO) {
            GlobalConstants.decoderLibrary.setSaveMode(SaveMode.SAVEPREVIEWALLBMP);
        } else if (ScanDataInfo.getScanPhoto() == GlobalConstants.ScanPhoto.SAVEDECODESUCCESSALLBMP_PHOTO) {
            GlobalConstants.decoderLibrary.setSaveMode(SaveMode.SAVEDECODESUCCESSALLBMP);
        }
        // A label matching none of the three leaves the camera type unchanged; equals is called on
        // the stored string, so it must not be null.
        if (ScanDataInfo.getScanCamera().equals(GlobalConstants.ScanCamera.SCANCAMERA_0)) {
            GlobalConstants.decoderLibrary.setCameraType(DecoderLibrary.CameraType.Camera0);
        } else if (ScanDataInfo.getScanCamera().equals(GlobalConstants.ScanCamera.SCANCAMERA_1)) {
            GlobalConstants.decoderLibrary.setCameraType(DecoderLibrary.CameraType.Camera1);
        } else if (ScanDataInfo.getScanCamera().equals(GlobalConstants.ScanCamera.SCANCAMERA_2)) {
            GlobalConstants.decoderLibrary.setCameraType(DecoderLibrary.CameraType.Camera2);
        }
        //启动CAMERA预览
        GlobalConstants.decoderLibrary.startCameraPreview();
    }

    /**
     * applicationKey goes to DecodeEngine.init, which is called before
     * DecoderLibrary.sharedObject, in the same order as the fixed-key overload.
     */
    public static void init(Context context, String applicationKey, DecoderLibrary.DecoderLibraryCallBack callback) {
        // 初始化解码引擎
        DecodeEngine.init(context, applicationKey);

        try {
            // If this fails, the field is set to null and the method returns; scan and closeScan
            // then do nothing, and the setters would throw.
            GlobalConstants.decoderLibrary = DecoderLibrary.sharedObject(context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            GlobalConstants.decoderLibrary = null;
            return;
        }
        //数据回调
        GlobalConstants.decoderLibrary.setCallback(callback);
        //初始化扫描设备
        ScanDataInfo.setScanMode((Boolean) SPUtils.get(context, GlobalConstants.ScanSettingConstant.CONTINUOUS, false));
        ScanDataInfo.setScanExposure((Boolean) SPUtils.get(context, GlobalConstants.ScanSettingConstant.EXPOSURE, false));
        // Forces lighting on as the other overload does; the torch is set again further down from
        // the reloaded flag.
        ScanDataInfo.setScanLight(true);
        SPUtils.put(context, GlobalConstants.ScanSettingConstant.LIGHTING, true);
        GlobalConstants.decoderLibrary.setTorch(true);
        ScanDataInfo.setScanLight((Boolean) SPUtils.get(context, GlobalConstants.ScanSettingConstant.LIGHTING, false));
        ScanDataInfo.setLogMode((Boolean) SPUtils.get(context, GlobalConstants.ScanSettingConstant.LOGMODE, false));
        ScanDataInfo.setAimerControl((Boolean) SPUtils.get(context, GlobalConstants.ScanSettingConstant.AIMERCONTROL, false));
        ScanDataInfo.setScanPhoto((int) SPUtils.get(context, GlobalConstants.ScanSettingConstant.SAVEBMP, GlobalConstants.ScanPhoto.NOSAVE_PHOTO));
        ScanDataInfo.setScanCamera((String) SPUtils.get(context, GlobalConstants.ScanSettingConstant.CHOOSECAMERAID, GlobalConstants.ScanCamera.SCANCAMERA_2));
        // This is where continuous mode reaches the decoder, because the setScanMode setter below
        // only saves the flag.
        if (ScanDataInfo.isScanMode()) {
            //连续扫码模式
            GlobalConstants.decoderLibrary.setMultiScan();
        } else {
            //单次扫码模式
            GlobalConstants.decoderLibrary.setSingleScan();
        }
        GlobalConstants.decoderLibrary.setAE(ScanDataInfo.isScanExposure());
        GlobalConstants.decoderLibrary.setTorch(ScanDataInfo.isScanLight());
        GlobalConstants.decoderLibrary.setLogMode(ScanDataInfo.isLogMode());
        GlobalConstants.decoderLibrary.setAimer(ScanDataInfo.isAimerControl());
        // Same code-to-SaveMode mapping as setScanPhoto, so 0 gives NOTSAVE.
        if (ScanDataInfo.getScanPhoto() == GlobalConstants.ScanPhoto.NOSAVE_PHOTO) {
            GlobalConstants.decoderLibrary.setSaveMode(SaveMode.NOTSAVE);
        } else if (ScanDataInfo.getScanPhoto() == GlobalConstants.ScanPhoto.SAVEPREVIEWLASTBMP_PHOTO) {
            GlobalConstants.decoderLibrary.setSaveMode(SaveMode.SAVEPREVIEWLASTBMP);
        } else if (ScanDataInfo.getScanPhoto() == GlobalConstants.ScanPhoto.SAVEDECODESUCCESSLASTBMP_PHOTO) {
            GlobalConstants.decoderLibrary.setSaveMode(SaveMode.SAVEDECODESUCCESSLASTBMP);
        } else if (ScanDataInfo.getScanPhoto() == GlobalConstants.ScanPhoto.SAVEPREVIEWALLBMP_PHOTO) {
            GlobalConstants.decoderLibrary.setSaveMode(SaveMode.SAVEPREVIEWALLBMP);
        } else if (ScanDataInfo.getScanPhoto() == GlobalConstants.ScanPhoto.SAVEDECODESUCCESSALLBMP_PHOTO) {
            GlobalConstants.decoderLibrary.setSaveMode(SaveMode.SAVEDECODESUCCESSALLBMP);
        }
        // Same label-to-CameraType mapping as setScanCamera, but here ScanDataInfo already holds
        // the label.
        if (ScanDataInfo.getScanCamera().equals(GlobalConstants.ScanCamera.SCANCAMERA_0)) {
            GlobalConstants.decoderLibrary.setCameraType(DecoderLibrary.CameraType.Camera0);
        } else if (ScanDataInfo.getScanCamera().equals(GlobalConstants.ScanCamera.SCANCAMERA_1)) {
            GlobalConstants.decoderLibrary.setCameraType(DecoderLibrary.CameraType.Camera1);
        } else if (ScanDataInfo.getScanCamera().equals(GlobalConstants.ScanCamera.SCANCAMERA_2)) {
            GlobalConstants.decoderLibrary.setCameraType(DecoderLibrary.CameraType.Camera2);
        }
        //启动CAMERA预览
        GlobalConstants.decoderLibrary.startCameraPreview();
    }

    /**
     * Releases in reverse order of start-up: decoding, then preview, then camera, then the shared
     * object. Does nothing when init never obtained a decoder.
     */
    public static void close() {
        if (GlobalConstants.decoderLibrary != null) {
            GlobalConstants.decoderLibrary.stopDecoding();
            GlobalConstants.decoderLibrary.stopCameraPreview();
            GlobalConstants.decoderLibrary.closeCamera();
            GlobalConstants.decoderLibrary.closeSharedObject();
        }
    }

    /**
     * 启动解码
     */
    public static void scan() {
        // Ignored when no decoder was obtained.
        if (GlobalConstants.decoderLibrary != null) {
            GlobalConstants.decoderLibrary.startDecoding();
        }
    }

    /**
     * 关闭扫描
     */
    public static void closeScan() {
        // Stops decoding but, unlike close, keeps the camera preview and the shared object open.
        if (GlobalConstants.decoderLibrary != null) {
            GlobalConstants.decoderLibrary.stopDecoding();
        }
    }


    /**
     * 扫描界面下键事件监听
     */
    public static void clickScanListen(int keyCode, KeyEvent event) {
        // Only key-down events of F1 or F2 trigger a scan, so one press starts decoding once and
        // not again on release.
        if ((keyCode == KeyEvent.KEYCODE_F1 || keyCode == KeyEvent.KEYCODE_F2) && event.getAction() == KeyEvent.ACTION_DOWN) {
            //手动触发解码动作
            scan();
        }
    }

    /**
     * 更改是否是连续扫描模式
     */
    public static void setScanMode(Activity activity, boolean mode) {
        // Saves the flag only and calls neither setMultiScan nor setSingleScan, so the new mode
        // takes effect at the next init.
        ScanDataInfo.setScanMode(mode);
        SPUtils.put(activity, GlobalConstants.ScanSettingConstant.CONTINUOUS, mode);
    }

    /**
     * 更改是否是曝光模式
     */
    public static void setScanExposure(Activity activity, boolean mode) {
        ScanDataInfo.setScanExposure(mode);
        SPUtils.put(activity, GlobalConstants.ScanSettingConstant.EXPOSURE, mode);
        // Needs a successful init, because decoderLibrary is used without a null check.
        GlobalConstants.decoderLibrary.setAE(mode);
    }

    /**
     * 更改是否是补光模式
     */
    public static void setScanLight(Activity activity, boolean mode) {
        ScanDataInfo.setScanLight(mode);
        SPUtils.put(activity, GlobalConstants.ScanSettingConstant.LIGHTING, mode);
        // The next init writes true to this preference, so a saved false does not survive it.
        GlobalConstants.decoderLibrary.setTorch(mode);
    }

    /**
     * 更改是否是日志模式
     */
    public static void setLogMode(Activity activity, boolean mode) {
        // Same order as the exposure setter: memory first, then preference, then the live decoder.
        ScanDataInfo.setLogMode(mode);
        SPUtils.put(activity, GlobalConstants.ScanSettingConstant.LOGMODE, mode);
        GlobalConstants.decoderLibrary.setLogMode(mode);
    }

    /**
     * 更改是否是开启aimer模式
     */
    public static void setAimerControl(Activity activity, boolean mode) {
        ScanDataInfo.setAimerControl(mode);
        SPUtils.put(activity, GlobalConstants.ScanSettingConstant.AIMERCONTROL, mode);
        GlobalConstants.decoderLibrary.setAimer(mode);
    }

    /**
     * 更改使用哪个摄像头
     */
    public static void setScanCamera(String mode) {
        // An unknown label changes nothing, including ScanDataInfo; the choice is not written to
        // preferences, so init keeps restoring the stored CHOOSECAMERAID value.
        if (mode.equals(GlobalConstants.ScanCamera.SCANCAMERA_0)) {
            GlobalConstants.decoderLibrary.setCameraType(DecoderLibrary.CameraType.Camera0);
            ScanDataInfo.setScanCamera(mode);
        } else if (mode.equals(GlobalConstants.ScanCamera.SCANCAMERA_1)) {
            GlobalConstants.decoderLibrary.setCameraType(DecoderLibrary.CameraType.Camera1);
            ScanDataInfo.setScanCamera(mode);
        } else if (mode.equals(GlobalConstants.ScanCamera.SCANCAMERA_2)) {
            GlobalConstants.decoderLibrary.setCameraType(DecoderLibrary.CameraType.Camera2);
            ScanDataInfo.setScanCamera(mode);
        }
    }

    /**
     * 更改照片模式
     */
    public static void setScanPhoto(int index) {
        // Changes only the live decoder, while ScanDataInfo and the SAVEBMP preference keep their
        // old code; index 4 selects SAVEDECODESUCCESSALLBMP, and index 7 matches nothing.
        if (index == GlobalConstants.ScanPhoto.NOSAVE_PHOTO) {
            GlobalConstants.decoderLibrary.setSaveMode(SaveMode.NOTSAVE);
        } else if (index == GlobalConstants.ScanPhoto.SAVEPREVIEWLASTBMP_PHOTO) {
            GlobalConstants.decoderLibrary.setSaveMode(SaveMode.SAVEPREVIEWLASTBMP);
        } else if (index == GlobalConstants.ScanPhoto.SAVEDECODESUCCESSLASTBMP_PHOTO) {
            GlobalConstants.decoderLibrary.setSaveMode(SaveMode.SAVEDECODESUCCESSLASTBMP);
        } else if (index == GlobalConstants.ScanPhoto.SAVEPREVIEWALLBMP_PHOTO) {
            GlobalConstants.decoderLibrary.setSaveMode(SaveMode.SAVEPREVIEWALLBMP);
        } else if (index == GlobalConstants.ScanPhoto.SAVEDECODESUCCESSALLBMP_PHOTO) {
            GlobalConstants.decoderLibrary.setSaveMode(SaveMode.SAVEDECODESUCCESSALLBMP);
        }
    }
}

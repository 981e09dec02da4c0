// Stand-in for the barcode decoder SDK: the camera decoder. No camera; decoding runs only with a licensed DecodeEngine, which the stand-in never has, so no data is delivered.
package com.quatevia.barcode.camera;

import android.content.Context;
import android.util.Log;

import com.quatevia.barcode.DecodeEngine;
import com.quatevia.barcode.SaveMode;
import com.quatevia.barcode.SymbologyData;

import java.util.ArrayList;

public class DecoderLibrary {
    private static final String TAG = "DecoderLibrary";
    private static DecoderLibrary sharedObject;

    public enum CameraType {
        Camera0, Camera1, Camera2
    }

    public interface DecoderLibraryCallBack {
        void receivedDecodedData(ArrayList<SymbologyData> data);
    }

    public interface DecodeLibraryTimeoutCallBack {
        void timeoutCallBack();
    }

    private DecoderLibraryCallBack callback;
    private DecodeLibraryTimeoutCallBack timeoutCallback;
    private boolean previewing;

    private DecoderLibrary() {
    }

    public static synchronized DecoderLibrary sharedObject(Context context) {
        if (sharedObject == null) {
            sharedObject = new DecoderLibrary();
        }
        return sharedObject;
    }

    public void closeSharedObject() {
        synchronized (DecoderLibrary.class) {
            if (sharedObject == this) {
                sharedObject = null;
            }
        }
        callback = null;
        timeoutCallback = null;
    }

    public void setCallback(DecoderLibraryCallBack callback) {
        this.callback = callback;
    }

    public void setTimeoutCallback(DecodeLibraryTimeoutCallBack timeoutCallback) {
        this.timeoutCallback = timeoutCallback;
    }

    /**
     * The scan, exposure, torch, log, aimer, save and camera settings below change nothing: the
     * stand-in has no camera.
     */
    public void setSingleScan() {
    }

    public void setMultiScan() {
    }

    public void setAE(boolean on) {
    }

    public void setTorch(boolean on) {
    }

    public void setLogMode(boolean on) {
    }

    public void setAimer(boolean on) {
    }

    public void setSaveMode(SaveMode saveMode) {
    }

    public void setCameraType(CameraType cameraType) {
    }

    public void startCameraPreview() {
        previewing = true;
    }

    public void stopCameraPreview() {
        previewing = false;
    }

    public void closeCamera() {
        previewing = false;
    }

    /**
     * Decoding needs a running preview and a licensed engine; otherwise the call is only logged.
     */
    public void startDecoding() {
        if (!previewing || !DecodeEngine.isLicensed()) {
            Log.w(TAG, "decoding not started: " + (previewing ? "engine not licensed" : "no camera preview"));
        }
    }

    public void stopDecoding() {
    }
}

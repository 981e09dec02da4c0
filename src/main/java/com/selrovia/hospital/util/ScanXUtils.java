/*
 * Drives a camera barcode decoder and a beep sound for one screen. The first startDecoding call
 * builds and configures the shared decoder and loads the beep, and each call then restarts the
 * camera preview and begins decoding, with results going to the stored callback. playSound,
 * onPauseNew and the decode timeout shut the camera down on background threads. onDestroy releases
 * the decoder and the SoundPool, so the next startDecoding builds them again. Storing the
 * callback, preview, teardown and onDestroy act only when NativeMethodUtils.isYiTiJi() is true.
 */
package com.selrovia.hospital.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.quatevia.barcode.DecodeEngine;
import com.quatevia.barcode.SaveMode;
import com.quatevia.barcode.SymbologySettingItem;
import com.quatevia.barcode.camera.DecoderLibrary;
import com.selrovia.hospital.R;

import java.util.HashMap;

public class ScanXUtils {
    /**
     * Maps a sound type to the id SoundPool returned from load; only SUCCESS_SOUND_ID is ever
     * loaded, so any other type plays nothing.
     */
    private HashMap<Integer, Integer> mSoundPoolMap = new HashMap<>();
    private SoundPool mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    private AudioManager mAudioManager;
    private DecoderLibrary.DecoderLibraryCallBack onBackInterface;

    private DecoderLibrary.DecoderLibraryCallBack getOnBackInterface() {
        return onBackInterface;
    }

    private void setOnBackInterface(DecoderLibrary.DecoderLibraryCallBack onBackInterface) {
        // Elsewhere the new callback is dropped and the previous one, initially null, stays.
        if (!NativeMethodUtils.isYiTiJi()) return;
        if (this.onBackInterface != null) this.onBackInterface = null;
        this.onBackInterface = onBackInterface;
    }

    private DecoderLibrary decoderLibrary;

    private DecoderLibrary getDecodeLibrary(Context context) {
        try {
            // Set-up runs once per decoder and hands it the callback held at that moment; later
            // startDecoding calls do not pass a new callback to an existing decoder.
            if (decoderLibrary == null) {

                DecodeEngine.init(context, "YOUR_DECODE_ENGINE_LICENSE_KEY");
                // Every symbology the engine lists is then switched on by name.
                DecodeEngine.setCodeTypeOnAndOff("ALL", 5, 1);
                SymbologySettingItem[] items = DecodeEngine.GetCodeTypeList();
                for (SymbologySettingItem item : items) {
                    DecodeEngine.setCodeTypeOn(item.getName());
                }
                decoderLibrary = DecoderLibrary.sharedObject(context);
                decoderLibrary.setCallback(onBackInterface);
                decoderLibrary.setTimeoutCallback(timeoutCallback);
                decoderLibrary.setSingleScan();
                decoderLibrary.setAE(true);
                decoderLibrary.setTorch(true);
                decoderLibrary.setLogMode(false);
                decoderLibrary.setAimer(true);
                decoderLibrary.setSaveMode(SaveMode.NOTSAVE);
                decoderLibrary.setCameraType(DecoderLibrary.CameraType.Camera1);
                getPlayVideo(context);
            }
            // Runs on every call, so the preview restarts after a pause or timeout closed the
            // camera.
            onResumeNew();
            return decoderLibrary;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    private AudioManager getPlayVideo(Context context) {

        if (mAudioManager == null) {
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // onDestroy releases and nulls the pool and clears mAudioManager, so a later set-up
            // rebuilds the pool and reloads the beep.
            if (mSoundPool == null) {
                mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            }
            mSoundPoolMap.clear();
            mSoundPoolMap.put(SUCCESS_SOUND_ID, mSoundPool.load(context, R.raw.beep, 1));
        }
        return mAudioManager;
    }

    public final int SUCCESS_SOUND_ID = 0;
    public final int FAIL_SOUND_ID = 1;
    private int soundId = 0;

    public void playSound(final Context context, final int type, final int times) {
        onPauseNew();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mAudioManager == null) {
                    return;
                }
                if (mSoundPoolMap == null) {
                    return;
                }
                if (mSoundPool == null) {
                    return;
                }
                float audioMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                float volumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // E.g. music volume 6 of a maximum 15 gives 0.4 on both channels.
                float volumeRatio = volumeCurrent / audioMaxVolume;
                Integer loadedId = mSoundPoolMap.get(type);
                if (loadedId == null) {
                    return;
                }
                soundId = loadedId;
                final SoundPool pool = mSoundPool;
                if (pool == null) {
                    return;
                }
                if (mSoundPoolMap == null) {
                    return;
                }
                if (mSoundPoolMap.size() > 0) {
                    // The loop count means extra repeats, so times 3 plays three times, and times
                    // 0 or less still plays once.
                    pool.play(soundId, volumeRatio, volumeRatio, 1, Math.max(0, times - 1), 1f);
                }
            }
        }).start();
    }

    public void onResume() {
    }

    public void onResumeNew() {
        if (!NativeMethodUtils.isYiTiJi()) return;
        // Each start or stop runs on its own new thread with nothing ordering them, so a pause and
        // a resume issued close together may finish in either order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("3333333", "1_" + System.currentTimeMillis());
                // Read once into a local so a concurrent onDestroy nulling the field cannot cause
                // a null dereference here.
                final DecoderLibrary library = decoderLibrary;
                if (library == null)
                    return;
                library.startCameraPreview();
                Log.i("3333333", "1.1_" + System.currentTimeMillis());
            }
        }).start();
    }

    public void onPauseNew() {
        if (!NativeMethodUtils.isYiTiJi()) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("3333333", "2._" + System.currentTimeMillis());
                final DecoderLibrary library = decoderLibrary;
                if (library == null)
                    return;
                library.stopDecoding();
                library.stopCameraPreview();
                library.closeCamera();
                Log.i("3333333", "2.2_" + System.currentTimeMillis());
            }
        }).start();
    }

    public void onPause() {
    }

    public void startDecoding(Context context, DecoderLibrary.DecoderLibraryCallBack callback) {
        setOnBackInterface(callback);
        DecoderLibrary library = getDecodeLibrary(context);
        if (library != null) {
            library.startDecoding();
        }
    }

    public void onDestroy() {
        if (!NativeMethodUtils.isYiTiJi()) return;
        Log.i("3333333", "3._" + System.currentTimeMillis());
        if (decoderLibrary != null) {
            // Nulling the field makes the next getDecodeLibrary build and configure a fresh
            // decoder.
            decoderLibrary.closeSharedObject();
            decoderLibrary = null;
        }
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
        mAudioManager = null;
        if (mSoundPoolMap != null) {
            mSoundPoolMap.clear();
        }
        Log.i("3333333", "3.3_" + System.currentTimeMillis());

    }


    /**
     * A decode timeout closes the camera as a pause does; only another startDecoding opens it
     * again.
     */
    private DecoderLibrary.DecodeLibraryTimeoutCallBack timeoutCallback = new DecoderLibrary.DecodeLibraryTimeoutCallBack() {
        @Override
        public void timeoutCallBack() {
            onPauseNew();
        }
    };
}

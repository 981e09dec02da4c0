/*
 * Plays a short beep through an Android SoundPool on the music stream. The constructor creates a
 * pool of up to five simultaneous streams and loads the raw beep resource under key
 * SUCCESS_SOUND_ID. playSound looks that key up to get the loaded sample id and plays it on a new
 * thread, at a volume matching the device's current music volume. release frees the pool and
 * forgets the loaded ids.
 */
package com.selrovia.hospital.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.selrovia.hospital.R;

import java.util.HashMap;

public class SoundPoolUtils {
    /**
     * Holds the sample id of the last sound played; each playback thread overwrites it.
     */
    private int soundId;
    private HashMap<Integer, Integer> mSoundPoolMap = new HashMap<Integer, Integer>();
    private SoundPool mSoundPool;
    private AudioManager mAudioManager;
    private Context context;
    /**
     * These two ids are keys into mSoundPoolMap, not SoundPool sample ids.
     */
    public final int SUCCESS_SOUND_ID = 0;
    public final int FAIL_SOUND_ID = 1;

    @SuppressLint("UseSparseArrays")
    public SoundPoolUtils(Context context) {
        soundId = 0;
        this.context = context;
        if (mSoundPool == null) {
            mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            mSoundPoolMap.clear();
            // load returns the sample id at once while decoding continues in the background, so a
            // play issued before decoding ends may be silent.
            mSoundPoolMap.put(SUCCESS_SOUND_ID, mSoundPool.load(context, R.raw.beep, 1));
        }
    }

    public void playSound() {
        playSound(context,SUCCESS_SOUND_ID,1);
    }

    public void playSound(final Context context, final int audioType, final int rate) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mAudioManager != null && mSoundPoolMap != null && mSoundPool != null) {
                        float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        float streamVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        // Scales playback to the stream setting, for example a current volume of 7
                        // out of 15 gives about 0.47 for both left and right channels.
                        float volume = streamVolumeCurrent / streamVolumeMax;
                        soundId = mSoundPoolMap.get(audioType);
                        if (mSoundPool != null && mSoundPoolMap != null && mSoundPoolMap.size() > 0) {
                            // Priority 1, loop 0 plays the sound once, and rate is the playback
                            // speed, where 1 is normal.
                            mSoundPool.play(soundId, volume, volume, 1,
                                    0, rate);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failures are logged and swallowed, so callers never see an exception from
                    // playback.
                    LocalUtils.write(e);
                }
            }
        });

        thread.start();
    }

    /**
     * Call this when the owner is finished with sound, because it frees the pool's native
     * resources.
     */
    public void release() {
        if (mSoundPool != null) mSoundPool.release();
        if (mSoundPoolMap != null) mSoundPoolMap.clear();
    }
}

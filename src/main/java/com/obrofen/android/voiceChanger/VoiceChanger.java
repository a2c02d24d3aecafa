/*
 * Plays one sound file through a SoundPool that allows a single stream, at a chosen speed. Loading
 * is asynchronous and sets the loaded flag from its callback, so callers wait for isLoaded before
 * calling play. The rate passed to play changes speed and pitch together: above 1 is faster and
 * higher, below 1 slower and deeper.
 */
package com.obrofen.android.voiceChanger;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.File;

public class VoiceChanger {

    public static float CHIPMUNK_RATE = 1.5f;
    public static float ROBOTIC_RATE = 0.8f;
    public static float NORMAL_RATE = 1.0f;
    private float rate;
    private SoundPool soundPool;
    private int soundId;
    private File file;
    private int seconds = 0;
    /**
     * Volatile because another thread polls it while the load finishes.
     */
    private volatile boolean loaded = false;
    private int streamId;

    public VoiceChanger(float rate, AssetFileDescriptor fd) {
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        this.rate = rate;
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded = true;
            }
        });
        soundId = soundPool.load(fd, 1);
    }

    public VoiceChanger(float rate, String path) {
        // soundPool is still null in a new instance, so these two calls take no action here.
        stop();
        release();
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        this.rate = rate;
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
        {
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    loaded  = true;
                }
        });
        soundId = soundPool.load(path, 1);
        file = new File(path);
    }

    public void setRate(float rate) {
        this.rate = rate;
    }
    
    public String getFilePath(){
    	return file.getPath();
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public void play() {
        // Plays once with no loop and at the stored rate; the stream id is kept for stop.
        streamId = soundPool.play(soundId, 1, 1, 1, 0, rate);
    }

    public void pause() {
        soundPool.autoPause();
    }

    public boolean isLoaded() {
        return loaded;
    }
    
    public void stop() {
        if (soundPool != null) {
            soundPool.stop(streamId);
        }
    }

    public void release() {
        if (soundPool != null) {
            // After release the pool can't be used, so a new VoiceChanger is needed to play again.
            soundPool.unload(soundId);
            soundPool.release();
        }
    }
}

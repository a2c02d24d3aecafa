package com.obrofen.android.voiceChanger;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Records the microphone into one file through MediaRecorder, as Ogg Opus, which SoundPool plays
 * back.
 */
public class VoiceRecorder {

    private static final double MAX_AMPLITUDE = 32767;
    private String path;
    private MediaRecorder recorder;

    public VoiceRecorder(String path) {
        this.path = path;
    }

    public void start() throws IOException {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.OGG);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.OPUS);
        recorder.setOutputFile(path);
        recorder.prepare();
        recorder.start();
    }

    public void stop() {
        recorder.stop();
        recorder.release();
    }

    /**
     * The loudest level since the last call, from 0 to 10; MainUI scales it by 10 into its 0 to 100
     * level bar.
     */
    public double getAmplitude() {
        return recorder.getMaxAmplitude() * 10 / MAX_AMPLITUDE;
    }
}

/*
 * Runs a started service that samples the microphone on a worker thread and turns a loud peak into
 * an alert on the main thread. onCreate prepares the recorder and starts ListenRunnable. The
 * worker posts AlertRunnable through handler, and AlertRunnable lights the torch, starts the
 * ringtone, pins the volume with VolumeRunnable and launches LighterActivity. onDestroy stops the
 * worker before it releases the recorder, then broadcasts ACTION_FINISH.
 */
package com.mideza.clapapp;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

/**
 * Clap detection service. While it runs, a worker thread reads the microphone; a clap sets off the
 * alert (torch, ringtone at full volume, LighterActivity). The torch and the player are static so
 * that LighterActivity can tear them down; ch is false from the alert until that teardown.
 */
public class SoundAndShakeActivity extends Service {

    /** A clap peaks near full scale (32767); speech and room noise stay well under half of it. */
    static final int CLAP_AMPLITUDE = 28000;
    /**
     * Sent on destroy and limited to this app's package by setPackage; the tests expect an open
     * LighterActivity to finish once it arrives.
     */
    static final String ACTION_FINISH = "com.mideza.clapapp.FINISH_ALERT";
    static final int SAMPLE_RATE = 44100;
    // pos 0 is siren1 and 1 to 7 are ring1 to ring7, as in SettingNewActivity.
    static final int[] RINGTONES = {R.raw.siren1, R.raw.ring1, R.raw.ring2, R.raw.ring3,
            R.raw.ring4, R.raw.ring5, R.raw.ring6, R.raw.ring7};

    /**
     * Set in onCreate and cleared in onDestroy, so isInstanceCreated tells other code whether the
     * service is alive.
     */
    private static SoundAndShakeActivity instance = null;
    public static Camera cam;
    public static MediaPlayer mp;
    public static int curvol;
    public static Handler handler2;
    public static Runnable runnable2;
    public static boolean ch = true;

    SharedPreferences pref;
    AudioManager manager;
    AudioRecord recorder;
    Handler handler;
    Thread listener;
    volatile boolean listening;

    public static boolean isInstanceCreated() {
        return instance != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        manager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Handler() binds to the looper of the calling thread, here the main one, so alerts posted
        // from the listener thread run on the main thread.
        handler = new Handler();
        handler2 = new Handler();
        runnable2 = new VolumeRunnable();

        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        // Without the microphone permission the recorder is not initialized and nothing listens.
        if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
            recorder.startRecording();
            // listening is set before the thread starts so that its loop does not exit at once; it
            // is volatile so that the worker sees onDestroy clear it.
            listening = true;
            listener = new Thread(new ListenRunnable(size));
            listener.start();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        listening = false;
        if (listener != null) {
            try {
                // Waiting for the worker before stop and release keeps recorder.read from running
                // on a stopped or released recorder.
                listener.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            recorder.stop();
        }
        // A clap heard just before the stop sets off nothing.
        handler.removeCallbacksAndMessages(null);
        recorder.release();
        instance = null;
        sendBroadcast(new Intent(ACTION_FINISH).setPackage(getPackageName()));
        super.onDestroy();
    }

    // Reads the microphone until onDestroy; each buffer with a clap in it posts one alert
    class ListenRunnable implements Runnable {
        final short[] buffer;

        ListenRunnable(int size) {
            // Each 16-bit sample takes two bytes, so a 3528-byte minimum buffer gives 1764
            // samples, which is 40 ms of sound at 44100 Hz.
            buffer = new short[size / 2];
        }

        @Override
        public void run() {
            while (listening) {
                // A negative error code from read makes the scan run zero times, and the loop
                // reads again.
                int read = recorder.read(buffer, 0, buffer.length);
                for (int i = 0; i < read; i++) {
                    // The short is widened to int before Math.abs, so -32768 gives 32768 and peaks
                    // of either sign count; break limits each buffer to one alert.
                    if (Math.abs(buffer[i]) >= CLAP_AMPLITUDE) {
                        handler.post(new AlertRunnable());
                        break;
                    }
                }
            }
        }
    }

    // Lights the torch and rings as SettingNewActivity's test toggle does, then opens LighterActivity
    class AlertRunnable implements Runnable {
        @Override
        public void run() {
            // A clap heard while the alert screen is up is ignored, so only one alert rings at a
            // time.
            if (LighterActivity.active) {
                return;
            }
            ch = false;
            // A missing preference counts as checked, so flash and siren stay on until the
            // settings turn them off.
            if (pref.getBoolean("flash", true)
                    && getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH)) {
                try {
                    cam = Camera.open();
                    Camera.Parameters p = cam.getParameters();
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    cam.setParameters(p);
                    cam.startPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (pref.getBoolean("siren", true)) {
                // curvol must be read before runnable2 raises the volume, or the level saved for
                // later would already be the maximum.
                curvol = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
                runnable2.run();
                mp = MediaPlayer.create(getApplicationContext(),
                        RINGTONES[SettingNewActivity.pos]);
                mp.setLooping(true);
                mp.start();
            }
            Intent intent = new Intent(SoundAndShakeActivity.this, LighterActivity.class);
            // A service has no task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    // Keeps the music volume at its maximum while the alert rings, until LighterActivity removes it
    class VolumeRunnable implements Runnable {
        @Override
        public void run() {
            manager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            // Because it reposts itself every second, any volume change is undone within a second;
            // a user who lowers the volume to 1 finds it back at the maximum on the next run.
            handler2.postDelayed(runnable2, 1000);
        }
    }
}

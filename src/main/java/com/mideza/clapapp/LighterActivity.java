/*
 * Full-screen alert screen with a single found button. It registers a receiver so that a finish
 * broadcast from SoundAndShakeActivity closes it, and it keeps the static active flag true while
 * visible. The first exit to run, back press, found button or destruction, turns off the torch
 * camera and media player held statically in SoundAndShakeActivity, restores the music volume and
 * sets SoundAndShakeActivity.ch, so later exits skip that teardown.
 */
package com.mideza.clapapp;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

public class LighterActivity extends AppCompatActivity {

	Button found;
	Handler handler;
	Runnable runnable;
	SharedPreferences pref;
	AudioManager manager;
	Typeface ttf;
	int counter = 0;
	/**
	 * Static, so other classes can read it without a reference to this screen; true from onStart
	 * to onStop.
	 */
	static boolean active = false;
	RelativeLayout relativeLayout;
    private final BroadcastReceiver finishReceiver = new FinishReceiver();

	@Override
	public void onStart() {
		super.onStart();
		active = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		active = false;
	}

	@SuppressLint("WrongConstant")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lighter);
		// Hides the status bar so the alert fills the screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		found = (Button) findViewById(R.id.found);

		found.setTypeface(ttf);

		manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		pref = PreferenceManager.getDefaultSharedPreferences(this);

		handler = new Handler();
		runnable = new RepeatingRunnable();
		// Starts the self-reposting runnable, which keeps going until onDestroy removes it.
		handler.post(runnable);
		// Matched by unregisterReceiver in onDestroy.
		registerReceiver(finishReceiver, new IntentFilter(SoundAndShakeActivity.ACTION_FINISH));
		found.setOnClickListener(new FoundClickListener());
	}

	/**
	 * super runs first and finishes the screen. The teardown then runs only if ch is still false,
	 * meaning no other exit has done it yet.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (!SoundAndShakeActivity.ch) {
			if (SoundAndShakeActivity.cam != null) {
				// The catch also absorbs failures when cam is already released.
				try {
					SoundAndShakeActivity.cam.stopPreview();
					SoundAndShakeActivity.cam.release();
					SoundAndShakeActivity.cam = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
            // The music stream goes back to curvol and runnable2 is removed from handler2 before
            // the player is stopped and released; setting mp to null lets the other exits see it
            // is gone.
            if (SoundAndShakeActivity.mp != null) {
                manager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        SoundAndShakeActivity.curvol, 0);
                SoundAndShakeActivity.handler2
                        .removeCallbacks(SoundAndShakeActivity.runnable2);
                SoundAndShakeActivity.mp.stop();
                SoundAndShakeActivity.mp.release();
                SoundAndShakeActivity.mp = null;
            }
			SoundAndShakeActivity.ch = true;
		}
	}

	/**
	 * Repeats the back-press teardown when ch is still false, then removes the repeating runnable
	 * and unregisters the receiver registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (!SoundAndShakeActivity.ch) {
			if (SoundAndShakeActivity.cam != null) {
				try {
					SoundAndShakeActivity.cam.stopPreview();
					SoundAndShakeActivity.cam.release();
					SoundAndShakeActivity.cam = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
            if (SoundAndShakeActivity.mp != null) {
                manager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        SoundAndShakeActivity.curvol, 0);
                SoundAndShakeActivity.handler2
                        .removeCallbacks(SoundAndShakeActivity.runnable2);
                SoundAndShakeActivity.mp.stop();
                SoundAndShakeActivity.mp.release();
                SoundAndShakeActivity.mp = null;
            }
			SoundAndShakeActivity.ch = true;
		}

		handler.removeCallbacks(runnable);
		unregisterReceiver(finishReceiver);

	}

	/**
	 * Runs the same teardown as the other exits, also catching IllegalStateException from the
	 * player, then finishes in every case; onDestroy then finds ch true and does not repeat it.
	 */
	class FoundClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (!SoundAndShakeActivity.ch) {
				if (SoundAndShakeActivity.cam != null) {
					try {
						SoundAndShakeActivity.cam.stopPreview();
						SoundAndShakeActivity.cam.release();
						SoundAndShakeActivity.cam = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
                try {
                    if (SoundAndShakeActivity.mp != null) {
                        manager.setStreamVolume(
                                AudioManager.STREAM_MUSIC,
                                SoundAndShakeActivity.curvol, 0);
                        SoundAndShakeActivity.handler2
                                .removeCallbacks(SoundAndShakeActivity.runnable2);
                        SoundAndShakeActivity.mp.stop();
                        SoundAndShakeActivity.mp.release();
                        SoundAndShakeActivity.mp = null;
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
				SoundAndShakeActivity.ch = true;
			}
			finish();
		}

	}

	/**
	 * Only schedules itself again 500 ms later, forming a loop that lasts until onDestroy calls
	 * removeCallbacks.
	 */
	class RepeatingRunnable implements Runnable {
		@Override
		public void run() {
			handler.postDelayed(runnable, 500);
		}
	}

    /**
     * Finishes the screen on the ACTION_FINISH broadcast, which leads to onDestroy and its
     * teardown.
     */
    class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }

    }
}

/*
 * Settings screen for the clap alert. Two checkboxes write the flash and siren switches to the
 * default SharedPreferences under the keys flash and siren. A spinner stores the chosen ringtone
 * index in the static pos, which ClapActivity reads. An on/off button tests the choice by lighting
 * the camera torch and looping the ringtone. The test state lives in isOff, cam and mp, onDestroy
 * turns off a running test, and the back icon starts an interstitial load before closing.
 */
package com.mideza.clapapp;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.mideza.clapapp.adapter.MySpinnerAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class SettingNewActivity extends AppCompatActivity {


    static final int START_TIME_DIALOG_ID = 1111;
    static final int END_TIME_DIALOG_ID = 1112;
    public EditText starttime, endtime;
    public static String VIBRATE = "vii";
    public static boolean VIBRATE_DEF = true;
    public static String RINGTONE = "ring";
    public static int RINGTONE_DEF = 0;
    public ImageView iv_back;
    public CheckBox flashlight_check, siren_check, vibrate_check;
    SharedPreferences pref;
    public Spinner spinner1;
    SharedPreferences appPreferences;
    Camera cam;
    /**
     * True while no test is running; OnOffClickListener flips it at the end of each switch.
     */
    Boolean isOff = true;
    MediaPlayer mp;
    public Button onoff;
    public static List<Uri> ringtonesUri = new ArrayList<Uri>();
    private List<String> ringtonesNames = new ArrayList<String>();
    /**
     * Static ringtone index from 0 to 7, shared with ClapActivity; it starts at 0, and in this
     * screen only the spinner listener writes it.
     */
    public static int pos;


    InterstitialAd mInterstitialAd;

    private AdView mAdView;

    /**
     * Spinner labels. The entry at position N plays the sound for pos N, so Ring_1 at position 0
     * plays siren1 and Ring_8 at position 7 plays ring7.
     */
    String Songs[] = {"Ring_1", "Ring_2", "Ring_3", "Ring_4", "Ring_5",
            "Ring_6", "Ring_7", "Ring_8"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_new);

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // bind must run before the listeners below, which use the views it looks up.
        bind();
        appPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        flashlight_check.setOnClickListener(new FlashCheckListener());

        siren_check.setOnClickListener(new SirenCheckListener());

        onoff.setOnClickListener(new OnOffClickListener());

        iv_back.setOnClickListener(new BackClickListener());

    }


    /**
     * Both checkboxes start from the stored values and are checked when no value has been written
     * yet.
     */
    private void bind() {
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        flashlight_check = (CheckBox) findViewById(R.id.flashlight_check);
        flashlight_check.setChecked(pref.getBoolean("flash", true));

        siren_check = (CheckBox) findViewById(R.id.siren_check);
        siren_check.setChecked(pref.getBoolean("siren", true));

        onoff = (Button) findViewById(R.id.onoff);
        iv_back = (ImageView) findViewById(R.id.iv_back);

        spinner1 = (Spinner) findViewById(R.id.spinner1);

        spinner1.setAdapter(new MySpinnerAdapter(this, Songs));
        // The selection is restored from pos before the listener is attached.
        spinner1.setSelection(pos);
        spinner1.setOnItemSelectedListener(new SpinnerSelectionListener());
    }


    /**
     * Same ad flow as in ClapActivity: each call builds a new interstitial, which shows itself
     * from onAdLoaded once ready.
     */
    public void showfulladd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd
                .setAdUnitId(getString(R.string.interstitial_full_screen));

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }

    /**
     * isLoaded keeps show from running before an ad has arrived.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }


    /**
     * The banner pauses before the activity pauses and resumes after it resumes, so it runs only
     * while the screen is visible.
     */
    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        // A test still on is turned off, so the torch and the ringtone end with the screen.
        if (!isOff) {
            new OnOffClickListener().onClick(onoff);
        }
        super.onDestroy();
    }

    // Test toggle: turns the torch and the selected ringtone on or off
    class OnOffClickListener implements View.OnClickListener {

        /**
         * A click starts the test when isOff is true and stops it otherwise; each branch ends by
         * setting the button image and isOff.
         */
        @Override
        public void onClick(View v) {
            if (isOff) {
                // The torch needs both the flash preference, true by default, and a device that
                // reports a camera flash; if either is missing, only the sound plays.
                if (pref.getBoolean("flash", true)
                        && getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_CAMERA_FLASH)) {
                    try {
                        // Camera.open returns the first back-facing camera; the torch setting is
                        // written back with setParameters before startPreview.
                        cam = Camera.open();
                        Camera.Parameters p = cam.getParameters();
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        cam.setParameters(p);
                        cam.startPreview();
                    } catch (Exception e) {
                        // Devices without a usable camera end up here, leaving cam null, so the
                        // off branch has nothing to release.
                        e.printStackTrace();
                    }
                }
                // pos picks the sound as in ClapActivity: 0 plays siren1 and 1 to 7 play ring1 to
                // ring7, so pos 5 plays ring5. Looping keeps it sounding until the off branch
                // stops it.
                if (pref.getBoolean("siren", true)) {
                    try {
                        if (pos == 0) {
                            mp = MediaPlayer
                                    .create(getApplicationContext(), R.raw.siren1);
                        } else if (pos == 1) {
                            mp = MediaPlayer
                                    .create(getApplicationContext(), R.raw.ring1);
                        } else if (pos == 2) {
                            mp = MediaPlayer
                                    .create(getApplicationContext(), R.raw.ring2);
                        } else if (pos == 3) {
                            mp = MediaPlayer
                                    .create(getApplicationContext(), R.raw.ring3);
                        } else if (pos == 4) {
                            mp = MediaPlayer
                                    .create(getApplicationContext(), R.raw.ring4);
                        } else if (pos == 5) {
                            mp = MediaPlayer
                                    .create(getApplicationContext(), R.raw.ring5);
                        } else if (pos == 6) {
                            mp = MediaPlayer
                                    .create(getApplicationContext(), R.raw.ring6);
                        } else if (pos == 7) {
                            mp = MediaPlayer
                                    .create(getApplicationContext(), R.raw.ring7);
                        }
                        mp.setLooping(true);
                        mp.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
                onoff.setBackgroundResource(R.drawable.on);
                isOff = false;
            } else {
                // The off branch checks each resource for null, since either may never have been
                // opened when its preference was off or the torch could not start.
                if (cam != null) {
                    try {
                        cam.stopPreview();
                        cam.release();
                        cam = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // stop and then release free the player; setting mp to null lets the next on click
                // create a new one.
                if (mp != null) {
                    mp.stop();
                    mp.release();
                    mp = null;
                }
                onoff.setBackgroundResource(R.drawable.off);
                isOff = true;
            }
        }
    }


    class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view,
                                   int position, long id) {
            // Writing the static pos makes the choice visible to ClapActivity and to the next test
            // here. Each branch shows the same text, select_ and the index, so position 3 shows
            // select_3, and the eight branches cover every spinner entry.
            pos = position;
            if (position == 0) {
                Toast.makeText(SettingNewActivity.this, "select_" + position, Toast.LENGTH_LONG).show();
            }
            if (position == 1) {
                Toast.makeText(SettingNewActivity.this, "select_" + position, Toast.LENGTH_LONG).show();
            }
            if (position == 2) {
                Toast.makeText(SettingNewActivity.this, "select_" + position, Toast.LENGTH_LONG).show();
            }
            if (position == 3) {
                Toast.makeText(SettingNewActivity.this, "select_" + position, Toast.LENGTH_LONG).show();
            }
            if (position == 4) {
                Toast.makeText(SettingNewActivity.this, "select_" + position, Toast.LENGTH_LONG).show();
            }
            if (position == 5) {
                Toast.makeText(SettingNewActivity.this, "select_" + position, Toast.LENGTH_LONG).show();
            }
            if (position == 6) {
                Toast.makeText(SettingNewActivity.this, "select_" + position, Toast.LENGTH_LONG).show();
            }
            if (position == 7) {
                Toast.makeText(SettingNewActivity.this, "select_" + position, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    class SirenCheckListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // commit writes the value at once, so the next test here already follows the siren
            // checkbox.
            if (siren_check.isChecked()) {
                SharedPreferences.Editor ed = pref.edit();
                ed.putBoolean("siren", true);
                ed.commit();
            } else {
                SharedPreferences.Editor ed = pref.edit();
                ed.putBoolean("siren", false);
                ed.commit();
            }
        }

    }

    class FlashCheckListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Same as the siren checkbox, for the flash key that the test's torch step reads.
            if (flashlight_check.isChecked()) {
                SharedPreferences.Editor ed = pref.edit();
                ed.putBoolean("flash", true);
                ed.commit();
            } else {
                SharedPreferences.Editor ed = pref.edit();
                ed.putBoolean("flash", false);
                ed.commit();
            }
        }
    }

    /**
     * Starts an interstitial load and closes the screen; onDestroy then turns off any running
     * test, and the ad shows whenever it finishes loading.
     */
    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showfulladd();
            finish();

        }
    }


}

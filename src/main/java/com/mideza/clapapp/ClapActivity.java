/*
 * Main clap-alert screen: it loads a banner ad, prepares a looping MediaPlayer for the ringtone
 * picked in SettingNewActivity, and switches the SoundAndShakeActivity service on and off from one
 * button whose right-hand icon follows what that service reports. On Android 6.0 and later it
 * first asks for camera and microphone access through a custom dialog. Opening settings, going
 * home and stopping the service each start an interstitial ad load, and the ad shows itself once
 * loaded. The state it reads from other classes is the static SettingNewActivity.pos and
 * SoundAndShakeActivity.isInstanceCreated().
 */
package com.mideza.clapapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Clicks on the settings and how-to buttons come to onClick here; the service button has its own
 * listener class.
 */
public class ClapActivity extends AppCompatActivity implements View.OnClickListener {

    private AdView mAdView;
    Camera cam;
    Boolean isOff = true;
    /**
     * Created in onCreate from the current ringtone index and released in onDestroy.
     */
    MediaPlayer mp;
    SharedPreferences pref;
    public Button onoff, howtouse, serviceonoff;
    public Button setting;
    SharedPreferences appPreferences;

    boolean isAppInstalled = false;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clap);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // bind must run before the service icon and listener below use serviceonoff, because bind
        // is the step that looks that button up.
        bind();

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        showadmobnative();

        appPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // SettingNewActivity.pos picks the sound: 0 is siren1 and 1 to 7 are ring1 to ring7, so
        // with pos 3 the player holds ring3. The index is read only here, so a later choice takes
        // effect the next time this screen is created.
        if (SettingNewActivity.pos == 0) {
            mp = MediaPlayer
                    .create(getApplicationContext(), R.raw.siren1);
        } else if (SettingNewActivity.pos == 1) {
            mp = MediaPlayer
                    .create(getApplicationContext(), R.raw.ring1);
        } else if (SettingNewActivity.pos == 2) {
            mp = MediaPlayer
                    .create(getApplicationContext(), R.raw.ring2);
        } else if (SettingNewActivity.pos == 3) {
            mp = MediaPlayer
                    .create(getApplicationContext(), R.raw.ring3);
        } else if (SettingNewActivity.pos == 4) {
            mp = MediaPlayer
                    .create(getApplicationContext(), R.raw.ring4);
        } else if (SettingNewActivity.pos == 5) {
            mp = MediaPlayer
                    .create(getApplicationContext(), R.raw.ring5);
        } else if (SettingNewActivity.pos == 6) {
            mp = MediaPlayer
                    .create(getApplicationContext(), R.raw.ring6);
        } else if (SettingNewActivity.pos == 7) {
            mp = MediaPlayer
                    .create(getApplicationContext(), R.raw.ring7);
        }
        mp.setLooping(true);

        // This sets the icon only for the state at creation; ServiceToggleListener keeps it in
        // step after that.
        if (SoundAndShakeActivity.isInstanceCreated()) {
            serviceonoff.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.on50, 0);
        } else {
            serviceonoff.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.off50, 0);
        }

        // Runtime permission checks exist only from API 23 (M), so older versions skip the dialog.
        // From M on, the dialog shows when either camera or record-audio access is still missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {
            permissionDialog();
        }
        serviceonoff.setOnClickListener(new ServiceToggleListener());
    }

    /**
     * Shows a non-cancelable explanation dialog whose OK button requests camera and record-audio
     * together under request code 100 and then dismisses it.
     */
    public void permissionDialog() {
        final Dialog dialog = new Dialog(ClapActivity.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.setContentView(R.layout.premissiondialog);
        dialog.setTitle(getResources().getString(R.string.permission));
        dialog.setCancelable(false);
        Button dialogButton = (Button) dialog.findViewById(R.id.ok);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 100);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Looks up the buttons and makes this activity the click handler for settings and how-to; pref
     * is the same default preferences file that appPreferences gets in onCreate.
     */
    private void bind() {
        serviceonoff = (Button) findViewById(R.id.serviceonoff);
        setting = (Button) findViewById(R.id.setting);
        setting.setOnClickListener(this);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        howtouse = (Button) findViewById(R.id.howtouse);
        howtouse.setOnClickListener(this);
    }


    /**
     * Builds a new interstitial on each call and asks for an ad. The listener shows it from
     * onAdLoaded, so the ad appears only when loading finishes, whatever navigation the caller has
     * started since.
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
     * isLoaded guards show, so a call made before an ad is ready does nothing.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }


    @SuppressLint("ResourceType")
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids with no case are ignored.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.setting:
                settingcall();
                break;
            case R.id.howtouse:
                // The positive button's listener is empty because an AlertDialog button closes its
                // dialog by itself.
                new AlertDialog.Builder(this)
                        .setTitle("How to use?")
                        .setMessage(
                                "1.How to help this app?"
                                        + "\n"
                                        + "This app will help you when you will loose your phone."
                                        + "When you will loose your phone just clap your hands and phone will start ringging."
                                        + "\n"
                                        + "\n"
                                        + "2. Does it work in silent mode?"
                                        + "\n"
                                        + "Yes, this app runs alert even if phone is in silent mode."
                                        + "\n"
                                        + " ")
                        .setPositiveButton(android.R.string.yes,
                                new DialogCloseListener())
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return (super.onCreateOptionsMenu(menu));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow, enabled in onCreate, starts an interstitial load and then opens
        // MainActivity as a new activity; the item still goes on to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                showfulladd();
                startActivity(new Intent(this, MainActivity.class));
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Same pattern as the up arrow: request an interstitial, then open SettingNewActivity.
     */
    private void settingcall() {
        showfulladd();
        startActivity(new Intent(this, SettingNewActivity.class));
    }


    class DialogCloseListener implements android.content.DialogInterface.OnClickListener {

        @SuppressLint("CommitPrefEdits")
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    private void showadmobnative() {
    }

    /**
     * The banner pauses before super.onPause and resumes after super.onResume, so it runs only
     * while the screen is in the foreground.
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

    /**
     * Releases the banner and the media player so neither holds native resources once the screen
     * ends.
     */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (mp != null) {
            mp.release();
        }
        super.onDestroy();
    }


    // Starts or stops the clap detection service and updates the toggle icon
    class ServiceToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // Stopping also starts an interstitial load; starting does not. The icon is set at
            // once from the branch taken, not from a later report by the service.
            if (SoundAndShakeActivity.isInstanceCreated()) {
                showfulladd();
                stopService(new Intent(ClapActivity.this, SoundAndShakeActivity.class));
                serviceonoff.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.off50, 0);
            } else {
                startService(new Intent(ClapActivity.this, SoundAndShakeActivity.class));
                serviceonoff.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.on50, 0);
            }
        }
    }

}

/*
 * Exercises SettingNewActivity's checkboxes, ringtone spinner, test toggle and back button. setUp
 * builds one resumed activity per test, reports a camera flash so that the torch path runs, and
 * reads the same default preferences the service uses. tearDown resets the static pos, which would
 * otherwise leak into later tests.
 */
package com.mideza.clapapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingNewActivityTest {

    private ActivityController<SettingNewActivity> controller;
    private SettingNewActivity activity;
    private SharedPreferences pref;

    @Before
    public void setUp() {
        // This is the same media info as in the other tests, so any raw ringtone can be created
        // and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(SettingNewActivity.class).setup();
        activity = controller.get();
        // The flash feature is set after setup, so the activity must check for it when the toggle
        // is pressed, not when it is created.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        pref = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @After
    public void tearDown() {
        // pos is static, so a value chosen in one test would carry into the next test in the same
        // process.
        SettingNewActivity.pos = 0;
    }

    @Test
    public void flashAndSirenCheckboxesSaveTheirState() {
        assertEquals("flash", activity.flashlight_check.getText().toString());
        assertEquals("siren", activity.siren_check.getText().toString());
        assertTrue(activity.flashlight_check.isChecked());
        assertTrue(activity.siren_check.isChecked());

        activity.flashlight_check.performClick();
        activity.siren_check.performClick();
        // Reading with a default of true shows the click wrote false rather than leaving the key
        // absent; the later read with a default of false shows a second click writes true again.
        assertFalse(pref.getBoolean("flash", true));
        assertFalse(pref.getBoolean("siren", true));
        activity.siren_check.performClick();
        assertTrue(pref.getBoolean("siren", false));
    }

    @Test
    public void choosingARingtoneSetsPosAndTheTestTogglePlaysIt() {
        SpinnerAdapter adapter = activity.spinner1.getAdapter();
        // The eight rows, Ring_1 to Ring_8, match the eight RINGTONES entries, and row i shows
        // Ring_(i+1).
        assertEquals(8, adapter.getCount());
        for (int i = 0; i < 8; i++) {
            TextView row = (TextView) adapter.getView(i, null, activity.spinner1).findViewById(R.id.song_name);
            assertEquals("Ring_" + (i + 1), row.getText().toString());
        }

        activity.spinner1.setSelection(3);
        // The selection listener runs through the main looper, so the looper must be idled before
        // pos and the toast are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, SettingNewActivity.pos);
        assertEquals("select_3", ShadowToast.getTextOfLatestToast());
        // A screen built afterwards must show the saved position 3 and must not reset pos while it
        // sets up its spinner.
        SettingNewActivity reopened = Robolectric.buildActivity(SettingNewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, SettingNewActivity.pos);
        assertEquals(3, reopened.spinner1.getSelectedItemPosition());
        activity.onoff.performClick();
        // Position 3 plays ring3, while position 0, the default in the next test, plays siren1.
        assertEquals(R.raw.ring3, shadowOf(activity.mp).getSourceResId());
    }

    @Test
    public void testToggleLightsAndRingsThenReleasesBoth() {
        activity.onoff.performClick();
        MediaPlayer player = activity.mp;
        assertEquals(R.raw.siren1, shadowOf(player).getSourceResId());
        assertTrue(player.isLooping());
        assertTrue(player.isPlaying());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, activity.cam.getParameters().getFlashMode());
        assertEquals(R.drawable.on, shadowOf(activity.onoff.getBackground()).getCreatedFromResId());

        // A second click must release the player, leaving it in END, and set both fields to null
        // so that the toggle can start again.
        activity.onoff.performClick();
        assertNull(activity.mp);
        assertNull(activity.cam);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(R.drawable.off, shadowOf(activity.onoff.getBackground()).getCreatedFromResId());
    }

    @Test
    public void testToggleFollowsTheUncheckedSettings() {
        activity.flashlight_check.performClick();
        activity.siren_check.performClick();
        activity.onoff.performClick();
        assertNull(activity.mp);
        assertNull(activity.cam);
    }

    @Test
    public void theTestEndsAfterTheSettingsAreUncheckedOrTheScreenCloses() {
        activity.onoff.performClick();
        MediaPlayer player = activity.mp;
        // Unchecking the settings while the test runs must not strand the torch or the player: the
        // next click still ends both.
        activity.flashlight_check.performClick();
        activity.siren_check.performClick();
        activity.onoff.performClick();
        assertNull(activity.cam);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        activity.flashlight_check.performClick();
        activity.siren_check.performClick();
        activity.onoff.performClick();
        player = activity.mp;
        // Closing the screen while the test runs must also release the torch and the player.
        controller.pause().stop().destroy();
        assertNull(activity.cam);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void backClosesTheScreen() {
        activity.iv_back.performClick();
        assertTrue(activity.isFinishing());
    }
}

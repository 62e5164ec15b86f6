/*
 * Checks ClapActivity under Robolectric: the permission dialog and its request, the how-to dialog,
 * the moves to MainActivity and SettingNewActivity, and the banner's lifecycle and interstitial.
 * Each test builds a fresh activity with setup(), and started activities are only read from the
 * shadow's queue, never launched.
 */
package com.mideza.clapapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ClapActivityTest {

    @Before
    public void setUp() {
        // The shadow MediaPlayer needs media info for each source before it can prepare; here
        // every source gets a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private static ClapActivity open() {
        return Robolectric.buildActivity(ClapActivity.class).setup().get();
    }

    private static String nextStarted(ClapActivity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next one,
        // and it gives null when nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void missingPermissionsShowADialogWhoseOkAsksForThem() {
        ClapActivity activity = open();
        // No permission is granted by default here, so opening the screen must show the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.permission), shadowOf(dialog).getTitle());
        // Back must leave the dialog open, so the only way on is its OK button.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.ok).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        // The request must use code 100 and ask for camera and microphone together, in that order,
        // and OK must also close the dialog.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                request.requestedPermissions);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void grantedPermissionsShowNoDialog() {
        // Granting both permissions on the application before the activity is built is what keeps
        // the dialog from appearing.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        open();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void howToUseShowsItsDialog() {
        ClapActivity activity = open();
        activity.howtouse.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("How to use?", ((TextView) dialog.findViewById(
                android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void upArrowOpensMainActivity() {
        ClapActivity activity = open();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void settingOpensTheSettingsScreen() {
        ClapActivity activity = open();
        activity.setting.performClick();
        assertEquals(SettingNewActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void bannerFollowsTheScreenAndSettingsAskForAnInterstitial() {
        ActivityController<ClapActivity> controller = Robolectric.buildActivity(ClapActivity.class).setup();
        AdView banner = (AdView) controller.get().findViewById(R.id.adView);
        // A request stored on the AdView shows that setup asked for a banner.
        assertNotNull(banner.request);
        controller.pause();
        assertTrue(banner.paused);
        controller.resume();
        assertFalse(banner.paused);

        controller.get().setting.performClick();
        assertNotNull(controller.get().mInterstitialAd);
        // Closing goes through pause, stop and destroy as a real close does, and the banner must
        // be destroyed by the end.
        controller.pause().stop().destroy();
        assertTrue(banner.destroyed);
    }
}

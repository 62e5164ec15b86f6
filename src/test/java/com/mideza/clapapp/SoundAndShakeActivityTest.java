/*
 * Runs the real service against a scripted microphone: ShadowAudioRecord hands every AudioRecord
 * the Microphone below, and clap() injects one peak and polls the main looper until the service
 * starts an activity or has read past the peak. setUp sets the volume to 3 so that the restored
 * level can be told from the maximum. tearDown destroys a live service and resets the statics
 * shared by the service, LighterActivity and SettingNewActivity, since they outlive a single test.
 */
package com.mideza.clapapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundAndShakeActivityTest {

    /**
     * 32000 is above CLAP_AMPLITUDE (28000) and the 16000 used in the noise test is below it, so
     * both sides of the threshold are covered.
     */
    static final short CLAP = 32000;

    /** The microphone: room noise and speech peaking at a third of full scale, and a peak when asked. */
    static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Both counters are written by the service's listener thread and read by the test thread,
         * which is why they are atomic.
         */
        final AtomicInteger next = new AtomicInteger();
        final AtomicInteger reads = new AtomicInteger();

        @Override
        public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
            for (int i = 0; i < size; i++) {
                // The sine peaks at 11000, well below 28000, so plain reads never trigger an
                // alert; sin(i/3) repeats about every 19 samples.
                buffer[offset + i] = (short) (11000 * Math.sin(i / 3.0));
            }
            // getAndSet(0) consumes the peak, so it lands in exactly one buffer, at its middle
            // sample.
            int peak = next.getAndSet(0);
            if (peak != 0) {
                buffer[offset + size / 2] = (short) peak;
            }
            reads.incrementAndGet();
            return size;
        }
    }

    private final Microphone microphone = new Microphone();
    private Application app;
    private AudioManager audio;
    private int max;
    private ServiceController<SoundAndShakeActivity> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowAudioRecord.setSourceProvider(record -> microphone);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
    }

    @After
    public void tearDown() {
        if (SoundAndShakeActivity.isInstanceCreated()) {
            service.destroy();
        }
        ShadowAudioRecord.clearSource();
        // These statics survive between tests in one JVM, so they go back to the values the code
        // starts with.
        SoundAndShakeActivity.ch = true;
        SoundAndShakeActivity.mp = null;
        SoundAndShakeActivity.cam = null;
        LighterActivity.active = false;
        SettingNewActivity.pos = 0;
    }

    /** Feeds a peak and returns the activity the service then starts, or null. */
    private Intent clap(int peak) throws InterruptedException {
        // Requiring more than three reads past the current count gives the listener time to read
        // the peak and post its alert before the test decides that nothing started.
        int after = microphone.reads.get() + 3;
        microphone.next.set(peak);
        // Polls for up to about 5 seconds, 500 rounds of 10 ms, and idles the main looper each
        // round so that posted AlertRunnables run.
        for (int i = 0; i < 500; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            // The loop stops on a started activity, or once the peak is consumed and enough reads
            // have passed; the final idle and second look catch an alert posted during that last
            // read.
            if (started != null || (microphone.next.get() == 0 && microphone.reads.get() > after)) {
                shadowOf(Looper.getMainLooper()).idle();
                return started != null ? started : shadowOf(app).getNextStartedActivity();
            }
        }
        fail("the microphone was not read");
        return null;
    }

    private static int icon(ClapActivity activity) {
        // Index 2 of the compound drawables is the right-hand one, where the on/off icon is
        // expected.
        return shadowOf(activity.serviceonoff.getCompoundDrawables()[2]).getCreatedFromResId();
    }

    @Test
    public void serviceonoffStartsAndStopsTheService() {
        ClapActivity activity = Robolectric.buildActivity(ClapActivity.class).setup().get();
        assertEquals(R.drawable.off50, icon(activity));
        activity.serviceonoff.performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SoundAndShakeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(R.drawable.on50, icon(activity));

        service = Robolectric.buildService(SoundAndShakeActivity.class, started).create().startCommand(0, 1);
        // A ClapActivity built while the service is alive must also show on50, not only the one
        // that was clicked.
        assertEquals(R.drawable.on50, icon(Robolectric.buildActivity(ClapActivity.class).setup().get()));
        activity.serviceonoff.performClick();
        assertEquals(SoundAndShakeActivity.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(R.drawable.off50, icon(activity));
        service.destroy();
        assertFalse(SoundAndShakeActivity.isInstanceCreated());
    }

    @Test
    public void aClapLightsTheTorchRingsAndOpensTheAlertScreen() throws Exception {
        SettingNewActivity.pos = 2;
        service = Robolectric.buildService(SoundAndShakeActivity.class).create();
        Intent alert = clap(CLAP);
        assertEquals(LighterActivity.class.getName(), alert.getComponent().getClassName());
        assertTrue((alert.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(SoundAndShakeActivity.ch);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH,
                SoundAndShakeActivity.cam.getParameters().getFlashMode());
        MediaPlayer player = SoundAndShakeActivity.mp;
        assertEquals(R.raw.ring2, shadowOf(player).getSourceResId());
        assertTrue(player.isLooping());
        assertTrue(player.isPlaying());
        // curvol holds the level from before the alert, 3, while the stream itself is at the
        // maximum.
        assertEquals(3, SoundAndShakeActivity.curvol);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Lowering the volume to 1 and letting two seconds pass shows VolumeRunnable's repost
        // raising it back to the maximum.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void speechAndLoudNoiseSetOffNothing() throws Exception {
        service = Robolectric.buildService(SoundAndShakeActivity.class).create();
        // A 16000 peak over the 11000 noise stays below 28000, so no activity starts and ch and mp
        // are left as they were.
        assertNull(clap(16000));
        assertTrue(SoundAndShakeActivity.ch);
        assertNull(SoundAndShakeActivity.mp);
    }

    @Test
    public void theAlertFollowsTheUncheckedSettings() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("flash", false).putBoolean("siren", false).commit();
        service = Robolectric.buildService(SoundAndShakeActivity.class).create();
        assertEquals(LighterActivity.class.getName(), clap(CLAP).getComponent().getClassName());
        assertNull(SoundAndShakeActivity.cam);
        assertNull(SoundAndShakeActivity.mp);
        // With the siren off, runnable2 never runs, so the volume stays at its starting 3.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void foundEndsTheAlertAfterTheSettingsAreUnchecked() throws Exception {
        service = Robolectric.buildService(SoundAndShakeActivity.class).create();
        // The alert intent from clap() is used to build LighterActivity, as the system would
        // launch it.
        LighterActivity lighter = Robolectric.buildActivity(LighterActivity.class, clap(CLAP)).setup().get();
        MediaPlayer player = SoundAndShakeActivity.mp;
        // Unchecking the settings after the alert has started must not stop Found from releasing
        // what the alert already started.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("flash", false).putBoolean("siren", false).commit();
        lighter.findViewById(R.id.found).performClick();
        assertNull(SoundAndShakeActivity.cam);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void foundEndsTheAlertOnceAndALaterClapAlertsAgain() throws Exception {
        service = Robolectric.buildService(SoundAndShakeActivity.class).create();
        Intent alert = clap(CLAP);
        ActivityController<LighterActivity> lighter = Robolectric.buildActivity(LighterActivity.class, alert).setup();
        MediaPlayer player = SoundAndShakeActivity.mp;
        // A second clap while LighterActivity is open must start nothing.
        assertNull(clap(CLAP));

        lighter.get().findViewById(R.id.found).performClick();
        assertTrue(lighter.get().isFinishing());
        assertTrue(SoundAndShakeActivity.ch);
        assertNull(SoundAndShakeActivity.mp);
        assertNull(SoundAndShakeActivity.cam);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Setting the volume to 2 after Found and idling two seconds checks that the volume repost
        // was removed, since a live repost would push it back to the maximum.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        lighter.pause().stop().destroy();
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // After Found, ch is true again, so a new clap must raise a new alert.
        alert = clap(CLAP);
        assertFalse(SoundAndShakeActivity.ch);
        lighter = Robolectric.buildActivity(LighterActivity.class, alert).setup();
        // Destroying the service broadcasts ACTION_FINISH, and the idle delivers it to the open
        // alert screen, which must then finish.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lighter.get().isFinishing());
    }
}

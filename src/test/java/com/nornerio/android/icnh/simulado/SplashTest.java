/*
 * Tests SplashActivity's timing. With IsAdsOn false it starts MainActivity at once and nothing
 * later. Otherwise it waits for the SplashDuration stored in MySimuladoPrefs, while the remote
 * splash_screen_duration is stored for the next launch. launch() only creates the activity, so the
 * remote value can be set before the fetch listener runs. Destroying the activity early cancels
 * the hand-over.
 */
package com.nornerio.android.icnh.simulado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** SplashActivity's launch rules: ads off, the stored duration, the remote duration kept for next time. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("MySimuladoPrefs", 0);

    /** Created only: the remote value is set before the fetch listener runs. */
    private static SplashActivity launch(long remoteSeconds) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(
                Collections.singletonMap("splash_screen_duration", remoteSeconds));
        return splash;
    }

    @Test
    public void adsOffStartsMainAtOnce() {
        prefs.edit().putBoolean("IsAdsOn", false).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // Six seconds later no second MainActivity start is queued.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void durationFromPrefsAndRemoteValueKeptForNextLaunch() {
        prefs.edit().putLong("SplashDuration", 2).commit();
        SplashActivity splash = launch(0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // At 1 second the stored 2 seconds have not passed yet.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The value stored for next time is already 5 rather than the remote 0, while this launch
        // still uses the 2 seconds read at its start.
        assertEquals(5, prefs.getLong("SplashDuration", -1));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After a second more, the 2 seconds have passed and MainActivity starts.
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        launch(8);
        ShadowLooper.idleMainLooper();
        // A remote 8 is stored as it is.
        assertEquals(8, prefs.getLong("SplashDuration", -1));
    }

    @Test
    public void splashClosedBeforeTheCountdownEndsStartsNothing() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().destroy().get();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}

/*
 * Checks what the launch screen does in three protection set-ups: none, passcode only, and
 * passcode with fingerprint. Protection is turned on by writing the PROTECTION_SP preferences, so
 * protect has to run before startSplash builds the activity. proceed types a code, taps proceed
 * and drains the main looper, then returns whichever toast was shown last. Started activities are
 * read from the splash's shadow, which hands out each started intent once.
 */
package com.fennodex.avplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdView;
import com.fennodex.avplayer.activities.DashboardActivity;
import com.fennodex.avplayer.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void withoutProtectionTheSplashOpensTheRecentVideosTab() {
        // No protection preferences are written here, so the screen that comes up is expected to
        // be the dashboard, not the splash.
        Device.grantStorage();
        Device.startMediaStore();
        Activity screen = Device.launch();

        assertTrue(screen instanceof DashboardActivity);
        assertEquals("Recent", ((TextView) screen.findViewById(R.id.headlineTv)).getText().toString());
        // the six fragments are added, the recent videos shown
        assertEquals(6, ((DashboardActivity) screen).getSupportFragmentManager().getFragments().size());
        // findFragmentByTag gives null for a tag nobody used, so a wrong tag makes this line throw
        // rather than fail the assert.
        assertTrue(((DashboardActivity) screen).getSupportFragmentManager().findFragmentByTag("1").isVisible());
        // unpaid: the dashboard's banner is set up
        assertTrue(((ViewGroup) screen.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void withProtectionTheSplashAsksThePasscode() {
        protect(false);
        Activity splash = startSplash();

        assertEquals(View.VISIBLE, splash.findViewById(R.id.passwordRl).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.logoIv).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.fingerprintBtn).getVisibility());

        // An empty code and a wrong code each give their own toast and queue no intent, so the
        // null check covers both taps.
        assertEquals("Enter Passcode...", proceed(splash, ""));
        assertEquals("Invalid Passcode...", proceed(splash, "9999"));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The right code, the "1234" written by protect, queues the dashboard's intent and
        // finishes the splash.
        proceed(splash, "1234");
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withFingerprintTheSplashOpensTheBiometricPrompt() {
        protect(true);
        AppCompatActivity splash = startSplash();

        assertEquals(View.VISIBLE, splash.findViewById(R.id.fingerprintBtn).getVisibility());
        // The prompt's fragment is there without any tap on the fingerprint button, so the splash
        // opens it by itself during start-up.
        assertNotNull(splash.getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment"));
    }

    /**
     * commit writes the values before it returns, so they are in place when the splash reads them.
     */
    private static void protect(boolean fingerprint) {
        RuntimeEnvironment.getApplication().getSharedPreferences("PROTECTION_SP", Context.MODE_PRIVATE).edit()
                .putBoolean("PROTECTION_ENABLED", true).putString("PASS_CODE", "1234")
                .putBoolean("FINGERPRINT_ENABLED", fingerprint).commit();
    }

    /**
     * The type parameter only spares callers a cast; asking for a type the splash is not fails
     * with ClassCastException where the result is used. The intent carries MAIN and LAUNCHER, as a
     * start from the home screen does.
     */
    private static <T extends Activity> T startSplash() {
        @SuppressWarnings("unchecked")
        T splash = (T) Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Device.idle(Duration.ofSeconds(2));
        return splash;
    }

    private static String proceed(Activity splash, String passcode) {
        ((EditText) splash.findViewById(R.id.passcodeEt)).setText(passcode);
        splash.findViewById(R.id.proceedTv).performClick();
        // Draining the main looper lets the work the tap posted, its toast included, run before
        // the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }
}

/*
 * Tests the passcode screen in its two states, selected by what the PROTECTION_SP preferences hold
 * when the screen starts. With no passcode saved, the new-setup panel rejects bad input through
 * toasts and, on a valid confirmation, saves the passcode and the fingerprint choice. With a
 * passcode saved, the update panel demands the previous passcode before it changes the fingerprint
 * setting, replaces the passcode or removes protection. Each test reads the same preferences the
 * screen writes.
 */
package com.fennodex.avplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.fennodex.avplayer.activities.ProtectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProtectionTest {

    private SharedPreferences sp;

    @Before
    public void fingerprintReader() {
        // The shadow reader reports fingerprint hardware present for every test before any screen
        // starts.
        Context app = RuntimeEnvironment.getApplication();
        ShadowFingerprintManager reader = Shadow.extract(app.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        sp = app.getSharedPreferences("PROTECTION_SP", Context.MODE_PRIVATE);
    }

    @Test
    public void aNewPasscodeNeedsFourCharactersAndItsConfirmation() {
        ProtectionActivity screen = Robolectric.buildActivity(ProtectionActivity.class).setup().get();
        // With no passcode saved, the new-setup panel is the one shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.newSetupLl).getVisibility());

        // Rejected cases, in order: empty, shorter than four characters, and a confirmation that
        // differs; none of them enables protection.
        assertEquals("Enter Passcode...", click(screen, R.id.newConfirmBtn, R.id.newPassEt, "", R.id.newConfirmPassEt, ""));
        assertEquals("Passcode must atleast 4 characters long...", click(screen, R.id.newConfirmBtn, R.id.newPassEt, "123", R.id.newConfirmPassEt, "123"));
        assertEquals("Passcode doesn't match...", click(screen, R.id.newConfirmBtn, R.id.newPassEt, "1234", R.id.newConfirmPassEt, "1243"));
        assertFalse(sp.getBoolean("PROTECTION_ENABLED", false));

        // The fingerprint switch is turned on before the valid confirm, so it is saved with the
        // passcode, and the update panel then shows with its switch checked.
        screen.findViewById(R.id.newFingerSwitch).performClick();
        click(screen, R.id.newConfirmBtn, R.id.newPassEt, "1234", R.id.newConfirmPassEt, "1234");
        assertTrue(sp.getBoolean("PROTECTION_ENABLED", false));
        assertEquals("1234", sp.getString("PASS_CODE", ""));
        assertTrue(sp.getBoolean("FINGERPRINT_ENABLED", false));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.upSetupLl).getVisibility());
        assertTrue(((CompoundButton) screen.findViewById(R.id.upFingerSwitch)).isChecked());
    }

    @Test
    public void updateFingerprintAndRemoveCheckThePreviousPasscode() {
        // Preferences saved before the screen starts make it open on the update panel.
        sp.edit().putBoolean("PROTECTION_ENABLED", true).putString("PASS_CODE", "1234").commit();
        ProtectionActivity screen = Robolectric.buildActivity(ProtectionActivity.class).setup().get();
        CompoundButton fingerSwitch = screen.findViewById(R.id.upFingerSwitch);

        // With the previous-passcode field empty, a toast asks for it and the switch turns back
        // off.
        fingerSwitch.performClick();
        assertEquals("Enter Previous Passcode...", ShadowToast.getTextOfLatestToast());
        assertFalse(fingerSwitch.isChecked());
        // click fills upPassEt only; the confirm field keeps whatever it held.
        assertEquals("Invalid Passcode...", click(screen, R.id.upUpdateBtn, R.id.upPrevPassEt, "4321", R.id.upPassEt, "5678"));

        fingerSwitch.performClick(); // with the wrong previous passcode left in its field
        assertFalse(fingerSwitch.isChecked());
        assertFalse(sp.getBoolean("FINGERPRINT_ENABLED", false));

        ((EditText) screen.findViewById(R.id.upPrevPassEt)).setText("1234");
        // With the right previous passcode, the same click saves the fingerprint setting.
        fingerSwitch.performClick();
        assertTrue(sp.getBoolean("FINGERPRINT_ENABLED", false));
        ((EditText) screen.findViewById(R.id.upConfirmPassEt)).setText("5678");
        // The confirm field was set to 5678 just above, since click does not touch it, so the
        // update replaces 1234 with 5678.
        click(screen, R.id.upUpdateBtn, R.id.upPrevPassEt, "1234", R.id.upPassEt, "5678");
        assertEquals("5678", sp.getString("PASS_CODE", ""));

        // After the update, 1234 no longer counts; removing with 5678 clears PROTECTION_ENABLED,
        // deletes PASS_CODE and brings back the new-setup panel.
        assertEquals("Invalid Passcode...", click(screen, R.id.upRemoveBtn, R.id.upPrevPassEt, "1234", R.id.upPassEt, ""));
        click(screen, R.id.upRemoveBtn, R.id.upPrevPassEt, "5678", R.id.upPassEt, "");
        assertFalse(sp.getBoolean("PROTECTION_ENABLED", false));
        assertFalse(sp.contains("PASS_CODE"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.newSetupLl).getVisibility());
    }

    /** Types the two fields, presses the button and returns the toast it shows. */
    private static String click(ProtectionActivity screen, int button, int field, String text, int otherField, String otherText) {
        ((EditText) screen.findViewById(field)).setText(text);
        ((EditText) screen.findViewById(otherField)).setText(otherText);
        // The press is followed by an idle, so toasts the screen posts are shown; ShadowToast
        // keeps the latest toast of the whole test, so a press that shows none returns an earlier
        // one.
        screen.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }
}

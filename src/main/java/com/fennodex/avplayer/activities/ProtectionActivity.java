/*
 * Lets the user set up, change or remove an app passcode and turn fingerprint unlock on or off.
 * Everything is stored in the PROTECTION_SP preferences file, which the splash screen reads at
 * launch. onCreate binds two alternative panels, a new-setup form and an update/remove form, and
 * checkProtectionEnabled shows only one of them, chosen by the PROTECTION_ENABLED flag. Each
 * action checks its inputs, writes through a fresh editor, then calls checkProtectionEnabled again
 * so the visible panel matches what was just saved. The fingerprint switches are shown or hidden
 * once in onCreate, based on the device's fingerprint hardware.
 */
package com.fennodex.avplayer.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.fennodex.avplayer.MyApplication;
import com.fennodex.avplayer.R;

public class ProtectionActivity extends AppCompatActivity {

    private Toolbar toolbar;

    //new setup
    private LinearLayout newSetupLl;
    private EditText newPassEt, newConfirmPassEt;
    private SwitchMaterial newFingerSwitch;
    private Button newConfirmBtn;
    private TextView newNoFingerTv;

    //update setup
    private LinearLayout upSetupLl;
    private EditText upPrevPassEt, upPassEt, upConfirmPassEt;
    private SwitchMaterial upFingerSwitch;
    private Button upUpdateBtn, upRemoveBtn;
    private TextView upNoFingerTv;

    private SharedPreferences sp;
    /**
     * Replaced with a new editor by every save method; no editor is kept across calls.
     */
    private SharedPreferences.Editor spEditor;

    /**
     * Cached copy of PROTECTION_ENABLED, refreshed only by checkProtectionEnabled.
     */
    private boolean isProtectionEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set theme according to settings
        MyApplication.setTheTheme(this);
        setContentView(R.layout.activity_protection);

        toolbar = findViewById(R.id.toolbar);

        newSetupLl = findViewById(R.id.newSetupLl);
        newPassEt = findViewById(R.id.newPassEt);
        newConfirmPassEt = findViewById(R.id.newConfirmPassEt);
        newFingerSwitch = findViewById(R.id.newFingerSwitch);
        newConfirmBtn = findViewById(R.id.newConfirmBtn);
        newNoFingerTv = findViewById(R.id.newNoFingerTv);

        upSetupLl = findViewById(R.id.upSetupLl);
        upPrevPassEt = findViewById(R.id.upPrevPassEt);
        upPassEt = findViewById(R.id.upPassEt);
        upConfirmPassEt = findViewById(R.id.upConfirmPassEt);
        upFingerSwitch = findViewById(R.id.upFingerSwitch);
        upUpdateBtn = findViewById(R.id.upUpdateBtn);
        upRemoveBtn = findViewById(R.id.upRemoveBtn);
        upNoFingerTv = findViewById(R.id.upNoFingerTv);

        setSupportActionBar(toolbar);

        //enable back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // SplashActivity opens the same preferences file by name, so the values written here
        // decide whether the lock screen appears on the next launch.
        sp = getSharedPreferences("PROTECTION_SP", MODE_PRIVATE);

        // Runs before the fingerprint switch listener below is attached, so the setChecked calls
        // inside it restore the saved state without triggering updateFingerprintStatus.
        checkProtectionEnabled();

        newConfirmBtn.setOnClickListener(v -> setupNewProtection());

        upUpdateBtn.setOnClickListener(v -> updateProtection());

        upRemoveBtn.setOnClickListener(v -> removeProtection());

        // Each toggle of the update-panel switch requires the current passcode in the
        // previous-passcode field; a rejected toggle is set back to the saved value.
        upFingerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> updateFingerprintStatus());

        // FingerprintManager exists only from API 23 (M), so older devices go straight to the
        // unsupported layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d("CHECK_BIO_AVAIL_TAG", "onCreate: OS >=MARSHMALLOW");
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            //device does not support fingerprint authentication
            if (!fingerprintManager.isHardwareDetected()) {
                Log.d("CHECK_BIO_AVAIL_TAG", "onCreate: Device doesn't support fingerprint authentication");
                fingerPrintNotSupportedUI();
            }
            //user has not enrolled any fingerprints to authenticate with
            else if (!fingerprintManager.hasEnrolledFingerprints()) {
                Log.d("CHECK_BIO_AVAIL_TAG", "onCreate: User hasn't enrolled any fingerprints to authenticate with ");
                fingerPrintSupportedUI();
            } else {
                //everything is ready for fingerprint authentication
                Log.d("CHECK_BIO_AVAIL_TAG", "onCreate: Everything is ready for fingerprint authentication ");
                fingerPrintSupportedUI();
            }
        } else {
            //os version is less than 6.0, no fingerprint for devices with os less than 6
            Log.d("CHECK_BIO_AVAIL_TAG", "onCreate: OS < M ");
            fingerPrintNotSupportedUI();
        }
    }

    //when fingerprint not supported, show ui as like that, feature only for android M and up
    private void fingerPrintNotSupportedUI() {
        // Both panels are changed together, so the layout stays consistent whichever panel
        // checkProtectionEnabled later shows.
        newFingerSwitch.setVisibility(View.GONE);
        upFingerSwitch.setVisibility(View.GONE);
        newNoFingerTv.setVisibility(View.VISIBLE);
        upNoFingerTv.setVisibility(View.VISIBLE);
    }

    //when fingerprint supported, show ui as like that
    private void fingerPrintSupportedUI() {
        newFingerSwitch.setVisibility(View.VISIBLE);
        upFingerSwitch.setVisibility(View.VISIBLE);
        newNoFingerTv.setVisibility(View.GONE);
        upNoFingerTv.setVisibility(View.GONE);
    }

    private void checkProtectionEnabled() {
        // Default false, so a fresh install or a file wiped by removeProtection shows the
        // new-setup panel.
        isProtectionEnabled = sp.getBoolean("PROTECTION_ENABLED", false);
        if (isProtectionEnabled) {
            //protection enabled show update-remove ui
            newSetupLl.setVisibility(View.GONE);
            upSetupLl.setVisibility(View.VISIBLE);

            // Mirrors the stored fingerprint choice onto the update switch each time the panel is
            // refreshed.
            boolean fingerprintEnabled = sp.getBoolean("FINGERPRINT_ENABLED", false);
            if (fingerprintEnabled) {
                upFingerSwitch.setChecked(true);
            } else {
                upFingerSwitch.setChecked(false);
            }
        } else {
            //protection disabled show new setup ui
            newSetupLl.setVisibility(View.VISIBLE);
            upSetupLl.setVisibility(View.GONE);
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: passcode not empty, at least
     * 4 characters after trimming, confirmation not empty, exact match. For example, " 12 34 "
     * trims to "12 34", which is 5 characters and passes the length check. The three keys are
     * written only when every check passes.
     */
    private void setupNewProtection() {
        String passcode = newPassEt.getText().toString().trim();
        String confirmPasscode = newConfirmPassEt.getText().toString().trim();

        if (TextUtils.isEmpty(passcode)) {
            Toast.makeText(this, "Enter Passcode...", Toast.LENGTH_SHORT).show();
            return;
        }
        if (passcode.length() < 4) {
            Toast.makeText(this, "Passcode must atleast 4 characters long...", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(confirmPasscode)) {
            Toast.makeText(this, "Enter Confirm Passcode...", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!passcode.equals(confirmPasscode)) {
            Toast.makeText(this, "Passcode doesn't match...", Toast.LENGTH_SHORT).show();
            return;
        }

        // apply() writes to disk in the background but updates the in-memory values at once, so
        // the checkProtectionEnabled call below already reads PROTECTION_ENABLED as true and
        // switches to the update panel.
        spEditor = sp.edit();
        spEditor.putBoolean("PROTECTION_ENABLED", true);        //protection enabled
        spEditor.putString("PASS_CODE", passcode);              //save the passcode
        spEditor.putBoolean("FINGERPRINT_ENABLED", newFingerSwitch.isChecked());  //save the fingerprint enabled/disabled
        spEditor.apply();

        checkProtectionEnabled();
    }

    /**
     * Accepts a new passcode only when the trimmed previous-passcode entry equals the stored
     * PASS_CODE. The new passcode must meet the same rules as in setup.
     */
    private void updateProtection() {
        String savedPasscode = sp.getString("PASS_CODE", "");
        String previousPasscode = upPrevPassEt.getText().toString().trim();
        String newPasscode = upPassEt.getText().toString().trim();
        String confirmPasscode = upConfirmPassEt.getText().toString().trim();

        if (TextUtils.isEmpty(previousPasscode)) {
            Toast.makeText(this, "Enter Previous Passcode...", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!previousPasscode.equals(savedPasscode)) {
            Toast.makeText(this, "Invalid Passcode...", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(newPasscode)) {
            Toast.makeText(this, "Enter New Passcode...", Toast.LENGTH_SHORT).show();
            return;
        }
        if (newPasscode.length() < 4) {
            Toast.makeText(this, "Passcode must atleast 4 characters long...", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(confirmPasscode)) {
            Toast.makeText(this, "Enter Confirm Passcode...", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!newPasscode.equals(confirmPasscode)) {
            Toast.makeText(this, "Passcode doesn't match...", Toast.LENGTH_SHORT).show();
            return;
        }

        spEditor = sp.edit();
        spEditor.putBoolean("PROTECTION_ENABLED", true);        //protection enabled
        spEditor.putString("PASS_CODE", newPasscode);           //save the passcode
        // The switch's current state is saved together with the new passcode, so one tap stores
        // both.
        spEditor.putBoolean("FINGERPRINT_ENABLED", upFingerSwitch.isChecked());  //save the fingerprint enabled/disabled
        spEditor.apply();

        checkProtectionEnabled();
    }

    /**
     * Checks only the previous-passcode field; the new and confirm fields are ignored here.
     */
    private void removeProtection() {
        String savedPasscode = sp.getString("PASS_CODE", "");
        String previousPasscode = upPrevPassEt.getText().toString().trim();

        if (TextUtils.isEmpty(previousPasscode)) {
            Toast.makeText(this, "Enter Previous Passcode...", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!previousPasscode.equals(savedPasscode)) {
            Toast.makeText(this, "Invalid Passcode...", Toast.LENGTH_SHORT).show();
            return;
        }

        spEditor = sp.edit();
        // clear() removes every key in PROTECTION_SP, so PROTECTION_ENABLED reads back as false
        // and checkProtectionEnabled shows the new-setup panel.
        spEditor.clear();
        spEditor.apply();

        checkProtectionEnabled();
    }

    /**
     * Runs on each change of the update switch. When the passcode check fails, the switch is set
     * back to the stored FINGERPRINT_ENABLED value, so the UI never shows a choice that was not
     * saved. On success only FINGERPRINT_ENABLED is written; PASS_CODE and PROTECTION_ENABLED stay
     * as they are.
     */
    private void updateFingerprintStatus() {
        String savedPasscode = sp.getString("PASS_CODE", "");
        String previousPasscode = upPrevPassEt.getText().toString().trim();
        boolean fingerprintEnabled = sp.getBoolean("FINGERPRINT_ENABLED", false);

        if (TextUtils.isEmpty(previousPasscode)) {
            Toast.makeText(this, "Enter Previous Passcode...", Toast.LENGTH_SHORT).show();
            upFingerSwitch.setChecked(fingerprintEnabled);
            return;
        }
        if (!previousPasscode.equals(savedPasscode)) {
            Toast.makeText(this, "Invalid Passcode...", Toast.LENGTH_SHORT).show();
            upFingerSwitch.setChecked(fingerprintEnabled);
            return;
        }

        spEditor = sp.edit();
        spEditor.putBoolean("FINGERPRINT_ENABLED", upFingerSwitch.isChecked());  //save the fingerprint enabled/disabled
        spEditor.apply();

        // The switch already holds the just-saved value, so the setChecked inside
        // checkProtectionEnabled leaves it unchanged.
        checkProtectionEnabled();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like the back key and returns to the screen that opened this
        // one.
        onBackPressed();

        return super.onSupportNavigateUp();
    }
}

/*
 * Launch screen that shows the logo for two seconds. It then either opens DashboardActivity
 * directly or, when PROTECTION_SP marks protection as enabled, shows a passcode form and possibly
 * a fingerprint prompt. Both unlock paths end in the private no-argument startActivity(), which
 * opens the dashboard and closes the splash. The passcode and flags read here are the ones
 * ProtectionActivity writes.
 */
package com.fennodex.avplayer.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.fennodex.avplayer.MyApplication;
import com.fennodex.avplayer.R;

import java.util.concurrent.Executor;

public class SplashActivity extends AppCompatActivity {

    private RelativeLayout passwordRl;
    private TextView proceedTv;
    private EditText passcodeEt;
    private ImageButton fingerprintBtn;
    private ImageView logoIv;

    private SharedPreferences sp;

    /**
     * Set only by checkProtectionEnabled after the delay.
     */
    private boolean isProtectionEnabled;

    private Executor executor;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this stays ahead of it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //set theme according to settings
        MyApplication.setTheTheme(this);
        setContentView(R.layout.activity_splash);


        logoIv = findViewById(R.id.logoIv);
        passwordRl = findViewById(R.id.passwordRl);
        passcodeEt = findViewById(R.id.passcodeEt);
        proceedTv = findViewById(R.id.proceedTv);
        fingerprintBtn = findViewById(R.id.fingerprintBtn);

        // The passcode form starts hidden so only the logo shows during the delay.
        passwordRl.setVisibility(View.GONE);
        logoIv.setVisibility(View.VISIBLE);

        sp = getSharedPreferences("PROTECTION_SP", MODE_PRIVATE);

        //check protection after the splash delay, unless the user has left the splash
        new Handler().postDelayed(() -> {
            if (!isFinishing()) checkProtectionEnabled();
        }, 2000);

        //init executor
        executor = ContextCompat.getMainExecutor(this);

        //init biometric prompt
        biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
            // Errors, including a tap on the prompt's negative button, only show a toast; the
            // passcode form stays visible as the fallback.
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                Toast.makeText(SplashActivity.this, "Authentication error: " + errString, Toast.LENGTH_SHORT).show();
            }

            // Callbacks run on the main-thread executor from ContextCompat, so the toast and the
            // activity start here happen on the UI thread.
            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                Toast.makeText(SplashActivity.this, "Authentication succeed...!", Toast.LENGTH_SHORT).show();
                startActivity();
            }

            @Override
            public void onAuthenticationFailed() {
                // A finger that does not match only shows a toast; the prompt stays open for
                // another try.
                super.onAuthenticationFailed();
                Toast.makeText(SplashActivity.this, "Authentication failed...!", Toast.LENGTH_SHORT).show();
            }
        });

        //init Biometric dialog
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Biometric Authentication")   //set title of dialog
                .setSubtitle("Login using Fingerprint authentication")    //set subtitle of dialog
                .setNegativeButtonText("User App Passcode") //set cancel button of dialog
                .build();

        // Lets the user reopen the prompt after dismissing the one shown automatically.
        fingerprintBtn.setOnClickListener(v -> {
            //show biometric dialog
            biometricPrompt.authenticate(promptInfo);
        });

        proceedTv.setOnClickListener(v -> proceedPasscode());
    }

    /**
     * Compares the trimmed entry with PASS_CODE. ProtectionActivity also saves trimmed text, so
     * spaces typed around the passcode do not cause a mismatch.
     */
    private void proceedPasscode() {
        String savedPasscode = sp.getString("PASS_CODE", "");
        String passcode = passcodeEt.getText().toString().trim();

        if (TextUtils.isEmpty(passcode)) {
            Toast.makeText(this, "Enter Passcode...", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!passcode.equals(savedPasscode)) {
            Toast.makeText(this, "Invalid Passcode...", Toast.LENGTH_SHORT).show();
            return;
        }

        startActivity();
    }

    /**
     * Both flags default to false, so with no saved setup the dashboard opens at once. With
     * fingerprint enabled, the prompt opens automatically one time, and the button can reopen it.
     */
    private void checkProtectionEnabled() {
        isProtectionEnabled = sp.getBoolean("PROTECTION_ENABLED", false);
        boolean fingerprintEnabled = sp.getBoolean("FINGERPRINT_ENABLED", false);

        if (isProtectionEnabled) {
            //protection enabled, show password
            passwordRl.setVisibility(View.VISIBLE);
            logoIv.setVisibility(View.GONE);

            if (fingerprintEnabled) {
                //auth using biometric
                fingerprintBtn.setVisibility(View.VISIBLE);
                biometricPrompt.authenticate(promptInfo);
            } else {
                fingerprintBtn.setVisibility(View.GONE);
            }
        } else {
            //protection disabled, do not show password, start dashboard
            startActivity();
        }
    }

    /**
     * Takes no arguments, so it is a separate overload of Activity.startActivity. finish() removes
     * the splash, so pressing back in the dashboard does not return here.
     */
    private void startActivity() {
        startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

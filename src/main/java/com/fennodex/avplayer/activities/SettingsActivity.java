/*
 * Settings screen that stores the theme choice and the picture-in-picture flag in the SETTINGS_SP
 * preferences file, opens the passcode screen, and clears the recently played audio and video
 * tables. On creation it asks a BillingProcessor whether the product named by R.string.product_id
 * was bought, and builds a banner ad only when it was not. The activity also acts as the billing
 * callback handler. Every control writes its value as soon as it changes, so there is no save step
 * and no state beyond the preferences file.
 */
package com.fennodex.avplayer.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.fennodex.avplayer.Constants;
import com.fennodex.avplayer.MyApplication;
import com.fennodex.avplayer.R;

import p32929.androideasysql_library.Column;
import p32929.androideasysql_library.EasyDB;

public class SettingsActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    /**
     * Created in onCreate; onActivityResult passes results to it, so it has to exist before any
     * billing flow returns.
     */
    public BillingProcessor bp;

    private Toolbar toolbar;
    private Spinner themeSpinner;
    private SwitchMaterial pipSwitch;
    private CardView protectCv;
    private CardView clearHistoryCv;

    /**
     * Index into themes (0 System Default, 1 Light, 2 Dark), stored as SELECTED_THEME with default
     * 0.
     */
    private int selectedThemePosition;
    private boolean pipEnabled;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor spEditor;

    /**
     * Spinner positions are saved as integers, so reordering these entries changes what
     * already-saved values mean.
     */
    private String[] themes = {"System Default", "Light", "Dark"};

    /**
     * Stays null when the product is purchased, because setupBannerAd is never called.
     */
    private AdView adView;
    private static final String TAG = "ADS_TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set theme according to settings
        MyApplication.setTheTheme(this);
        setContentView(R.layout.activity_settings);

        toolbar = findViewById(R.id.toolbar);
        themeSpinner = findViewById(R.id.themeSpinner);
        pipSwitch = findViewById(R.id.pipSwitch);
        protectCv = findViewById(R.id.protectCv);
        clearHistoryCv = findViewById(R.id.clearHistoryCv);

        setSupportActionBar(toolbar);

        //enable back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // A purchase completed later reaches onProductPurchased, which recreates the activity so
        // that this check runs again and the banner is skipped.
        bp = new BillingProcessor(this, getString(R.string.inapp_billing_license), this);
        if (!bp.isPurchased(getString(R.string.product_id))) {
            Log.d(TAG, "onCreate: Not purchased, show ads");
            setupBannerAd();
        } else {
            Log.d(TAG, "onCreate: Already purchased, don't show ads");
        }

        sharedPreferences = getSharedPreferences("SETTINGS_SP", MODE_PRIVATE);
        selectedThemePosition = sharedPreferences.getInt("SELECTED_THEME", 0);
        pipEnabled = sharedPreferences.getBoolean("ENABLE_PIP", false);

        //new theme selection adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.row_spinner, themes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        themeSpinner.setAdapter(adapter);
        // The saved index restores the spinner's selection; the listener below writes any newly
        // chosen position back as SELECTED_THEME.
        themeSpinner.setSelection(selectedThemePosition);//select saved value
        pipSwitch.setChecked(pipEnabled);

        themeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the index is saved; nothing here reapplies the theme, because this screen
                // calls MyApplication.setTheTheme only in onCreate.
                spEditor = sharedPreferences.edit();
                spEditor.putInt("SELECTED_THEME", position);
                spEditor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The flag is written on every toggle; this class does not read it after onCreate.
        pipSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            spEditor = sharedPreferences.edit();
            spEditor.putBoolean("ENABLE_PIP", isChecked);
            spEditor.apply();
        });

        protectCv.setOnClickListener(v -> {
            //starts protection screen
            Intent intent = new Intent(SettingsActivity.this, ProtectionActivity.class);
            startActivity(intent);
        });

        clearHistoryCv.setOnClickListener(v -> clearHistory());
    }

    /**
     * Builds a 50dp-high banner using the placement id from R.string.banner_ad_fb, adds it to
     * banner_container, then loads it. Load errors are only logged.
     */
    private void setupBannerAd() {
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adView = new AdView(this, getResources().getString(R.string.banner_ad_fb), AdSize.BANNER_HEIGHT_50);

        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(TAG, "onError: Banner: " + adError.getErrorMessage());
                Log.d(TAG, "onError: Banner:  " + adError.toString());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        adContainer.addView(adView);
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
    }

    /**
     * Declares the columns of both history tables so that EasyDB can open or create them, then
     * asks for confirmation. No rows are touched until the user confirms.
     */
    private void clearHistory() {
        //EasyDB instance to store recently played audio elements data for audio
        EasyDB easyDBAudio = EasyDB.init(this, Constants.DB_AUDIO_NAME, Constants.DB_AUDIO_VERSION)
                //set table name
                .setTableName(Constants.TABLE_AUDIO_NAME)
                //set column names
                .addColumn(new Column("AudioId", new String[]{"text", "unique"}))
                .addColumn(new Column("AudioTitle", new String[]{"text", "not null"}))
                .addColumn(new Column("AudioPath", new String[]{"text", "not null"}))
                .addColumn(new Column("AudioProgress", new String[]{"text", "not null"}))
                .addColumn(new Column("AudioDuration", new String[]{"text", "not null"}))
                .addColumn(new Column("AudioPlayCount", new String[]{"text", "not null"}))
                .addColumn(new Column("LastPlayed", new String[]{"text", "not null"}))
                .addColumn(new Column("AudioRelativePath", new String[]{"text", "not null"}))
                //done
                .doneTableColumn();

        //EasyDB instance to store recently played video elements data for video
        EasyDB easyDBVideo = EasyDB.init(this, Constants.DB_VIDEO_NAME, Constants.DB_VIDEO_VERSION)
                //set table name
                .setTableName(Constants.TABLE_VIDEO_NAME)
                //set column names
                .addColumn(new Column("VideoId", new String[]{"text", "unique"}))
                .addColumn(new Column("VideoTitle", new String[]{"text", "not null"}))
                .addColumn(new Column("VideoPath", new String[]{"text", "not null"}))
                .addColumn(new Column("VideoProgress", new String[]{"text", "not null"}))
                .addColumn(new Column("VideoDuration", new String[]{"text", "not null"}))
                .addColumn(new Column("VideoPlayCount", new String[]{"text", "not null"}))
                .addColumn(new Column("LastPlayed", new String[]{"text", "not null"}))
                .addColumn(new Column("VideoRelativePath", new String[]{"text", "not null"}))
                //done
                .doneTableColumn();

        // Confirm deletes every row of both tables; cancel only dismisses. The dismiss listener
        // runs after either button and after back, so both database handles are closed in every
        // case.
        new AlertDialog.Builder(this)
                .setTitle("Clear History")
                .setMessage("Are you sure you want to Clear all watch history?")
                .setPositiveButton("CONFIRM", (dialog, which) -> {
                    //delete all data
                    easyDBAudio.deleteAllDataFromTable();
                    easyDBVideo.deleteAllDataFromTable();
                    Toast.makeText(SettingsActivity.this, "History Cleared....", Toast.LENGTH_SHORT).show();
                }).setNegativeButton("CANCEL", (dialog, which) -> dialog.dismiss())
                .setOnDismissListener(dialog -> {
                    easyDBAudio.close();
                    easyDBVideo.close();
                }).show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();

        return super.onSupportNavigateUp();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // adView is null when the product was purchased, since setupBannerAd never ran.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // recreate() runs onCreate again, where isPurchased now returns true, so no banner is
        // built. onDestroy frees the old banner first.
        Log.d(TAG, "onProductPurchased: ");
        Toast.makeText(this, "Product purchased successfully...", Toast.LENGTH_SHORT).show();
        invalidateOptionsMenu();
        recreate();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Log.d(TAG, "onPurchaseHistoryRestored: ");
        // Only refreshes the menu; the banner already shown stays until the activity is recreated.
        invalidateOptionsMenu();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Log.d(TAG, "onBillingError: " + errorCode);
    }

    @Override
    public void onBillingInitialized() {
        Log.d(TAG, "onBillingInitialized: ");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The BillingProcessor handles results from its own purchase flow and returns true for
        // them; any other result goes to the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) super.onActivityResult(requestCode, resultCode, data);
        invalidateOptionsMenu();
    }
}

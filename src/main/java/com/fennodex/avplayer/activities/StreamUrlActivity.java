/*
 * Takes a stream address typed by the user and, if Android's URLUtil accepts it, opens
 * PlayStreamActivity with that address under the extra key "Path". On creation it asks the billing
 * processor whether the product named by R.string.product_id is owned, and only when it is not
 * does it build and load a banner ad. The activity is also the billing handler: a completed
 * purchase recreates it, so onCreate runs again, finds the product owned and leaves the banner
 * out. Back and up navigation both go through onBackPressed, which adds the slide-right exit
 * animation.
 */
package com.fennodex.avplayer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.fennodex.avplayer.MyApplication;
import com.fennodex.avplayer.R;

public class StreamUrlActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    private static final String TAG = "STREAM_URL_TAG";

    /**
     * Created in onCreate with the license key and this activity as its callback handler;
     * onActivityResult passes results to it, so it must be set before any result arrives.
     */
    public BillingProcessor bp;
    /**
     * Only setupBannerAd assigns this, so it stays null when the product was owned at creation,
     * and onDestroy checks for that.
     */
    private AdView adView;

    private EditText urlEt;
    private Button goBtn;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the inflated layout uses it.
        MyApplication.setTheTheme(this);
        setContentView(R.layout.activity_stream_url);

        urlEt = findViewById(R.id.urlEt);
        goBtn = findViewById(R.id.goBtn);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow in the toolbar; pressing it reaches onSupportNavigateUp.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bp = new BillingProcessor(this, getString(R.string.inapp_billing_license), this);
        // Read once here: a purchase made later takes effect through recreate() in
        // onProductPurchased, which runs this check again.
        boolean isPurchased = bp.isPurchased(getString(R.string.product_id));

        if (!isPurchased) {
            Log.d(TAG, "onCreate: Not purchased, show ads");
            setupBannerAd();
        } else {
            Log.d(TAG, "onCreate: Already purchased, don't show ads");
        }

        goBtn.setOnClickListener(v -> loadTheUrl());
    }

    private void setupBannerAd() {
        LinearLayout adContainer = findViewById(R.id.banner_container);

        // Banner of height 50 whose placement id comes from R.string.banner_ad_fb; it is added to
        // the container before the load request is made.
        adView = new AdView(this, getResources().getString(R.string.banner_ad_fb), AdSize.BANNER_HEIGHT_50);

        adContainer.addView(adView);

        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Load failures are only logged and no new load is requested.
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

        adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
    }

    private void loadTheUrl() {
        // Trimming drops spaces that come with pasted text, so they do not fail the check below.
        String url = urlEt.getText().toString().trim();

        if (URLUtil.isValidUrl(url)) {
            Intent intent = new Intent(getApplicationContext(), PlayStreamActivity.class);
            intent.putExtra("Path", url);
            startActivity(intent);
            Animatoo.animateSlideLeft(this);
        } else {
            Toast.makeText(getApplicationContext(), "Invalid url...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed finishes the activity with the slide-right animation; the superclass
        // result is still returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Animatoo.animateSlideRight(this);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Log.d(TAG, "onProductPurchased: ");
        Toast.makeText(this, "Product purchased successfully...", Toast.LENGTH_SHORT).show();
        invalidateOptionsMenu();

        // Rebuilding the activity makes onCreate read the purchase again, so no banner is created
        // this time.
        recreate();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Log.d(TAG, "onPurchaseHistoryRestored: ");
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
        // The billing processor sees the result first; only results it does not claim reach the
        // superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
        invalidateOptionsMenu();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}

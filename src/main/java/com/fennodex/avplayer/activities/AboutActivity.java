/*
 * Shows an about screen with share, rate, privacy and remove-ads options, and sells one in-app
 * product that turns ads off. onCreate builds a BillingProcessor and checks whether the product id
 * has been bought. If it has not, a banner ad is loaded into the banner container; otherwise the
 * remove-ads option is hidden. A purchase started from the confirmation dialog returns through
 * onActivityResult to the BillingProcessor, and onProductPurchased recreates the activity so that
 * the purchase check in onCreate runs again.
 */
package com.fennodex.avplayer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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

public class AboutActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    private TextView moreTv;
    private Toolbar toolbar;
    private TextView removeAdsTv;
    private AdView adView;
    /**
     * Log tag shared by the ad and billing messages.
     */
    private static final String TAG = "ADS_TAG";
    /**
     * Created in onCreate; onActivityResult dereferences it, so it has to exist before any result
     * arrives.
     */
    public BillingProcessor bp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.setTheTheme(AboutActivity.this);
        setContentView(R.layout.activity_about);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        moreTv = findViewById(R.id.moreTv);
        removeAdsTv = findViewById(R.id.removeAdsTv);
        // The more-apps option starts hidden, so its branch in optionsClick is only reached if the
        // view is made visible.
        moreTv.setVisibility(View.GONE);

        // This activity is passed as the handler, so billing events arrive in the four
        // IBillingHandler methods below.
        bp = new BillingProcessor(this, getString(R.string.inapp_billing_license), this);
        // The product id checked here is the same one that beginPurchase buys.
        if (!bp.isPurchased(getString(R.string.product_id))) {
            Log.d(TAG, "onCreate: Not purchased, show ads");
            setupBannerAd();
        } else {
            Log.d(TAG, "onCreate: Already purchased, don't show ads");
            removeAdsTv.setVisibility(View.GONE);
        }
    }

    /**
     * adView is assigned only here, so it stays null when the product is owned; the null check in
     * onDestroy depends on this.
     */
    private void setupBannerAd() {
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adView = new AdView(this, getResources().getString(R.string.banner_ad_fb), AdSize.BANNER_HEIGHT_50);
        adContainer.addView(adView);
        // Only errors are logged; the other three callbacks do nothing.
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(TAG, "onError: Banner: " + adError.getErrorMessage());
                Log.d(TAG, "onError: Banner:  " + adError.toString());
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        // The listener is attached through the load config, and loading starts after the view has
        // been added to its container.
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
    }

    /**
     * Compares the clicked view by identity against each option view in turn; a view that matches
     * none of them does nothing.
     */
    public void optionsClick(View view) {
        if (view == findViewById(R.id.shareTv)) {
            MyApplication.shareApp(AboutActivity.this);
        } else if (view == findViewById(R.id.feedbackTv)) {
            MyApplication.rateApp(AboutActivity.this);
        } else if (view == findViewById(R.id.privacyTv)) {
            MyApplication.privacyPolicy(AboutActivity.this);
        } else if (view == findViewById(R.id.moreTv)) {
            MyApplication.moreApps(AboutActivity.this);
        } else if (view == findViewById(R.id.removeAdsTv)) {
            showPurchaseDialog();
        }
    }

    /**
     * Proceed starts the purchase, while Later only closes the dialog, so nothing is bought.
     */
    private void showPurchaseDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Remove Ads");
        alertDialog.setMessage("Remove the advertisements from this app permanently...");

        alertDialog.setPositiveButton("Proceed", (dialogInterface, i) -> {
            beginPurchase();
        });

        alertDialog.setNegativeButton("Later", (dialogInterface, j) -> {
            dialogInterface.dismiss();
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    private void beginPurchase() {
        // Opens the billing flow for the product; its result comes back through onActivityResult.
        bp.purchase(this, getString(R.string.product_id));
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
        // Null when no banner was set up, for example when the product was already owned.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Runs after super, so the swipe transition applies to the activity that is closing.
        super.onBackPressed();
        Animatoo.animateSwipeRight(AboutActivity.this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Goes through onBackPressed so the up button gets the same closing animation as the back
        // key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Log.d(TAG, "onProductPurchased: ");
        Toast.makeText(this, "Product purchased successfully...", Toast.LENGTH_SHORT).show();
        invalidateOptionsMenu();
        // Recreating reruns onCreate, where the purchase check decides again whether to load the
        // banner or hide the remove-ads option.
        recreate();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Log.d(TAG, "onPurchaseHistoryRestored: ");
        invalidateOptionsMenu();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Errors are only logged; the user sees no message.
        Log.d(TAG, "onBillingError: " + errorCode);
    }

    @Override
    public void onBillingInitialized() {
        Log.d(TAG, "onBillingInitialized: ");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // BillingProcessor handles the results it recognises, and only the rest are passed to
        // super; the options menu is refreshed in both cases.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        invalidateOptionsMenu();
    }
}

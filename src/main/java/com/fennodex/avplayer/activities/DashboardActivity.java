/*
 * Hosts the app's main screen. A side drawer switches between video and audio mode, and a bottom
 * bar chooses among three tabs whose fragments depend on that mode. All tab fragments are added
 * once to one container and switched by hide/show, with fragmentActive tracking which one is
 * visible; detail fragments are added on demand. The activity also listens to an audio player
 * view, keeping a mini player and a bottom sheet of controls in step, and recording each audio's
 * play count, last-played time and progress in a local table through EasyDB. Ads load only when
 * the billing processor reports the product unpurchased, and the tab fragments are built only once
 * both storage permissions are granted.
 */
package com.fennodex.avplayer.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.rupins.drawercardbehaviour.CardDrawerLayout;
import com.fennodex.avplayer.Constants;
import com.fennodex.avplayer.MyApplication;
import com.fennodex.avplayer.R;
import com.fennodex.avplayer.RecyclerViewClickListener;
import com.fennodex.avplayer.adapters.AdapterAudioRecentPs;
import com.fennodex.avplayer.fragments.AudioAlbumDetailFragment;
import com.fennodex.avplayer.fragments.AudioAlbumFragment;
import com.fennodex.avplayer.fragments.AudioFolderDetailFragment;
import com.fennodex.avplayer.fragments.AudioFolderFragment;
import com.fennodex.avplayer.fragments.AudioRecMosFragment;
import com.fennodex.avplayer.fragments.VideoFolderDetailFragment;
import com.fennodex.avplayer.fragments.VideoFolderFragment;
import com.fennodex.avplayer.fragments.VideoListFragment;
import com.fennodex.avplayer.fragments.VideoRecMosFragment;
import com.fennodex.avplayer.models.ModelAudioRecentPs;
import com.fennodex.customaudioplayer.ApPlayerManagerListener;
import com.fennodex.customaudioplayer.general.ApStatus;
import com.fennodex.customaudioplayer.general.errors.OnInvalidPathListener;
import com.fennodex.customaudioplayer.model.ApAudio;
import com.fennodex.customaudioplayer.view.ApPlayerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import p32929.androideasysql_library.Column;
import p32929.androideasysql_library.EasyDB;

import static java.util.concurrent.TimeUnit.HOURS;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;

/**
 * The activity is its own listener for drawer menu picks, invalid audio paths, player events and
 * billing events, so all of those callbacks run here on this one instance.
 */
public class DashboardActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, OnInvalidPathListener, ApPlayerManagerListener, BillingProcessor.IBillingHandler {
    private static final String TAG = "DashboardActivity_TAG";
    /**
     * Created in onCreate with this activity as its handler; onActivityResult hands each result to
     * it before the default handling.
     */
    public BillingProcessor bp;
    /**
     * Request code that onRequestPermissionsResult matches to know the answer belongs to the
     * storage request.
     */
    private static final int STORAGE_PERMISSIONS_CODE = 101;
    private Toolbar toolbar;
    /**
     * The fragment currently shown in frameLayout. Every switch hides it before showing the
     * target, so it is first set in initFragments and then reassigned after each switch.
     */
    private Fragment fragmentActive;
    /**
     * Read in onBackPressed: when it equals audioFolderFragment, leaving an audio detail view
     * returns to the folders tab; otherwise it returns to albums.
     */
    public Fragment fragmentPrevious;
    private FragmentManager fm;
    public LinearLayout adContainer;
    private BottomNavigationView bottomNavigation;

    // Side Navigation
    private CardDrawerLayout drawer;
    private NavigationView navigation;
    private ActionBarDrawerToggle mToggle;
    // Fragments...
    public Fragment videoFolderFragment, videoRecMosFragment, videoListFragment, videoFolderDetailFragment;
    /**
     * The three video and three audio tab fragments are made once in initFragments. Each detail
     * field is replaced by a new instance every time its detail method runs, and onBackPressed
     * compares the visible fragment against these detail fields.
     */
    public Fragment audioFolderFragment, audioAlbumFragment, audioRecMosFragment, audioFolderDetailFragment, audioAlbumDetailFragment;
    private FrameLayout frameLayout;
    // Fragments ends here

    // Video Audio mode
    private boolean isVideosMode = true;


    // Bottom Sheet View
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Text views inside the now-playing bottom sheet, filled by the player callbacks and by the
     * progress task.
     */
    private TextView bs_titleTv, bs_descriptionTv, bs_currentDurationTv, bs_totalDurationTv, bs_nextTitleTv, bs_previousTitleTv;
    public RecyclerView bs_recyclerView;
    public ImageButton bs_playPauseBtn;
    private ImageButton bs_refreshBtn, bs_shareBtn, bs_nextBtn, bs_previousBtn, bs_backBtn;
    private CircularSeekBar bs_arcProgressBar;
    private boolean bs_isPlaying = false;
    /**
     * Write comes before read, and onRequestPermissionsResult reads grantResults by these same
     * positions, index 0 for write and index 1 for read.
     */
    private String[] storagePermissions;

    // Recent Playlist View
    private AdapterAudioRecentPs adapterAudioRecentPs;
    /**
     * The audios behind the sheet's recent list; recentPlayList reads it, and a tap in that list
     * rebuilds it from the list's models before handing it to the player.
     */
    private ArrayList<ApAudio> apAudios;

    // This is for replaying any audio
    private RelativeLayout playerViewRl;
    /**
     * Public so the fragments holding this activity can start playback on it; its events come back
     * through the ApPlayerManagerListener methods below.
     */
    public ApPlayerView apPlayerView;
    private ImageView closeBottomPlayerIv;
    public TextView headlineTv;

    //DB
    private EasyDB easyDB;
    /**
     * Row id from the latest audio lookup in the table; onPreparedAudio overwrites it only when
     * its lookup finds a row, so otherwise it keeps its earlier value.
     */
    int rowId;


    // Facebook interstitial ad
    private AdView adView;
    /**
     * Only assigned when ads are set up, i.e. when the product is not purchased.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No saved state reaches the fragment manager: a recreated dashboard (a theme change, a
        // rotation) builds its tabs afresh in initFragments, as on a first start.
        super.onCreate(null);
        // The theme is applied before setContentView so the inflated layout picks up its
        // attributes; a theme set after inflation does not restyle views that already exist.
        MyApplication.setTheTheme(this);
        setContentView(R.layout.activity_dashboard);

        playerViewRl = findViewById(R.id.playerViewRl);
        apPlayerView = findViewById(R.id.apPlayerView);
        // Paths the player cannot use are reported back to onPathError.
        apPlayerView.registerInvalidPathListener(this);
        closeBottomPlayerIv = findViewById(R.id.closeBottomPlayerIv);

        drawer = findViewById(R.id.drawableLayout);
        navigation = findViewById(R.id.navView);
        frameLayout = findViewById(R.id.frameLayout);
        bottomNavigation = findViewById(R.id.bottomNv);
        headlineTv = findViewById(R.id.headlineTv);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the home button, which the drawer toggle turns into its drawer icon; taps on it
        // reach onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The mini player stays hidden until onPreparedAudio has an audio to show.
        playerViewRl.setVisibility(View.GONE);

        bp = new BillingProcessor(this, getString(R.string.inapp_billing_license), this);

        // Checked at every creation; onProductPurchased recreates the activity, so after a
        // purchase this branch skips both ad setups.
        if (!bp.isPurchased(getString(R.string.product_id))) {
            Log.d(TAG, "onCreate: Not purchased, show ads");
            setupBannerAd();
            setupInterstitialAd();
        } else {
            Log.d(TAG, "onCreate: Already purchased, don't show ads");
        }

        // Column order sets the cursor positions used below. The code reads index 0 as the row id,
        // index 1 as AudioId, 4 as AudioProgress and 6 as AudioPlayCount, so reordering columns
        // changes what those reads return. AudioId is unique, so inserting an AudioId already
        // stored is rejected; onPreparedAudio then falls back to an update.
        easyDB = EasyDB.init(this, Constants.DB_AUDIO_NAME, Constants.DB_AUDIO_VERSION)
                .setTableName(Constants.TABLE_AUDIO_NAME)
                .addColumn(new Column("AudioId", new String[]{"text", "unique"}))
                .addColumn(new Column("AudioTitle", new String[]{"text", "not null"}))
                .addColumn(new Column("AudioPath", new String[]{"text", "not null"}))
                .addColumn(new Column("AudioProgress", new String[]{"text", "not null"}))
                .addColumn(new Column("AudioDuration", new String[]{"text", "not null"}))
                .addColumn(new Column("AudioPlayCount", new String[]{"text", "not null"}))
                .addColumn(new Column("LastPlayed", new String[]{"text", "not null"}))
                .addColumn(new Column("AudioRelativePath", new String[]{"text", "not null"}))
                .doneTableColumn();

        // Setting up drawer
        mToggle = new ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close);
        drawer.addDrawerListener(mToggle);
        mToggle.syncState();
        // The start drawer uses the card behaviour: when it opens, the content scales to 85% with
        // 20px rounded corners, and the usual dim scrim is transparent.
        drawer.useCustomBehavior(Gravity.START); //assign custom behavior for "Left" drawer
        drawer.setViewScale(Gravity.START, 0.85f);
        drawer.setViewScrimColor(Gravity.START, Color.TRANSPARENT);
        drawer.setRadius(Gravity.START, 20);

        // Set before the listener is attached, so this first selection runs no fragment switch; it
        // matches videoRecMosFragment, which initFragments shows first.
        bottomNavigation.setSelectedItemId(R.id.bnv_recmos);
        // The same three items stand for different fragments in each mode; for example bnv_videos
        // opens the album list in audio mode. Returning true marks the item selected, and false
        // leaves an unknown item unselected.
        bottomNavigation.setOnNavigationItemSelectedListener(item -> {

            switch (item.getItemId()) {
                case R.id.bnv_folders:
                    if (isVideosMode) videosFolderFragment();
                    else audioFolderFragment();
                    return true;
                case R.id.bnv_videos:
                    if (isVideosMode) videosListFragment();
                    else audioAlbumFragment();
                    return true;
                case R.id.bnv_recmos:
                    if (isVideosMode) videoRecMosFragment();
                    else audioRecMosFragment();
                    return true;
            }

            return false;
        });

        // The sheet is built once and reused on every tap of the mini player; its content is
        // inflated without a parent because the dialog supplies the container.
        mBottomSheetDialog = new BottomSheetDialog(this, R.style.SheetDialog);
        View bottomSheetView = LayoutInflater.from(this).inflate(R.layout.bs_audioplayer_detail, null);
        mBottomSheetDialog.setContentView(bottomSheetView);
        mBottomSheetDialog.setDismissWithAnimation(true);

        bs_titleTv = bottomSheetView.findViewById(R.id.titleTv);
        bs_descriptionTv = bottomSheetView.findViewById(R.id.descriptionTv);
        bs_currentDurationTv = bottomSheetView.findViewById(R.id.currentDurationTv);
        bs_nextTitleTv = bottomSheetView.findViewById(R.id.nextTitleTv);
        bs_previousTitleTv = bottomSheetView.findViewById(R.id.previousTitleTv);
        bs_totalDurationTv = bottomSheetView.findViewById(R.id.totalDurationTv);
        bs_playPauseBtn = bottomSheetView.findViewById(R.id.playPauseBtn);
        bs_refreshBtn = bottomSheetView.findViewById(R.id.refreshBtn);
        bs_shareBtn = bottomSheetView.findViewById(R.id.shareBtn);
        bs_nextBtn = bottomSheetView.findViewById(R.id.nextBtn);
        bs_previousBtn = bottomSheetView.findViewById(R.id.previousBtn);
        bs_backBtn = bottomSheetView.findViewById(R.id.backBtn);
        bs_arcProgressBar = bottomSheetView.findViewById(R.id.arcProgressBar);
        bs_recyclerView = bottomSheetView.findViewById(R.id.bs_recyclerView);

        // Blank until the first audio is prepared.
        bs_titleTv.setText("");
        bs_descriptionTv.setText("");
        bs_arcProgressBar.setProgress(0f);

        // Toggles from the player's current state; the icon is not changed here but by the
        // onPaused and onContinueAudio callbacks.
        bs_playPauseBtn.setOnClickListener(v -> {
            if (apPlayerView.isPlaying()) apPlayerView.pause();
            else apPlayerView.continueAudio();
        });

        // Shares a copy of the current audio's file. Any exception from getting the current audio
        // or sharing it is caught, and the tap then does nothing more.
        bs_shareBtn.setOnClickListener(v -> {
            try {
                shareAudio(apPlayerView.getCurrentAudio().getPath());
            } catch (Exception e) {

            }
        });

        bs_nextBtn.setOnClickListener(v -> apPlayerView.next());
        bs_previousBtn.setOnClickListener(v -> apPlayerView.previous());
        bs_backBtn.setOnClickListener(v -> mBottomSheetDialog.dismiss());
        bs_refreshBtn.setOnClickListener(v -> {
        });
        // A tap on the mini player opens the sheet at full height.
        playerViewRl.setOnClickListener(v -> {
            setupFullHeightBS(mBottomSheetDialog);
            mBottomSheetDialog.show();
        });
        // Pauses playback, hides the mini player and removes the player notification; the sheet
        // and playlist stay as they are.
        closeBottomPlayerIv.setOnClickListener(v -> {
            apPlayerView.pause();
            playerViewRl.setVisibility(View.GONE);
            apPlayerView.cancelNotification();
        });


        // Runs on every progress change; only the user's own drags seek. The float is
        // truncated to int and used both as the current audio's position and for
        // setChangeProgress.
        bs_arcProgressBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, float v, boolean b) {
                if (!b) {
                    return;
                }
                apPlayerView.getCurrentAudio().setPosition((int) v);
                Log.d("ProgressCircular", "onProgressChanged: " + ((int) v));
                apPlayerView.setChangeProgress((int) v);
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {

            }


        });

        // For storage permission
        storagePermissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };
        // The tab fragments are created here only if both permissions are already held; otherwise
        // initFragments waits for onRequestPermissionsResult.
        fn_checkpermission_A();

        // Drawer item taps go to onNavigationItemSelected.
        navigation.setNavigationItemSelectedListener(this);

    }

    // Facebook interstitial ad
    private void setupInterstitialAd() {

        Log.d(TAG, "setupInterstitialAd: ");

        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(this, getString(R.string.inters_ad_fb));

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.i(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.d(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial : " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };

        // Loading starts at once; the listener above reports errors and loaded ads.
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig()
                .withAdListener(interstitialAdListener)
                .build());
    }

    private void setupBannerAd() {

        LinearLayout adContainer = findViewById(R.id.banner_container);
        // A 50dp-high banner is added to the layout's banner container before its ad is requested.
        adView = new AdView(this, getResources().getString(R.string.banner_ad_fb), AdSize.BANNER_HEIGHT_50);
        adContainer.addView(adView);

        // Request an ad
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
        // The listener only logs errors; a banner that fails to load leaves the container showing
        // the empty AdView.
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
    }

    /**
     * Each tab fragment gets a reference to this activity and is added once to frameLayout in its
     * own transaction, tagged "1" to "6". Only videoRecMosFragment stays visible, matching the
     * bottom bar's initial selection; the rest are added hidden and later shown with hide/show, so
     * their views and state survive tab switches.
     */
    private void initFragments() {

        videoFolderFragment = new VideoFolderFragment(this);
        videoRecMosFragment = new VideoRecMosFragment(this);
        videoListFragment = new VideoListFragment(this);

        audioFolderFragment = new AudioFolderFragment(this);
        audioAlbumFragment = new AudioAlbumFragment(this);
        audioRecMosFragment = new AudioRecMosFragment(this);

        fm = getSupportFragmentManager();
        // Must be set before any switch method runs, because each switch hides fragmentActive
        // first.
        fragmentActive = videoRecMosFragment;

        fm.beginTransaction().add(R.id.frameLayout, videoRecMosFragment, "1").commit();
        fm.beginTransaction().add(R.id.frameLayout, videoFolderFragment, "2").hide(videoFolderFragment).commit();
        fm.beginTransaction().add(R.id.frameLayout, videoListFragment, "3").hide(videoListFragment).commit();
        fm.beginTransaction().add(R.id.frameLayout, audioFolderFragment, "4").hide(audioFolderFragment).commit();
        fm.beginTransaction().add(R.id.frameLayout, audioAlbumFragment, "5").hide(audioAlbumFragment).commit();
        fm.beginTransaction().add(R.id.frameLayout, audioRecMosFragment, "6").hide(audioRecMosFragment).commit();

    }

    /**
     * A new detail fragment is made on every call; the field then points to it, which is what
     * onBackPressed compares against. Appending "" turns a null argument into the text "null". The
     * fragment is first added hidden, then a second transaction hides the current fragment and
     * shows it, and it becomes fragmentActive.
     */
    public void audioFolderDetailFragment(String folderName, String folderPath) {

        audioFolderDetailFragment = new AudioFolderDetailFragment(folderName + "", folderPath + "", DashboardActivity.this);
        bottomNavigation.setVisibility(View.VISIBLE);
        setTitle("");
        headlineTv.setText("Folder Details");
        fm.beginTransaction().add(R.id.frameLayout, audioFolderDetailFragment, "8").hide(audioFolderDetailFragment).commit();
        fm.beginTransaction().hide(fragmentActive).show(audioFolderDetailFragment).commit();
        fragmentActive = audioFolderDetailFragment;
    }

    /**
     * Works like audioFolderDetailFragment, but for an album, tagged "9".
     */
    public void audioAlbumDetailFragment(String folderName, String folderPath) {

        audioAlbumDetailFragment = new AudioAlbumDetailFragment(folderName + "", folderPath + "", DashboardActivity.this);
        bottomNavigation.setVisibility(View.VISIBLE);
        setTitle("");
        headlineTv.setText("Folder Details");
        fm.beginTransaction().add(R.id.frameLayout, audioAlbumDetailFragment, "9").hide(audioAlbumDetailFragment).commit();
        fm.beginTransaction().hide(fragmentActive).show(audioAlbumDetailFragment).commit();
        fragmentActive = audioAlbumDetailFragment;
    }

    /**
     * Works like audioFolderDetailFragment, but for a video folder, tagged "10".
     */
    public void videoFolderDetailFragment(String folderName, String folderPath) {

        videoFolderDetailFragment = new VideoFolderDetailFragment(folderName + "", folderPath + "", DashboardActivity.this);
        bottomNavigation.setVisibility(View.VISIBLE);
        setTitle("");
        headlineTv.setText("Folder Details");
        fm.beginTransaction().add(R.id.frameLayout, videoFolderDetailFragment, "10").hide(videoFolderDetailFragment).commit();
        fm.beginTransaction().hide(fragmentActive).show(videoFolderDetailFragment).commit();
        fragmentActive = videoFolderDetailFragment;
    }

    /*********************************************************************************************************
     * SwitchFragments
     */

    private void videosFolderFragment() {
        // Every switch method below follows one pattern: the toolbar title is cleared so
        // headlineTv is the only heading, whatever fragmentActive is (a detail view included) is
        // hidden, the target tab is shown, and it becomes fragmentActive.
        bottomNavigation.setVisibility(View.VISIBLE);
        setTitle("");
        headlineTv.setText("Folders");
        fm.beginTransaction().hide(fragmentActive).show(videoFolderFragment).commit();
        fragmentActive = videoFolderFragment;
    }

    private void videosListFragment() {
        bottomNavigation.setVisibility(View.VISIBLE);
        setTitle("");
        headlineTv.setText("Videos");
        fm.beginTransaction().hide(fragmentActive).show(videoListFragment).commit();
        fragmentActive = videoListFragment;
    }

    private void videoRecMosFragment() {
        bottomNavigation.setVisibility(View.VISIBLE);
        setTitle("");
        headlineTv.setText("Recent");
        fm.beginTransaction().hide(fragmentActive).show(videoRecMosFragment).commit();
        fragmentActive = videoRecMosFragment;
    }

    private void audioFolderFragment() {
        bottomNavigation.setVisibility(View.VISIBLE);
        setTitle("");
        headlineTv.setText("Folders");
        fm.beginTransaction().hide(fragmentActive).show(audioFolderFragment).commit();
        fragmentActive = audioFolderFragment;
    }

    private void audioAlbumFragment() {
        bottomNavigation.setVisibility(View.VISIBLE);
        setTitle("");
        headlineTv.setText("Albums");
        fm.beginTransaction().hide(fragmentActive).show(audioAlbumFragment).commit();
        fragmentActive = audioAlbumFragment;
    }

    private void audioRecMosFragment() {
        bottomNavigation.setVisibility(View.VISIBLE);
        setTitle("");
        headlineTv.setText("Recent");
        fm.beginTransaction().hide(fragmentActive).show(audioRecMosFragment).commit();
        fragmentActive = audioRecMosFragment;
    }

    /**
     * Views Manipulation
     */

    private void setupFullHeightBS(BottomSheetDialog bottomSheetDialog) {
        // The Material dialog wraps the sheet in a view with this id; it exists once content has
        // been set, which onCreate does before this can run.
        FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        int windowHeight = getWindowHeightForBS();
        if (layoutParams != null) {
            // The sheet is made as tall as the window in pixels; if the sheet has no layout params
            // its height is left unchanged, but it is still expanded below.
            layoutParams.height = windowHeight;
        }
        bottomSheet.setLayoutParams(layoutParams);
        // Expanded rather than collapsed, so the sheet opens straight at full height instead of at
        // its peek height.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private int getWindowHeightForBS() {
        // Calculate window height for fullscreen use
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Height in pixels of the default display as reported by its metrics.
        return displayMetrics.heightPixels;
    }

    /**
     * The audio is copied into the app cache and shared through a content URI from the
     * FileProvider, not by its file path.
     */
    private void shareAudio(String path) {

        Uri audioUri = saveAudioToShare(path);
        // A failed copy has shown its message; there is nothing to share.
        if (audioUri == null) {
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, audioUri);
        // Lets the receiving app read the content URI without any storage permission of its own.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The MIME type is always audio/mp3, whatever the source file's format.
        shareIntent.setType("audio/mp3");
        startActivity(shareIntent);
    }

    private Uri saveAudioToShare(String path) {
        Uri audioUri = null;
        // Copies go to a fixed cache file, so each share overwrites the previous copy; mkdirs has
        // no effect once the folder exists.
        File imagesFolder = new File(getCacheDir(), "images");
        try {
            imagesFolder.mkdirs();
            File file = new File(imagesFolder, "shared_audio.mp3");
            try (FileOutputStream out = new FileOutputStream(file);
                 FileInputStream fileInputStream = new FileInputStream(path)) {
                // Copies in 1024-byte chunks until read returns -1 at end of file;
                // try-with-resources closes both streams even when a copy fails.
                byte[] buffer = new byte[1024];
                int read = 0;
                while ((read = fileInputStream.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                out.flush();
            }
            // The authority string must match a provider declared for the app, or getUriForFile
            // throws and the catch below runs.
            audioUri = FileProvider.getUriForFile(this, getResources().getString(R.string.file_provider_path), file);
        } catch (Exception e) {
            // On any failure the user sees the exception message and null is returned; shareAudio
            // then stops.
            Toast.makeText(this, e.getMessage() + "", Toast.LENGTH_SHORT).show();
        }
        return audioUri;
    }


    /**
     * Turns the current apAudios into list models that keep only the title (twice), the path and
     * the relative path, leaving every other field empty, and puts them in the sheet's recycler
     * view.
     */
    public void recentPlayList() {
        List<ModelAudioRecentPs> modelAudioRecentListPs = new ArrayList<>();

        for (int i = 0; i < apAudios.size(); i++) {
            modelAudioRecentListPs.add(new ModelAudioRecentPs(
                    "", apAudios.get(i).getTitle() + "", "", "",
                    "", apAudios.get(i).getPath() + "", "",
                    apAudios.get(i).getTitle() + "",
                    "", "", "",
                    "", "", "", "", "", "",
                    "", "", "", apAudios.get(i).getRelPath() + ""));

        }

        adapterAudioRecentPs = new AdapterAudioRecentPs(this, modelAudioRecentListPs, new RecyclerViewClickListener() {
            @Override
            public void onClick(View view, int position) {

                // A tap rebuilds the playlist from the models' own getters and gives it to the
                // player. Positions match because both lists are built in the same order.
                apAudios = new ArrayList<>();
                for (int j = 0; j < modelAudioRecentListPs.size(); j++) {
                    apAudios.add(ApAudio.createFromFilePath(modelAudioRecentListPs.get(j).get_ID() + "", modelAudioRecentListPs.get(j).getTITLE() + "", modelAudioRecentListPs.get(j).getDATA() + "", modelAudioRecentListPs.get(j).getRELATIVE_PATH() + ""));
                }
                initPlaylist(apAudios);
                apPlayerView.playAudio(apPlayerView.getMyPlaylist().get(position));
                // The pause icon is set right away; onPreparedAudio sets it again once the audio
                // is ready.
                bs_playPauseBtn.setImageResource(R.drawable.ic_pause_custom);
            }

        });
        bs_recyclerView.setAdapter(adapterAudioRecentPs);
    }

    /**
     * ApPlayer
     */

    public void initPlaylist(ArrayList<ApAudio> apAudios) {
        // Passing this activity makes the player report its events to the callbacks below.
        apPlayerView.initPlaylist(apAudios, this);
    }

    /**
     * Basic methods
     */

    public void changeTheme() {
        // Reapplies the app theme to this activity; views already inflated keep their current
        // look.
        MyApplication.setTheTheme(this);
    }

    // Works on back pressed for fragments
    public Fragment getVisibleFragment() {
        // Returns the first visible fragment in the manager's list. Since switching hides the
        // previous fragment, that is the one on screen; it is null when nothing is visible, for
        // example before initFragments has run.
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible()) return fragment;
        }
        return null;
    }

    /**
     * Only the middle item changes between modes, "Videos" for video and "Albums" for audio; the
     * folders and recent items read the same in both.
     */
    private void changeBottomMenuTitleIcons() {
        if (isVideosMode) {
            Log.d("IS_VIDEO_MODE_TAG", "changeBottomMenuTitleIcons: " + isVideosMode);
            bottomNavigation.getMenu().getItem(1).setTitle("Videos");
            bottomNavigation.getMenu().getItem(1).setIcon(R.drawable.ic_videolib_white);
        } else {
            Log.d("IS_VIDEO_MODE_TAG", "changeBottomMenuTitleIcons: " + isVideosMode);
            bottomNavigation.getMenu().getItem(1).setTitle("Albums");
            bottomNavigation.getMenu().getItem(1).setIcon(R.drawable.ic_album_white);
        }
    }


    /*****************************************************************************************************
     *Permission
     *******************************
     ************************************************************************/
    private void fn_checkpermission_A() {
        // Either requests the permissions (and the result arrives in onRequestPermissionsResult)
        // or, if both are held, builds the tabs at once.
        if (!checkStoragePermissions()) {
            requestStoragePermissions();
        } else {
            // Permission granted already
            initFragments();
        }
    }

    private boolean checkStoragePermissions() {
        int write = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int read = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Both permissions must be granted; either one missing leads to a new request.
        return write == PackageManager.PERMISSION_GRANTED && read == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermissions() {

        ActivityCompat.requestPermissions(DashboardActivity.this, storagePermissions, STORAGE_PERMISSIONS_CODE);
    }

    /**
     * Progress Calculator
     */

    private void updateProgress(ApStatus apStatus) {
        String audioId = apStatus.getApAudio().getId();
        long totalDuration = apStatus.getDuration();
        long currentDuration = apStatus.getCurrentPosition();

        String millisToTime = String.format("%02d:%02d", MILLISECONDS.toMinutes(totalDuration), MILLISECONDS.toSeconds(totalDuration) - MINUTES.toSeconds(MILLISECONDS.toMinutes(totalDuration)));
        String millisToTime1 = String.format("%02d:%02d:%02d", MILLISECONDS.toHours(totalDuration), MILLISECONDS.toMinutes(totalDuration) - HOURS.toMinutes(MILLISECONDS.toHours(totalDuration)), MILLISECONDS.toSeconds(totalDuration) - MINUTES.toSeconds(MILLISECONDS.toMinutes(totalDuration)));
        String descriptionTime = String.format("%02d:%02d", MILLISECONDS.toMinutes(currentDuration), MILLISECONDS.toSeconds(currentDuration) - MINUTES.toSeconds(MILLISECONDS.toMinutes(currentDuration)));

        Cursor cursor = easyDB.searchInColumn(1, audioId + "", 1);
        if (cursor != null && cursor.moveToFirst()) {
            rowId = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }

        boolean isUpdated = easyDB.updateData("AudioId", audioId + "")
                .updateData("AudioProgress", " " + currentDuration)
                .updateData("AudioDuration", totalDuration + "")
                .rowID(rowId);//search and update row using ID
        if (isUpdated) {
            Log.d("issUpdated", "RowId:" + rowId +
                    "\nAudioId: " + audioId +
                    "\nAudioTitle: " +
                    "\nAudioPath: " +
                    "\nAudioProgress: " + currentDuration +
                    "\nAudioDuration: " + totalDuration +
                    "\nAudioPlayCount: " +
                    "\nAudioPlayed: " +
                    "\nAudioRelativePath: ");
        }

    }

    /**
     * The tab selection is reset before the mode flag changes, so any listener call it triggers
     * shows the audio tab of the old mode; the direct videoRecMosFragment call at the end then
     * settles on the video recent tab. The mini player is hidden in video mode.
     */
    private void sideNavVideoClicked() {
        bottomNavigation.setSelectedItemId(R.id.bnv_recmos);
        playerViewRl.setVisibility(View.GONE);
        isVideosMode = true;
        changeBottomMenuTitleIcons();
        videoRecMosFragment();

    }

    /**
     * Same order as sideNavVideoClicked, ending on the audio recent tab; the mini player is left
     * as it is, so a playing audio stays visible.
     */
    private void sideNavAudioClicked() {
        bottomNavigation.setSelectedItemId(R.id.bnv_recmos);
        isVideosMode = false;
        changeBottomMenuTitleIcons();
        audioRecMosFragment();
    }

    /**
     * Opens the stream screen with a slide-left transition.
     */
    private void sideNavStreamClicked() {
        Intent intent = new Intent(this, StreamUrlActivity.class);
        startActivity(intent);
        Animatoo.animateSlideLeft(this);
    }

    /**
     * Opens settings with a swipe-left transition.
     */
    private void sideNavSettingsClicked() {
        Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
        startActivity(intent);
        Animatoo.animateSwipeLeft(this);
    }

    /**
     * Opens the about screen with a swipe-left transition.
     */
    private void sideNavAboutClicked() {
        Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
        startActivity(intent);
        Animatoo.animateSwipeLeft(this);
    }

    /**
     * ApPlayer Interfaces
     */

    // When something goes wrong with the path
    @Override
    public void onPathError(ApAudio apAudio) {
        // Shows the bad path for a long time and changes nothing else.
        Toast.makeText(this, apAudio.getPath() + " with problems", Toast.LENGTH_LONG).show();
    }

    // When service is prepared to play audio
    @Override
    public void onPreparedAudio(ApStatus apStatus) {

        // Reads the prepared audio's details, shows the mini player with its title, then records
        // this play in the audio table.
        String title = apStatus.getApAudio().getTitle();
        String audioId = apStatus.getApAudio().getId();
        String audioPath = apStatus.getApAudio().getPath();
        String audioRelativePath = apStatus.getApAudio().getRelPath();
        String audioDuration = apStatus.getDuration() + "";

        playerViewRl.setVisibility(View.VISIBLE);
        bs_titleTv.setText(title);
        bs_playPauseBtn.setImageResource(R.drawable.ic_pause_custom);

        Log.d("ApStatus_TAG", "onPreparedAudio: "+apStatus.getApAudio().getId()+" "+apStatus.getApAudio().getTitle());


        // Looks up this audio's row by AudioId. When it has none yet, rowId is left as it was,
        // and the insert below adds the row.
        Cursor cursor = easyDB.searchInColumn(1, audioId + "", 1);
        String audioProgress = "", audioPlayCount = "0";

        if (cursor != null && cursor.moveToFirst()) {
            rowId = cursor.getInt(0);
            audioProgress = cursor.getString(4);
            audioPlayCount = cursor.getString(6);
        }
        if (cursor != null) {
            cursor.close();
        }

        // A new audio starts from "0", so its count becomes 1; a stored "4" becomes "5".
        audioPlayCount = String.valueOf(Integer.parseInt(audioPlayCount) + 1);
        // Stored as milliseconds since the epoch, as text.
        String lastPlayed = String.valueOf(System.currentTimeMillis());
        try {
            // Insert is tried first. Because AudioId is unique, an audio already stored fails the
            // insert and goes to the update below, which rewrites every column of row rowId. In
            // both cases AudioProgress is reset to a single space.
            boolean isAdded = easyDB.addData("AudioId", audioId + "")
                    .addData("AudioTitle", title + "")
                    .addData("AudioPath", audioPath + "")
                    .addData("AudioProgress", " ")
                    .addData("AudioDuration", audioDuration + "")
                    .addData("AudioPlayCount", audioPlayCount+"")
                    .addData("LastPlayed", lastPlayed + "")
                    .addData("AudioRelativePath", audioRelativePath + "").doneDataAdding();

            if (isAdded) {
                Log.d("isUpdated", "RowId:" + rowId +
                        "\nAudioId: " + audioId +
                        "\nAudioTitle: " + title +
                        "\nAudioPath: " + audioPath +
                        "\nAudioProgress: " +
                        "\nAudioDuration: " + audioDuration +
                        "\nAudioPlayCount: " + audioPlayCount +
                        "\nAudioPlayed: " + lastPlayed +
                        "\nAudioRelativePath: " + audioRelativePath);
            } else {
                boolean isUpdated = easyDB.updateData("AudioId", audioId + "")
                        .updateData("AudioTitle", title + "")
                        .updateData("AudioPath", audioPath + "")
                        .updateData("AudioProgress", " ")
                        .updateData("AudioDuration", audioDuration + "")
                        .updateData("AudioPlayCount", audioPlayCount + "")
                        .updateData("LastPlayed", lastPlayed + "")
                        .updateData("AudioRelativePath", audioRelativePath + "")
                        .rowID(rowId);//search and update row using ID
                if (isUpdated) {
                    Log.d("isUpdated", "RowId:" + rowId +
                            "\nAudioId: " + audioId +
                            "\nAudioTitle: " + title +
                            "\nAudioPath: " + audioPath +
                            "\nAudioProgress: " +
                            "\nAudioDuration: " + audioDuration +
                            "\nAudioPlayCount: " + audioPlayCount +
                            "\nAudioPlayed: " + lastPlayed +
                            "\nAudioRelativePath: " + audioRelativePath);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // The player notification is only posted when playback is actually running.
        if (apPlayerView.isPlaying()) {
            apPlayerView.createNotification();
        }
    }

    // When a song was completed
    @Override
    public void onCompletedAudio() {

    }

    // When a Playing happen - Checks for ms of seconds, here you can update your view Playing
    @Override
    public void onPlaying(ApStatus apStatus) {
        // Only logs; progress display happens in onTimeChanged.
        Log.d("ApStatus_TAG", "onPlaying: "+apStatus.getApAudio().getId()+" "+apStatus.getApAudio().getTitle());
    }

    // Play again a song paused
    @Override
    public void onContinueAudio(ApStatus apStatus) {
        String title = apStatus.getApAudio().getTitle();
        // Restores the pause icon while the audio plays again.
        bs_titleTv.setText(title);
        bs_playPauseBtn.setImageResource(R.drawable.ic_pause_custom);
        Log.d("ApStatus_TAG", "onContinueAudio: "+apStatus.getApAudio().getId()+" "+apStatus.getApAudio().getTitle());
    }

    // Pause a song was playing
    @Override
    public void onPaused(ApStatus apStatus) {
        String title = apStatus.getApAudio().getTitle();
        bs_titleTv.setText(title);
        // Shows the play icon so the next tap resumes.
        bs_playPauseBtn.setImageResource(R.drawable.ic_play_custom);
        Log.d("ApStatus_TAG", "onPaused: "+apStatus.getApAudio().getId()+" "+apStatus.getApAudio().getTitle());
    }

    @Override
    public void onStopped(ApStatus apStatus) {
        try {
            Log.d("ApStatus_TAG", "onStopped: " + apStatus);
        } catch (Exception e) {
            Log.d("ApStatus_TAG", "onStopped: " + e.getMessage());
        }
    }

    /**
     * Each time update starts a new task, because an AsyncTask instance can execute only once;
     * with the default execute, tasks run one after another in the background, so the table writes
     * stay off the main thread.
     */
    @Override
    public void onTimeChanged(ApStatus apStatus) {
        // Progress Async tasks
        new updateProgressAsync(apStatus).execute();
    }

    // Information on error on Jcp library
    @Override
    public void onJcpError(Throwable throwable) {
        Log.d("ApStatus_TAG", "onJcpError: "+throwable.getMessage());
        Toast.makeText(this, throwable.getMessage() + "", Toast.LENGTH_LONG).show();
    }

    /**
     * Writes the current audio's progress to the recent-audios table off the main thread, then
     * shows it in the now-playing sheet. It looks up its own rowId, so onPreparedAudio on the main
     * thread can't point it at another audio's row.
     */
    private class updateProgressAsync extends AsyncTask<String, String, String> {
        /**
         * The status is captured when the task is made, so the task works from that moment's
         * values even if playback moves on.
         */
        private ApStatus apStatus;
        private String millisToTime, millisToTime1, descriptionTime, audioId = "";
        private long totalDuration, currentDuration;
        private int iTotalDuration, iCurrentDuration, rowId;

        public updateProgressAsync(ApStatus apStatus) {
            this.apStatus = apStatus;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                audioId = apStatus.getApAudio().getId();
                totalDuration = apStatus.getDuration();
                currentDuration = apStatus.getCurrentPosition();
                // The seek bar needs int values, so the long millisecond values go through text to
                // int; a value above Integer.MAX_VALUE makes parseInt throw, and the catch below
                // only logs it.
                iTotalDuration = Integer.parseInt(totalDuration + "");
                iCurrentDuration = Integer.parseInt(currentDuration + "");
                // Example: a total of 3,725,000 ms gives 62 minutes and 3725 - 3720 = 5 seconds,
                // so "62:05"; the hour form gives 1 hour, 62 - 60 = 2 minutes, 5 seconds, so
                // "01:02:05". A current position of 65,000 ms shows as "01:05".
                millisToTime = String.format("%02d:%02d", MILLISECONDS.toMinutes(totalDuration), MILLISECONDS.toSeconds(totalDuration) - MINUTES.toSeconds(MILLISECONDS.toMinutes(totalDuration)));
                millisToTime1 = String.format("%02d:%02d:%02d", MILLISECONDS.toHours(totalDuration), MILLISECONDS.toMinutes(totalDuration) - HOURS.toMinutes(MILLISECONDS.toHours(totalDuration)), MILLISECONDS.toSeconds(totalDuration) - MINUTES.toSeconds(MILLISECONDS.toMinutes(totalDuration)));
                descriptionTime = String.format("%02d:%02d", MILLISECONDS.toMinutes(currentDuration), MILLISECONDS.toSeconds(currentDuration) - MINUTES.toSeconds(MILLISECONDS.toMinutes(currentDuration)));

                // Finds this audio's row by AudioId in column 1; if there is none, rowId stays at
                // its default 0.
                Cursor cursor = easyDB.searchInColumn(1, audioId + "", 1);
                if (cursor != null && cursor.moveToFirst()) {
                    rowId = cursor.getInt(0);
                }
                if (cursor != null) {
                    cursor.close();
                }

                // Progress is stored with a leading space, e.g. " 65000", like the single-space
                // placeholder onPreparedAudio writes.
                boolean isUpdated = easyDB.updateData("AudioId", audioId + "")
                        .updateData("AudioProgress", " " + currentDuration)
                        .updateData("AudioDuration", totalDuration + "")
                        .rowID(rowId);//search and update row using ID
                if (isUpdated) {
                    Log.d("issUpdated", "RowId:" + rowId +
                            "\nAudioId: " + audioId +
                            "\nAudioTitle: " +
                            "\nAudioPath: " +
                            "\nAudioProgress: " + currentDuration +
                            "\nAudioDuration: " + totalDuration +
                            "\nAudioPlayCount: " +
                            "\nAudioPlayed: " +
                            "\nAudioRelativePath: ");
                }
            } catch (Exception e) {
                Log.d(TAG, "doInBackground: "+e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread once doInBackground returns, so the sheet's views are only
            // touched here.
            super.onPostExecute(s);
            // The sheet shows the times worked out above, and its arc runs over the whole audio in ms.
            bs_totalDurationTv.setText(millisToTime);
            bs_descriptionTv.setText("Duration: " + millisToTime1);
            bs_arcProgressBar.setMax(iTotalDuration);
            bs_arcProgressBar.setProgress(iCurrentDuration);
            bs_currentDurationTv.setText(descriptionTime);
        }
    }

    /**
     * Lifecycle Methods
     */

    @Override
    protected void onResume() {
        super.onResume();
        apPlayerView.isPlaying();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // adView exists only when ads were set up, hence the null check; the player notification
        // is removed so nothing outlives the activity.
        if (adView != null) {
            adView.destroy();
        }
        apPlayerView.cancelNotification();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // An open drawer takes the back press first, and only closes.
        if( drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        }
        else {
            // From a tab, back needs two presses within two seconds to leave; from one of the
            // current detail views it returns to a list instead.
            if (getVisibleFragment() != audioAlbumDetailFragment && getVisibleFragment() != audioFolderDetailFragment && getVisibleFragment() != videoFolderDetailFragment) {

                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed();
                    return;
                }

                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

                // The flag is cleared after 2000 ms on the main thread, so a second press after
                // that shows the message again instead of exiting.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            } else {
                // In video mode a detail view can only be a video folder, so back returns to the
                // folders tab.
                if (isVideosMode) {
                    videosFolderFragment();
                    bottomNavigation.setSelectedItemId(R.id.bnv_folders);
                } else {
                    try {
                        // Audio details go back to folders or albums depending on
                        // fragmentPrevious; if that throws, folders is used.
                        if (fragmentPrevious == audioFolderFragment) {
                            audioFolderFragment();
                            bottomNavigation.setSelectedItemId(R.id.bnv_folders);
                        } else {
                            audioAlbumFragment();
                            bottomNavigation.setSelectedItemId(R.id.bnv_videos);
                        }
                    } catch (Exception e) {
                        audioFolderFragment();
                        bottomNavigation.setSelectedItemId(R.id.bnv_folders);
                    }
                }
            }
        }

    }

    /**
     * Set by the first back press on a tab and cleared by the delayed runnable.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the home button by opening or closing the drawer.
        if (mToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Video and audio switch the mode in place; stream, settings and about start other
        // screens.
        switch (menuItem.getItemId()) {
            case R.id.nav_video:
                sideNavVideoClicked();
                break;
            case R.id.nav_audio:
                sideNavAudioClicked();
                break;
            case R.id.nav_stream:
                sideNavStreamClicked();
                break;
            case R.id.nav_settings:
                sideNavSettingsClicked();
                break;
            case R.id.nav_about:
                sideNavAboutClicked();
                break;
        }
        // The drawer closes after any pick, and returning true marks the picked item as selected.
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case STORAGE_PERMISSIONS_CODE: {
                // An interrupted request returns an empty array, which leaves the activity as it
                // is without building the tabs.
                if (grantResults.length > 0) {
                    boolean writePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    // Index 0 is write and index 1 is read, following the order of
                    // storagePermissions.
                    boolean readPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (writePermission && readPermission) {
                        initFragments();
                    } else {
                        Toast.makeText(getApplicationContext(), "Please enable storage permission to use app", Toast.LENGTH_SHORT).show();
                        // If either permission is refused the app shows a message and closes this
                        // screen, since its tabs need storage access.
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Log.d(TAG, "onProductPurchased: ");
        Toast.makeText(this, "Product purchased successfully...", Toast.LENGTH_SHORT).show();
        // Recreating reruns onCreate, where the purchase check now skips both ad setups.
        invalidateOptionsMenu();
        recreate();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Log.d(TAG, "onPurchaseHistoryRestored: ");
        // Restoring history only refreshes the menu; the ad check in onCreate sees the purchase at
        // the next creation.
        invalidateOptionsMenu();
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        Log.e(TAG, "onBillingError: " + errorCode);
    }

    @Override
    public void onBillingInitialized() {
        Log.d(TAG, "onBillingInitialized: ");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The billing processor gets the result first; only results it does not handle reach the
        // default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
        invalidateOptionsMenu();
    }


}

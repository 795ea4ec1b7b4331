/*
 * Plays a video whose URI arrives as the launching intent's data, using an MKPlayer bound to this
 * activity. onCreate applies the theme, hides the picture-in-picture button, registers toasts for
 * completion and error, and then deepLink passes the URI text as both the source and the title.
 * The lifecycle callbacks forward pause, resume, destroy, configuration and back events to the
 * player. Pausing is skipped while the activity is in picture-in-picture, so the video keeps
 * running in the small window.
 */
package com.fennodex.avplayer.activities;

import android.app.PictureInPictureParams;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Rational;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.khizar1556.mkvideoplayer.MKPlayer;
import com.fennodex.avplayer.MyApplication;
import com.fennodex.avplayer.R;

public class PlayExternalActivity extends AppCompatActivity {

    private MKPlayer player;
    private ImageButton pipBtn;
    private SharedPreferences sharedPreferences;
    private boolean pipEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.setTheTheme(this);
        setContentView(R.layout.activity_play_external);

        pipBtn = findViewById(R.id.pipBtn);
        pipBtn.setVisibility(View.GONE);

        sharedPreferences = getSharedPreferences("SETTINGS_SP", MODE_PRIVATE);
        // Reads the stored switch, which is false when the setting has never been saved.
        pipEnabled = sharedPreferences.getBoolean("ENABLE_PIP", false);

        player = new MKPlayer(this);
        // Completion and error are reported only as short toasts; info events are ignored.
        player.onComplete(() -> Toast.makeText(getApplicationContext(), "video play completed", Toast.LENGTH_SHORT).show()).onInfo((what, extra) -> {

                })
                .onError((what, extra) -> {
                    Toast.makeText(getApplicationContext(), "video play error", Toast.LENGTH_SHORT).show();
                });

        player.setPlayerCallbacks(new MKPlayer.playerCallbacks() {
            @Override
            public void onNextClick() {

            }

            @Override
            public void onPreviousClick() {

            }
        });

        deepLink();
    }


    private void deepLink() {
        try {
            Uri data = getIntent().getData();
            // A launch without data makes data null, and the resulting exception ends in the toast
            // below.
            player.play(data.toString());
            player.setTitle(data.toString());
        } catch (Exception e) {
            Toast.makeText(this, "ExternalIntent: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }


    }

    private void checkPIPSupportedOrNot() {
        // The button is shown only on API 26 and up, where PictureInPictureParams exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pipBtn.setVisibility(View.VISIBLE);
        } else {
            pipBtn.setVisibility(View.GONE);
        }
    }


    public void enterPIP() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PictureInPictureParams mPictureInPictureParams = new PictureInPictureParams.Builder().setAspectRatio(getPipRatio()).build();
            enterPictureInPictureMode(mPictureInPictureParams);
        } else {
            Toast.makeText(this, "Doesn't supports PIP", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isInPipMode() {
        // isInPictureInPictureMode exists from API 24, so earlier versions always report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return isInPictureInPictureMode();
        }
        return false;
    }

    public Rational getPipRatio() {
        int w = getWindow().getDecorView().getWidth();
        int h = getWindow().getDecorView().getHeight();
        // Uses the decor view's current pixel size, so 1080 × 2340 gives 1080/2340. Android
        // rejects aspect ratios wider than 2.39:1 or taller than 1:2.39 when entering the mode.
        return new Rational(w, h);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        // Hides the button inside the small window and shows it again on return.
        if (isInPictureInPictureMode) {
            pipBtn.setVisibility(View.GONE);
        } else {
            pipBtn.setVisibility(View.VISIBLE);
        }
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only pauses outside picture-in-picture, so playback continues in the small window.
        if (!isInPipMode()) {
            if (player != null)
                player.onPause();
        }


    }

    @Override
    public void onUserLeaveHint() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null)
            player.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null)
            player.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (player != null)
            player.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Lets the player handle back first; when it reports true, the activity stays open.
        if (player != null && player.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}

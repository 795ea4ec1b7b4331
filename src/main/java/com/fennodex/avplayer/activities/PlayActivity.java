/*
 * Plays one video chosen through intent extras, and remembers per video ID where playback stopped
 * and how many times the video was opened. When the activity is created or receives a new intent,
 * it opens the same EasyDB table and reads any saved row for the ID. It then starts an MKPlayer on
 * the path, seeks to the saved position and raises the play count. saveVideoProgressInfo writes
 * the player's position, its duration and the current time back to the table. Picture-in-picture
 * is entered when the user leaves the screen, provided the ENABLE_PIP setting is on.
 */
package com.fennodex.avplayer.activities;

import android.app.PictureInPictureParams;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Rational;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.khizar1556.mkvideoplayer.MKPlayer;
import com.fennodex.avplayer.Constants;
import com.fennodex.avplayer.MyApplication;
import com.fennodex.avplayer.R;

import p32929.androideasysql_library.Column;
import p32929.androideasysql_library.EasyDB;

public class PlayActivity extends AppCompatActivity {
    private String videoTitle;
    private String videoPath;
    /**
     * Kept as text because every column is declared as text; "0" is used when no row exists, so a
     * new video starts at the beginning.
     */
    private String videoProgress = "0";
    private String videoDuration;
    /**
     * Play count as text; it starts at "0", so the first opening stores "1".
     */
    private String videoPlayedCount = "0";
    private MKPlayer player;
    private EasyDB easyDB;
    /**
     * Id from the first column of the matching row; the update in saveVideoProgressInfo targets
     * this row.
     */
    private int rowId;
    private String videoRelativePath;
    private String videoID;
    ///////PIP/////////////
    private PictureInPictureParams.Builder pictureInPictureParamsBuilder;
    /**
     * Read once in onCreate from the SETTINGS_SP preferences and checked in onUserLeaveHint.
     */
    private boolean pipEnabled;
    private ImageButton pipBtn;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.setTheTheme(PlayActivity.this);
        setContentView(R.layout.activity_play);

        pipBtn = findViewById(R.id.pipBtn);
        // Hidden at start; onPictureInPictureModeChanged shows it when the window leaves
        // picture-in-picture.
        pipBtn.setVisibility(View.GONE);


        // VideoID is the lookup key for the saved row. Because it is later joined with an empty
        // string, a missing extra is stored as the text "null".
        videoTitle = getIntent().getStringExtra("Title");
        videoPath = getIntent().getStringExtra("Path");
        videoRelativePath = getIntent().getStringExtra("RelativePath");
        videoID = getIntent().getStringExtra("VideoID");

        sharedPreferences = getSharedPreferences("SETTINGS_SP", MODE_PRIVATE);
        pipEnabled = sharedPreferences.getBoolean("ENABLE_PIP", false);

        // The column list must match the one in updateVideoView because both open the same table;
        // VideoId is unique, so each video has at most one row.
        easyDB = EasyDB.init(PlayActivity.this, Constants.DB_VIDEO_NAME, Constants.DB_VIDEO_VERSION)
                .setTableName(Constants.TABLE_VIDEO_NAME)
                .addColumn(new Column("VideoId", "text", "unique"))
                .addColumn(new Column("VideoTitle", "text", "not null"))
                .addColumn(new Column("VideoPath", "text", "not null"))
                .addColumn(new Column("VideoProgress", "text", "not null"))
                .addColumn(new Column("VideoDuration", "text", "not null"))
                .addColumn(new Column("VideoPlayCount", "text", "not null"))
                .addColumn(new Column("LastPlayed", "text", "not null"))
                .addColumn(new Column("VideoRelativePath", "text", "not null"))
                .doneTableColumn();

        // columns: 0 = row id, 4 = progress, 6 = play count
        Cursor cursor = easyDB.searchInColumn(1, "" + videoID, 1);
        // With no matching row the defaults remain, so a new video starts at position 0 and rowId
        // stays 0.
        if (cursor != null && cursor.moveToFirst()) {
            rowId = cursor.getInt(0);
            videoProgress = cursor.getString(4);
            videoPlayedCount = cursor.getString(6);
        }
        // Closed whether or not a row was found, because only the three copied values are needed
        // afterwards.
        if (cursor != null) {
            cursor.close();
        }

        // The next and previous callbacks below are empty, so those player buttons have no effect
        // on this screen.
        player = new MKPlayer(this);

        player.onComplete(() -> {
            Toast.makeText(getApplicationContext(), "Video play completed", Toast.LENGTH_SHORT).show();
        }).onInfo((what, extra) -> {
        }).onError((what, extra) -> {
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
        // The saved text is parsed back into the value that getCurrentPosition produced; "45000"
        // seeks there, while text such as "null" throws and the catch seeks to 0.
        player.play(videoPath);
        player.setTitle(videoTitle);
        try {
            player.seekTo(Integer.parseInt(videoProgress), true);
        } catch (Exception e) {
            player.seekTo(0, true);
        }
        // The count rises once per opening, not once per save: a stored "3" becomes "4" here, and
        // every later save writes that same "4".
        videoPlayedCount = (Integer.parseInt(videoPlayedCount) + 1) + "";
        // Saving immediately creates the row for a new video, so later saves take the update path.
        saveVideoProgressInfo();
    }

    /**
     * Runs when this activity, already open, is given another video. It repeats the onCreate setup
     * for the new extras, reusing the same fields.
     */
    private void updateVideoView(Intent intent) {
        videoTitle = intent.getStringExtra("Title");
        videoPath = intent.getStringExtra("Path");
        videoRelativePath = intent.getStringExtra("RelativePath");
        videoID = intent.getStringExtra("VideoID");
        easyDB = EasyDB.init(PlayActivity.this, Constants.DB_VIDEO_NAME, Constants.DB_VIDEO_VERSION)
                .setTableName(Constants.TABLE_VIDEO_NAME)
                .addColumn(new Column("VideoId", "text", "unique"))
                .addColumn(new Column("VideoTitle", "text", "not null"))
                .addColumn(new Column("VideoPath", "text", "not null"))
                .addColumn(new Column("VideoProgress", "text", "not null"))
                .addColumn(new Column("VideoDuration", "text", "not null"))
                .addColumn(new Column("VideoPlayCount", "text", "not null"))
                .addColumn(new Column("LastPlayed", "text", "not null"))
                .addColumn(new Column("VideoRelativePath", "text", "not null"))
                .doneTableColumn();

        Cursor cursor = easyDB.searchInColumn(1, "" + videoID, 1);
        if (cursor != null && cursor.moveToFirst()) {
            rowId = cursor.getInt(0);
            videoProgress = cursor.getString(4);
            videoPlayedCount = cursor.getString(6);
        }
        if (cursor != null) {
            cursor.close();
        }
        // The previous player is destroyed before the field is replaced; without this, the old
        // instance would never receive onDestroy.
        if (player != null) {
            player.onDestroy();
        }
        player = new MKPlayer(this);

        player.onComplete(() -> {
            Toast.makeText(getApplicationContext(), "Video play completed", Toast.LENGTH_SHORT).show();
        }).onInfo((what, extra) -> {
        }).onError((what, extra) -> {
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
        player.play(videoPath);
        player.setTitle(videoTitle);
        try {
            player.seekTo(Integer.parseInt(videoProgress), true);
        } catch (Exception e) {
            player.seekTo(0, true);
        }
        videoPlayedCount = (Integer.parseInt(videoPlayedCount) + 1) + "";
        saveVideoProgressInfo();
    }

    /**
     * Called on every pause, resume, destroy and back press; the play count it writes went up by
     * one when the video started. It tries an insert first. Because VideoId is unique, a known
     * video fails the insert and its row is updated by rowId instead.
     */
    private void saveVideoProgressInfo() {
        // Each read is guarded separately, so if one throws only that value is stored as "0".
        try {
            videoProgress = player.getCurrentPosition() + "";
        } catch (Exception e) {
            videoProgress = "0";
        }
        try {
            videoDuration = player.getDuration() + "";
        } catch (Exception e) {
            videoDuration = "0";
        }
        // Stored as the text of milliseconds since the epoch.
        String lastPlayedDate = System.currentTimeMillis() + "";
        if (!easyDB.addData("VideoId", "" + videoID)
                .addData("VideoTitle", "" + videoTitle)
                .addData("VideoPath", "" + videoPath)
                .addData("VideoProgress", "" + videoProgress)
                .addData("VideoDuration", "" + videoDuration)
                .addData("VideoPlayCount", "" + videoPlayedCount)
                .addData("LastPlayed", "" + lastPlayedDate)
                .addData("VideoRelativePath", "" + videoRelativePath)
                .doneDataAdding()) {
            // The insert is refused once the video has a row, so that row is looked up by VideoId.
            Cursor cursor = easyDB.searchInColumn(1, "" + videoID, 1);
            // For a new video the first save inserts and leaves rowId at 0; the next save fails
            // the insert, and this lookup supplies the id that the update needs.
            if (cursor != null && cursor.moveToFirst()) {
                rowId = cursor.getInt(0);
            }
            if (cursor != null) {
                cursor.close();
            }
            // Every column, VideoId included, is rewritten with the current values on the row
            // found above.
            boolean isUpdated = easyDB.updateData("VideoId", "" + videoID)
                    .updateData("VideoTitle", "" + videoTitle)
                    .updateData("VideoPath", "" + videoPath)
                    .updateData("VideoProgress", "" + videoProgress)
                    .updateData("VideoDuration", "" + videoDuration)
                    .updateData("VideoPlayCount", "" + videoPlayedCount)
                    .updateData("LastPlayed", "" + lastPlayedDate)
                    .updateData("VideoRelativePath", "" + videoRelativePath)
                    .rowID(rowId);
            if (isUpdated) {
                Log.d("isUpdated: ", "RowId:" + rowId + "\nVideoId: " + videoID + "\nVideoTitle: " + videoTitle + "\nVideoPath: " + videoPath + "\nVideoProgress: " + videoProgress + "\nVideoDuration: " + videoDuration + "\nVideoPlayCount: " + videoPlayedCount + "\nLastPlayed: " + lastPlayedDate + "\nVideoRelativePath: " + videoRelativePath);
            }

        } else {
            // Reached when the insert succeeded, which means this was the first save for this
            // video.
            Log.d("isUpdated: ", "RowId:" + rowId + "\nVideoId: " + videoID + "\nVideoTitle: " + videoTitle + "\nVideoPath: " + videoPath + "\nVideoProgress: " + videoProgress + "\nVideoDuration: " + videoDuration + "\nVideoPlayCount: " + videoPlayedCount + "\nLastPlayed: " + lastPlayedDate + "\nVideoRelativePath: " + videoRelativePath);

        }
    }

    /**
     * Shows the PiP button only on Android O or later, where PictureInPictureParams exists.
     */
    private void checkPIPSupportedOrNot() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pipBtn.setVisibility(View.VISIBLE);
        } else {
            pipBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the picture-in-picture window to the current window's width-to-height ratio; a 1080 by
     * 1920 window gives the ratio 1080:1920.
     */
    public void enterPIP() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pictureInPictureParamsBuilder = new PictureInPictureParams.Builder();
            Rational aspectRatio = new Rational(getWindow().getDecorView().getWidth(), getWindow().getDecorView().getHeight());
            pictureInPictureParamsBuilder.setAspectRatio(aspectRatio).build();
            enterPictureInPictureMode(pictureInPictureParamsBuilder.build());
        } else {
            // On older versions only a short message is shown, and the window does not change.
            Toast.makeText(this, "Your device doesn't supports PIP", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * isInPictureInPictureMode exists from Android N onwards, so older versions report false.
     */
    private boolean isInPipMode() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return isInPictureInPictureMode();
        }
        return false;
    }

    /**
     * Width-to-height ratio of the current window, the same value that enterPIP computes.
     */
    public Rational getPipRatio() {
        int width = getWindow().getDecorView().getWidth();
        int height = getWindow().getDecorView().getHeight();
        return new Rational(width, height);
    }

    @Override
    public void onUserLeaveHint() {
        // The system calls this when the user navigates away, for example by pressing Home;
        // picture-in-picture is entered only if the setting is on.
        if (pipEnabled) {
            enterPIP();
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        if (isInPictureInPictureMode) {
            pipBtn.setVisibility(View.GONE);
        } else {
            pipBtn.setVisibility(View.VISIBLE);
        }
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Loads the new video into this same screen instead of opening another one.
        updateVideoView(intent);
    }

    @Override
    protected void onPause() {
        // Saving here keeps the row current whenever the screen leaves the foreground.
        saveVideoProgressInfo();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Also saves on resume, before the player is resumed, which refreshes LastPlayed.
        saveVideoProgressInfo();
        super.onResume();
        if (player != null)
            player.onResume();
    }

    @Override
    protected void onDestroy() {
        // Saved before the player is destroyed, while its position and duration can still be read.
        saveVideoProgressInfo();
        super.onDestroy();
        if (player != null) {
            player.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Saved first; if the player consumes the back press, super is skipped and the activity
        // stays open.
        saveVideoProgressInfo();
        if (player != null && player.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards configuration changes such as rotation to the player.
        if (player != null) {
            player.onConfigurationChanged(newConfig);
        }
    }

}

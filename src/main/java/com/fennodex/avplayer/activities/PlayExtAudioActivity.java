/*
 * Plays one audio file that another app hands to this activity as the launching intent's data URI,
 * shows its media store details, and drives a bottom-sheet control panel. onCreate binds views and
 * wires play/pause, share, back and the circular seek bar, then calls deepLink. deepLink looks up
 * the URI's media store row, fills the detail views, and builds a one-entry playlist that the
 * player view starts playing. The player view reports back through ApPlayerManagerListener:
 * onTimeChanged feeds updateProgress, and the pause and continue callbacks swap the title and the
 * play/pause icon. Sharing copies the current file into the app cache and sends it as a
 * FileProvider URI.
 */
package com.fennodex.avplayer.activities;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.fennodex.avplayer.MyApplication;
import com.fennodex.avplayer.R;
import com.fennodex.customaudioplayer.ApPlayerManagerListener;
import com.fennodex.customaudioplayer.general.ApStatus;
import com.fennodex.customaudioplayer.general.errors.OnInvalidPathListener;
import com.fennodex.customaudioplayer.model.ApAudio;
import com.fennodex.customaudioplayer.view.ApPlayerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class PlayExtAudioActivity extends AppCompatActivity implements OnInvalidPathListener, ApPlayerManagerListener {

    /**
     * Detail fields start as "" and are overwritten by deepLink's cursor loop; if no row matches
     * they stay empty, so the duration parse in deepLink throws and its catch shows a toast.
     */
    private String auTitle = "",
            auPath = "",
            auAlbum = "",
            auArtist = "";
    private String auSize = "",
            auDuration = "",
            auDisplayName = "",
            auRelPath = "";
    /**
     * Upper detail panel views, filled once by deepLink and not touched by the player callbacks.
     */
    private ImageView nThumbnailIv;
    private TextView nTitleTv, nDisplayNameTv, nDurationTv, nSizeTv, nArtistTv, nAlbumTv;
    private ApPlayerView apPlayerView;
    /**
     * One-entry playlist built in deepLink and handed to the player view with initPlaylist.
     */
    private ArrayList<ApAudio> apAudios;
    /**
     * Bottom-sheet views; after onCreate they change only in the player callbacks and
     * updateProgress.
     */
    private TextView bs_titleTv, bs_descriptionTv, bs_currentDurationTv, bs_totalDurationTv;
    private ImageButton bs_playPauseBtn, bs_refreshBtn, bs_shareBtn, bs_backBtn;
    private CircularSeekBar bs_ProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.setTheTheme(this);
        setContentView(R.layout.activity_play_ext_audio);

        nThumbnailIv = findViewById(R.id.nThumbnailIv);
        nTitleTv = findViewById(R.id.nTitleTv);
        nDisplayNameTv = findViewById(R.id.nDisplayNameTv);
        nDurationTv = findViewById(R.id.nDurationTv);
        nSizeTv = findViewById(R.id.nSizeTv);
        nArtistTv = findViewById(R.id.nArtistTv);
        nAlbumTv = findViewById(R.id.nAlbumTv);
        apPlayerView = findViewById(R.id.apPlayerView);
        // Registers this activity so that onPathError reports any file the player view rejects.
        apPlayerView.registerInvalidPathListener(this);
        // bottom sheet init views
        bs_titleTv = findViewById(R.id.titleTv);
        bs_descriptionTv = findViewById(R.id.descriptionTv);
        bs_currentDurationTv = findViewById(R.id.currentDurationTv);
        bs_totalDurationTv = findViewById(R.id.totalDurationTv);
        bs_playPauseBtn = findViewById(R.id.playPauseBtn);
        bs_refreshBtn = findViewById(R.id.refreshBtn);
        bs_shareBtn = findViewById(R.id.shareBtn);
        bs_backBtn = findViewById(R.id.backBtn);
        bs_ProgressBar = findViewById(R.id.arcProgressBar);

        // The bottom sheet starts blank and at zero until onPreparedAudio and updateProgress fill
        // it in.
        bs_titleTv.setText("");
        bs_descriptionTv.setText("");
        bs_ProgressBar.setProgress(0);

        // Chooses the action from the player's own state; the icon is not changed here but in
        // onPaused and onContinueAudio.
        bs_playPauseBtn.setOnClickListener(view -> {
            if (apPlayerView.isPlaying()) {
                apPlayerView.pause();
            } else {
                apPlayerView.continueAudio();
            }
        });

        bs_shareBtn.setOnClickListener(view -> {
            try {
                // Shares whichever entry the player view holds as current, by its file path.
                shareAudio(apPlayerView.getCurrentAudio().getPath());
            } catch (Exception e) {
            }
        });

        bs_backBtn.setOnClickListener(view -> {
            onBackPressed();
        });

        bs_refreshBtn.setOnClickListener(view -> {
            // Empty implementation
        });

        bs_ProgressBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                try {
                    ApAudio apAudio = apPlayerView.getCurrentAudio();
                    // Progress is in milliseconds because updateProgress sets the bar's max to the
                    // duration and its progress to the position. Only the user's own drags reach
                    // the player, not updateProgress's.
                    apAudio.setPosition((int) progress);
                    Log.d("ProgressCircular", "onProgressChanged: " + (int) progress);
                    apPlayerView.setChangeProgress((int) progress);
                } catch (Exception e) {

                }
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {

            }
        });

        deepLink();
    }

    /**
     * The read-grant flag lets the receiving app open the FileProvider content URI through this
     * one intent. The MIME type is always audio/mp3, whatever the source file's format.
     */
    private void shareAudio(String audioPath) {
        Uri audioUri = saveAudioToShare(audioPath);
        // saveAudioToShare has shown why there is nothing to share.
        if (audioUri == null) {
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, audioUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("audio/mp3");
        startActivity(shareIntent);
    }

    private Uri saveAudioToShare(String audioPath) {
        // Stays null unless every step succeeds, which is how shareAudio knows to stop.
        Uri uri = null;

        // Each share writes to the same file name in this cache subfolder, replacing the previous
        // copy; mkdirs does nothing when the folder already exists.
        File imagesFolder = new File(getCacheDir(), "images");
        try {
            imagesFolder.mkdirs();

            File audio = new File(imagesFolder, "shared_audio.mp3");

            try (FileOutputStream fileOutputStream = new FileOutputStream(audio);
                 FileInputStream fileInputStream = new FileInputStream(audioPath)) {

                // Copies in 1,024-byte chunks until read returns -1 at end of file. For example, a
                // 2,500-byte file takes reads of 1,024, 1,024 and 452 bytes.
                byte[] buffer = new byte[1024];
                int bytesRead;

                while ((bytesRead = fileInputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, bytesRead);
                }

                fileOutputStream.flush();
            }

            // The authority string must match a FileProvider declared in the manifest whose paths
            // cover this cache folder; otherwise getUriForFile throws and the toast below shows
            // the message.
            uri = FileProvider.getUriForFile(this, getResources().getString(R.string.file_provider_path), audio);
        } catch (Exception e) {
            // Any failure, such as an unreadable source path, leaves uri null and shows only the
            // exception message.
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return uri;
    }


    // Method to load audio file data using deep link
    private void deepLink() {
        // Both projections have ten columns. Before Android Q there is no RELATIVE_PATH column, so
        // DATA fills that slot and also supplies auRelPath in the loop below.
        String[] projection;
        // DeepLink
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            projection = new String[]{
                    MediaStore.Audio.AudioColumns.ALBUM,
                    MediaStore.Audio.AudioColumns.ARTIST,
                    MediaStore.Audio.AudioColumns.TRACK,
                    MediaStore.Audio.AudioColumns.TITLE,
                    MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                    MediaStore.Audio.AudioColumns.DATA,
                    MediaStore.Audio.AudioColumns.DURATION,
                    MediaStore.Audio.AudioColumns.YEAR,
                    MediaStore.Audio.AudioColumns.SIZE,
                    MediaStore.Audio.AudioColumns.RELATIVE_PATH
            };
        } else {
            projection = new String[]{
                    MediaStore.Audio.AudioColumns.ALBUM,
                    MediaStore.Audio.AudioColumns.ARTIST,
                    MediaStore.Audio.AudioColumns.TRACK,
                    MediaStore.Audio.AudioColumns.TITLE,
                    MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                    MediaStore.Audio.AudioColumns.DATA,
                    MediaStore.Audio.AudioColumns.DURATION,
                    MediaStore.Audio.AudioColumns.YEAR,
                    MediaStore.Audio.AudioColumns.SIZE,
                    MediaStore.Audio.AudioColumns.DATA
            };
        }
        try {
            Uri data = getIntent().getData();
            Log.d("TheAudioPath1", "deepLink: " + data);
            // A content URI is the media store's own row and is queried as it is. Otherwise the
            // URI's path part is treated as a file path. The canonical form is used because the
            // query below matches DATA by exact string equality. A missing URI throws and lands
            // in the toast.
            boolean isContent = ContentResolver.SCHEME_CONTENT.equals(data.getScheme());
            // For content URIs this path is only logged. For other schemes it becomes the
            // selection argument, and getCanonicalPath can throw an IOException that ends in the
            // toast.
            File file = new File(data.getPath());
            String thePath = file.getCanonicalPath();
            Log.d("TheAudioPath2", "deepLink: " + thePath);

            @SuppressLint("Recycle") Cursor cursor = getContentResolver().query(
                    isContent ? data : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    isContent ? null : MediaStore.Audio.Media.DATA + " = ?",
                    isContent ? null : new String[]{thePath},
                    "");
            // Each returned row overwrites the fields, so if several rows match, the last row's
            // values are shown and played.
            while (cursor.moveToNext()) {

                auAlbum = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
                auArtist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                String auTrack = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TRACK));
                auTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
                auDisplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME));
                auPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                auDuration = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
                String auYear = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.YEAR));
                auSize = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE));
                // Same version split as the projection: on older releases auRelPath holds the full
                // DATA path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    auRelPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.RELATIVE_PATH));
                } else {
                    auRelPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                }

            }
            cursor.close();

            nTitleTv.setText(auTitle);
            nDisplayNameTv.setText(auDisplayName);
            // "<unknown>" is the media store's marker for a missing tag and is replaced with
            // readable text here; artist follows the same rule.
            if (auAlbum.equals("<unknown>")) {
                nAlbumTv.setText("Unknown Album");
            } else {
                nAlbumTv.setText(auAlbum);
            }
            if (auArtist.equals("<unknown>")) {
                nArtistTv.setText("Unknown Artist");
            } else {
                nArtistTv.setText(auArtist);
            }

            // Convert Duration to Time | HH:MM:SS
            String formattedDuration = String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(Long.parseLong(auDuration)),
                    TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(auDuration)) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(Long.parseLong(auDuration))),
                    TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(auDuration))
                            - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(auDuration))));
            // The string above splits milliseconds into whole hours, leftover minutes and leftover
            // seconds. For example, 3,725,000 ms is 1 hour, 62 − 60 = 2 minutes and 3,725 − 3,720
            // = 5 seconds, which shows as 01:02:05.
            nDurationTv.setText(formattedDuration);


            // Convert File Size To KB,MB,GB
            double kilobytes = Long.parseLong(auSize) / 1024.0;
            // Every step divides doubles and keeps fractions. For example, 1,536 bytes gives
            // 1.50, and 5,242,880 bytes gives 5,120 KB, or 5.00 MB.
            double megabytes = (kilobytes / 1024);
            double gigabytes = (megabytes / 1024);

            // Picks the largest unit that reaches 1. For example, 1,048,576 bytes is exactly 1.00
            // MB, and 2,147,483,648 bytes gives 2.00 GB. String.format uses the default locale, so
            // the decimal separator may be a comma.
            if (gigabytes < 1 && megabytes < 1) {
                nSizeTv.setText(" | " + String.format("%.2f", kilobytes) + " KB");
            } else if (gigabytes < 1 && megabytes >= 1) {
                nSizeTv.setText(" | " + String.format("%.2f", megabytes) + " MB");
            } else if (gigabytes >= 1) {
                nSizeTv.setText(" | " + String.format("%.2f", gigabytes) + " GB");
            }


            apAudios = new ArrayList<>();
            // Concatenating "" turns any null field into the text "null" rather than passing null
            // on.
            apAudios.add(ApAudio.createFromFilePath(auPath + "", auTitle + "", auPath + "", auRelPath + ""));


            apPlayerView.initPlaylist(apAudios, this);
            // Starts the first and only entry; the bottom sheet then shows the pause icon because
            // playback has just been requested.
            apPlayerView.playAudio(apPlayerView.getMyPlaylist().get(0));

            // init view
            bs_playPauseBtn.setImageResource(R.drawable.ic_pause_custom);


        } catch (Exception e) {
            // Any failure along the way ends here, including a missing intent URI, a query with no
            // match, or an unparsable duration or size. Every step after the failing one, playback
            // included, is skipped.
            Toast.makeText(this, "ExternalIntent: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, so the player view is asked for its notification whenever the
        // activity leaves the foreground.
        apPlayerView.createNotification();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls kill on the player view once the activity is destroyed, for example after
        // bs_backBtn finishes it.
        apPlayerView.kill();
    }

    @Override
    public void onPathError(ApAudio apAudio) {
        // Uses the application context, so the toast is not tied to this activity's window.
        Toast.makeText(getApplicationContext(), apAudio.getPath() + " with problems", Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void onPreparedAudio(ApStatus apStatus) {
        String title = apStatus.getApAudio().getTitle();

        // init view
        bs_titleTv.setText(title);
    }

    @Override
    public void onPaused(ApStatus apStatus) {
        String title = apStatus.getApAudio().getTitle();

        // init view
        bs_titleTv.setText(title);
        // Shows the play icon while paused; onContinueAudio puts the pause icon back.
        bs_playPauseBtn.setImageResource(R.drawable.ic_play_custom);
    }


    @Override
    public void onCompletedAudio() {

    }

    @Override
    public void onContinueAudio(ApStatus apStatus) {
        String title = apStatus.getApAudio().getTitle();

        // init view
        bs_titleTv.setText(title);
        bs_playPauseBtn.setImageResource(R.drawable.ic_pause_custom);

    }

    @Override
    public void onPlaying(ApStatus apStatus) {

    }

    @Override
    public void onTimeChanged(ApStatus apStatus) {
        // Each time tick from the player refreshes the bottom-sheet progress and time labels.
        updateProgress(apStatus);
    }

    @Override
    public void onJcpError(Throwable throwable) {
        Toast.makeText(getApplicationContext(), throwable.getMessage(), Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void onStopped(ApStatus apStatus) {

    }

    /**
     * Builds the strings from the status first, then changes views only inside runOnUiThread,
     * whichever thread delivers the callback.
     */
    private void updateProgress(ApStatus apStatus) {
        long totalDuration = apStatus.getDuration();
        long currentDuration = apStatus.getCurrentPosition();

        // Calculating the total duration in minutes
        String totalDurationStr = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(totalDuration),
                TimeUnit.MILLISECONDS.toSeconds(totalDuration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(totalDuration)));

        // The total label shows minutes and seconds with minutes not capped at 60, while thisDesc
        // adds hours. For example, 3,725,000 ms gives 62:05 and Duration: 01:02:05.
        String thisDesc = "Duration: " + String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(totalDuration),
                TimeUnit.MILLISECONDS.toMinutes(totalDuration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(totalDuration)),
                TimeUnit.MILLISECONDS.toSeconds(totalDuration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(totalDuration)));

        runOnUiThread(() -> {
            // Updating text views with total duration
            bs_totalDurationTv.setText(totalDurationStr);
            bs_descriptionTv.setText(thisDesc);

            // Updating arc progress bar with current progress
            bs_ProgressBar.setMax(Integer.parseInt(apStatus.getDuration() + ""));
            // The max is set before the progress, so each tick's position is measured against this
            // track's duration.
            bs_ProgressBar.setProgress(Integer.parseInt(apStatus.getCurrentPosition() + ""));

            // Updating text view with current duration
            String currentDurationStr = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(currentDuration),
                    TimeUnit.MILLISECONDS.toSeconds(currentDuration) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentDuration)));
            bs_currentDurationTv.setText(currentDurationStr);
            // Every tick sets the pause icon again, so the button shows pause whenever time
            // updates are arriving.
            bs_playPauseBtn.setImageResource(R.drawable.ic_pause_custom);
        });
    }


}

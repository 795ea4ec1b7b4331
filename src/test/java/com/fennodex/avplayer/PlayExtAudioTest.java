package com.fennodex.avplayer;

import static com.fennodex.avplayer.AudioScreensTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.fennodex.avplayer.activities.PlayExtAudioActivity;
import com.fennodex.customaudioplayer.view.ApPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import me.tankery.lib.circularseekbar.CircularSeekBar;

@RunWith(RobolectricTestRunner.class)
public class PlayExtAudioTest {

    @Test
    public void viewIntentShowsTheFileFromTheMediaStoreAndPlaysIt() throws Exception {
        // The media store names the folder as the album and has no artist ("<unknown>") for untagged files.
        File file = Device.putWav("Music/<unknown>/tune.wav", 65000);
        Device.grantStorage();
        Device.startMediaStore();
        Activity activity = open(file);

        assertEquals("tune", text(activity, R.id.nTitleTv));
        assertEquals("tune.wav", text(activity, R.id.nDisplayNameTv));
        assertEquals("Unknown Album", text(activity, R.id.nAlbumTv));
        assertEquals("Unknown Artist", text(activity, R.id.nArtistTv));
        assertEquals("00:01:05", text(activity, R.id.nDurationTv));
        assertEquals(" | 507.00 KB", text(activity, R.id.nSizeTv));

        ApPlayerView apPlayerView = activity.findViewById(R.id.apPlayerView);
        assertTrue(apPlayerView.isPlaying());
        assertEquals("tune", text(activity, R.id.titleTv));
        Device.idle(Duration.ofSeconds(2));
        assertEquals("00:02", text(activity, R.id.currentDurationTv));
        ((CircularSeekBar) activity.findViewById(R.id.arcProgressBar)).setProgress(30000);
        Device.idle(Duration.ofSeconds(1));
        assertEquals("00:30", text(activity, R.id.currentDurationTv));
        activity.findViewById(R.id.playPauseBtn).performClick();
        assertFalse(apPlayerView.isPlaying());
    }

    @Test
    public void fileTheMediaStoreDoesNotKnowEndsInAToast() throws Exception {
        Device.grantStorage();
        Device.startMediaStore();
        File file = Device.putWav("Download/new.wav", 1000);
        Activity activity = open(file);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ExternalIntent: "));
        assertFalse(((ApPlayerView) activity.findViewById(R.id.apPlayerView)).isPlaying());
    }

    // Starts the activity as Android does when another app opens the file.
    private static Activity open(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "audio/x-wav");
        Activity activity = Robolectric.buildActivity(PlayExtAudioActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

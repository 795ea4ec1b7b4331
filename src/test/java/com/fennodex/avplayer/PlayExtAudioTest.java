/*
 * Opens audio as another app would, with a VIEW intent of type audio/x-wav carrying either a file
 * URI or a media store content URI. The files come from Device.putWav, which also tells the shadow
 * media player their length, so playback and seeking have a duration to run against. The tests
 * check the details the screen takes from the media store, that playback starts, and that the arc
 * progress bar seeks only when dragged. They also check that playback goes on after the app is
 * left and resumed, and that a file the store has not indexed ends in a toast. The helpers idle,
 * drag and seeks come from AudioScreensTest.
 */
package com.fennodex.avplayer;

import static com.fennodex.avplayer.AudioScreensTest.drag;
import static com.fennodex.avplayer.AudioScreensTest.idle;
import static com.fennodex.avplayer.AudioScreensTest.seeks;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayExtAudioTest {

    @Test
    public void viewIntentShowsTheFileFromTheMediaStoreAndPlaysIt() throws Exception {
        // The media store names the folder as the album and has no artist ("<unknown>") for untagged files.
        File file = Device.putWav("Music/<unknown>/tune.wav", 65000);
        // The store starts after the file is written, so it indexes it; the album and artist are
        // taken from that index.
        Device.grantStorage();
        Device.startMediaStore();
        List<Integer> seeks = seeks();
        ActivityController<PlayExtAudioActivity> screen = open(Uri.fromFile(file));
        Activity activity = screen.get();

        assertEquals("tune", text(activity, R.id.nTitleTv));
        assertEquals("tune.wav", text(activity, R.id.nDisplayNameTv));
        assertEquals("Unknown Album", text(activity, R.id.nAlbumTv));
        assertEquals("Unknown Artist", text(activity, R.id.nArtistTv));
        // 65000 ms is 1 min 5 s, shown as hours, minutes and seconds.
        assertEquals("00:01:05", text(activity, R.id.nDurationTv));
        // putWav writes a 44-byte header plus 8 bytes per ms: 44 + 520000 = 520044 bytes, and
        // 520044 / 1024 = 507.855, shown as 507.86.
        assertEquals(" | 507.86 KB", text(activity, R.id.nSizeTv));

        ApPlayerView apPlayerView = activity.findViewById(R.id.apPlayerView);
        assertTrue(apPlayerView.isPlaying());
        assertEquals("tune", text(activity, R.id.titleTv));
        Device.idle(Duration.ofSeconds(2));
        // Two seconds of clock time read as 00:02, in minutes and seconds only, while the seek
        // list stays empty.
        assertEquals("00:02", text(activity, R.id.currentDurationTv));
        // The arc follows the audio without seeking; a drag seeks.
        assertEquals(Arrays.asList(), seeks);
        // One drag to the 30000 ms point records exactly one seek.
        drag(activity.findViewById(R.id.arcProgressBar), 30000);
        Device.idle(Duration.ofSeconds(1));
        assertEquals("00:30", text(activity, R.id.currentDurationTv));
        assertEquals(Arrays.asList(30000), seeks);

        // Leaving for another app and coming back goes on where it was.
        screen.pause().stop().restart().start().resume();
        // The stop-and-restart cycle above is the one an app switch causes; one more second from
        // 00:30 then reads 00:31.
        Device.idle(Duration.ofSeconds(1));
        assertEquals("00:31", text(activity, R.id.currentDurationTv));
        activity.findViewById(R.id.playPauseBtn).performClick();
        assertFalse(apPlayerView.isPlaying());
    }

    @Test
    public void fileTheMediaStoreDoesNotKnowEndsInAToast() throws Exception {
        // Here the store starts before the file exists, so new.wav is missing from its index and
        // the screen toasts instead of playing.
        Device.grantStorage();
        Device.startMediaStore();
        File file = Device.putWav("Download/new.wav", 1000);
        Activity activity = open(Uri.fromFile(file)).get();

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ExternalIntent: "));
        assertFalse(((ApPlayerView) activity.findViewById(R.id.apPlayerView)).isPlaying());
    }

    @Test
    public void contentUriOfTheMediaStorePlaysItsFile() throws Exception {
        Device.putWav("Music/Rock/a.wav", 3000);
        Device.putWav("Music/Rock/b.wav", 3000);
        Device.grantStorage();
        Device.startMediaStore();
        // The test expects id 2 to be b.wav, the second file written before the store indexed the
        // folder.
        Activity activity = open(Uri.parse("content://media/external/audio/media/2")).get();

        assertEquals("b.wav", text(activity, R.id.nDisplayNameTv));
        assertEquals("00:00:03", text(activity, R.id.nDurationTv));
        assertTrue(((ApPlayerView) activity.findViewById(R.id.apPlayerView)).isPlaying());
    }

    // Starts the activity as Android does when another app opens the file.
    private static ActivityController<PlayExtAudioActivity> open(Uri uri) {
        // setDataAndType sets both fields at once; setData and setType called one after the other
        // would each clear the other's value.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "audio/x-wav");
        ActivityController<PlayExtAudioActivity> screen = Robolectric.buildActivity(PlayExtAudioActivity.class, intent).setup();
        // Lets posted loading and player work run before the caller reads the screen.
        idle();
        return screen;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

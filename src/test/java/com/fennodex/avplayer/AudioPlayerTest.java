/*
 * Robolectric tests for audio playback from the folders tab, using the dashboard's mini player.
 * The first test plays a track and follows it through play counting, progress ticks, the
 * now-playing sheet, seeking, next and previous, pause and close. The second deletes a listed file
 * and expects the path error instead of playback. recent() reads what the dashboard wrote to its
 * recent-audios database so the tests can check counts and positions.
 */
package com.fennodex.avplayer;

import static com.fennodex.avplayer.AudioScreensTest.audioTab;
import static com.fennodex.avplayer.AudioScreensTest.click;
import static com.fennodex.avplayer.AudioScreensTest.drag;
import static com.fennodex.avplayer.AudioScreensTest.idle;
import static com.fennodex.avplayer.AudioScreensTest.list;
import static com.fennodex.avplayer.AudioScreensTest.seeks;
import static com.fennodex.avplayer.AudioScreensTest.until;
import static com.fennodex.avplayer.VideoScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.fennodex.avplayer.activities.DashboardActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    @Test
    public void tapOnAudioPlaysItInTheMiniPlayerAndCountsThePlay() throws Exception {
        // Two 10 s files in one folder make a two-track playlist.
        Device.putWav("Music/Rock/a.wav", 10000);
        Device.putWav("Music/Rock/b.wav", 10000);
        // This must run before any player is created, since the create listener only hooks players
        // made after it.
        List<Integer> seeks = seeks();
        DashboardActivity dashboard = audioTab(R.id.bnv_folders);
        // Opens the first folder, then taps its first audio.
        click(list(dashboard.audioFolderFragment, R.id.foldersRv), 0);
        click(list(dashboard.audioFolderDetailFragment, R.id.recyclerView), 0);

        View playerViewRl = dashboard.findViewById(R.id.playerViewRl);
        assertEquals(View.VISIBLE, playerViewRl.getVisibility());
        assertTrue(dashboard.apPlayerView.isPlaying());
        assertEquals("a", dashboard.apPlayerView.getCurrentAudio().getTitle());
        assertEquals(2, dashboard.apPlayerView.getMyPlaylist().size());
        // One tap gives a count of 1, read back as text.
        assertEquals("1", recent(dashboard, "a", "AudioPlayCount"));

        // Moves the clock forward 2 s so the ticker fires about twice.
        Device.idle(Duration.ofSeconds(2));
        // Each tick writes the position in ms; the second one about 2 s in.
        until(() -> recent(dashboard, "a", "AudioProgress").trim().matches("2\\d{3}"));
        // The pattern accepts any four-digit value from 2000 to 2999 ms.
        assertTrue(recent(dashboard, "a", "AudioProgress").trim().matches("2\\d{3}"));

        // A tap on the mini player opens the now-playing sheet at full height.
        playerViewRl.performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        View bottomSheet = sheet.findViewById(R.id.design_bottom_sheet);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(bottomSheet).getState());
        // The sheet is sized to the full display height.
        assertEquals(dashboard.getResources().getDisplayMetrics().heightPixels, bottomSheet.getLayoutParams().height);

        // It shows what plays; its arc spans the audio in ms and follows it without seeking,
        // and dragging it seeks there.
        assertEquals("a", text(bottomSheet, R.id.titleTv));
        // 10000 ms shows as 00:10.
        assertEquals("00:10", text(bottomSheet, R.id.totalDurationTv));
        assertEquals("Duration: 00:00:10", text(bottomSheet, R.id.descriptionTv));
        assertEquals("00:02", text(bottomSheet, R.id.currentDurationTv));
        CircularSeekBar arc = sheet.findViewById(R.id.arcProgressBar);
        assertEquals(10000f, arc.getMax(), 0f);
        // The 999 tolerance accepts any progress from 1001 to 2999.
        assertEquals(2000f, arc.getProgress(), 999f);
        assertEquals(Arrays.asList(), seeks);
        drag(arc, 8000);
        // The drag sets the position on the audio right away; the actual seek only shows up after
        // the looper runs.
        assertEquals(Integer.valueOf(8000), dashboard.apPlayerView.getCurrentAudio().getPosition());
        idle();
        assertEquals(Arrays.asList(8000), seeks);
        Device.idle(Duration.ofSeconds(1));
        // After the seek and 1 s of ticks, the sheet's clock reads from the new position.
        until(() -> text(bottomSheet, R.id.currentDurationTv).equals("00:08"));
        assertEquals("00:08", text(bottomSheet, R.id.currentDurationTv));

        sheet.findViewById(R.id.nextBtn).performClick();
        idle();
        assertEquals("b", dashboard.apPlayerView.getCurrentAudio().getTitle());
        sheet.findViewById(R.id.previousBtn).performClick();
        idle();
        assertEquals("a", dashboard.apPlayerView.getCurrentAudio().getTitle());
        // Going back to a counts as a second play.
        assertEquals("2", recent(dashboard, "a", "AudioPlayCount"));
        ImageButton playPauseBtn = sheet.findViewById(R.id.playPauseBtn);
        playPauseBtn.performClick();
        assertFalse(dashboard.apPlayerView.isPlaying());
        // The pause and play icons are checked by the resource they were created from.
        assertEquals(R.drawable.ic_play_custom, shadowOf(playPauseBtn.getDrawable()).getCreatedFromResId());
        playPauseBtn.performClick();
        assertTrue(dashboard.apPlayerView.isPlaying());
        assertEquals(R.drawable.ic_pause_custom, shadowOf(playPauseBtn.getDrawable()).getCreatedFromResId());
        sheet.findViewById(R.id.backBtn).performClick();
        idle();
        assertFalse(sheet.isShowing());

        // Closing the bar pauses the audio, hides the bar and removes the notification.
        NotificationManager notifications = dashboard.getSystemService(NotificationManager.class);
        // Exactly one notification exists while the track plays.
        assertEquals(1, shadowOf(notifications).size());
        dashboard.findViewById(R.id.closeBottomPlayerIv).performClick();
        assertFalse(dashboard.apPlayerView.isPlaying());
        assertEquals(View.GONE, playerViewRl.getVisibility());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void missingFileReachesTheDashboardsPathError() throws Exception {
        Device.putWav("Music/Rock/a.wav", 10000);
        // The File is kept so it can be deleted after the list has been loaded, while its row
        // still shows.
        File gone = Device.putWav("Music/Rock/b.wav", 10000);
        DashboardActivity dashboard = audioTab(R.id.bnv_folders);
        click(list(dashboard.audioFolderFragment, R.id.foldersRv), 0);
        RecyclerView audiosRv = list(dashboard.audioFolderDetailFragment, R.id.recyclerView);
        gone.delete();
        click(audiosRv, 1);

        // The dashboard's path error shows the file path followed by " with problems".
        assertEquals(gone.getPath() + " with problems", ShadowToast.getTextOfLatestToast());
        // The bar never appears, because no playback started.
        assertEquals(View.GONE, dashboard.findViewById(R.id.playerViewRl).getVisibility());
    }

    // A column of the audio's row in the recent-audios table the dashboard keeps.
    static String recent(DashboardActivity dashboard, String title, String column) {
        // The column name is pasted into the SQL, so only fixed column names are passed; the title
        // is bound as an argument. Only the first matching row is read, and null means no row.
        File file = dashboard.getDatabasePath("RecentAudiosDB");
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT " + column + " FROM RecentAudiosTable WHERE AudioTitle = ?", new String[]{title})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}

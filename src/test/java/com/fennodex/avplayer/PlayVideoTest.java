/*
 * Covers the three ways a video is played. A tap on a row of the Videos tab builds the
 * PlayActivity intent, which the test then starts twice to check the play count and the saved
 * progress in the recent-videos database. A VIEW intent from another app reaches
 * PlayExternalActivity. Leaving the player enters picture-in-picture only once the setting is on.
 * setUp writes one video file before the media store starts, so every test sees that file with id
 * 1.
 */
package com.fennodex.avplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennodex.avplayer.activities.DashboardActivity;
import com.fennodex.avplayer.activities.PlayActivity;
import com.fennodex.avplayer.activities.PlayExternalActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

/** Playing a video: from a row of the Videos tab, from another app, and in picture-in-picture. */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File video;

    @Before
    public void setUp() throws Exception {
        // Background tasks run inline on the calling thread; only their results wait on the main
        // looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Device.grantStorage();
        // Written before the store starts, so the store indexes it under Movies/Trip/ with id 1.
        video = Device.putFile("Movies/Trip/a.mp4", new byte[100]);
        Device.startMediaStore();
    }

    /** The player's view: the player puts it first in the screen's content. */
    private static VideoView player(Activity activity) {
        // Relies on the player's view being child 0 of the content frame; the cast fails if
        // anything else is placed first.
        return (VideoView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Opens the app's recent-videos database read-only and returns the play count and the progress
     * for one video id, as strings. It fails unless exactly one row has that id, so a duplicate
     * row would show here.
     */
    private String[] savedRow(String videoId) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("RecentVideosDB").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
             Cursor row = db.query("RecentVideosTable", new String[]{"VideoPlayCount", "VideoProgress"},
                     "VideoId = ?", new String[]{videoId}, null, null, null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            return new String[]{row.getString(0), row.getString(1)};
        }
    }

    private Intent playIntentFromVideosTab() {
        // Launches through the splash, selects the Videos tab and gives the list 100 ms of clock
        // time to fill. It then taps the first row and returns the intent the dashboard asked to
        // start, without starting it.
        DashboardActivity dashboard = (DashboardActivity) Device.launch();
        ((BottomNavigationView) dashboard.findViewById(R.id.bottomNv)).setSelectedItemId(R.id.bnv_videos);
        Device.idle(Duration.ofMillis(100));
        RecyclerView videosRv = dashboard.videoListFragment.getView().findViewById(R.id.videosRv);
        videosRv.findViewHolderForAdapterPosition(0).itemView.performClick();
        return shadowOf(dashboard).getNextStartedActivity();
    }

    @Test
    public void videoRowPlaysAndSavesToRecentVideos() {
        Intent play = playIntentFromVideosTab();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("a.mp4", play.getStringExtra("Title"));
        assertEquals(video.getPath(), play.getStringExtra("Path"));
        assertEquals("1", play.getStringExtra("VideoID"));
        assertEquals("Movies/Trip/", play.getStringExtra("RelativePath"));

        // Only create has run, yet the URI is already set, playback has started and the play is
        // counted once.
        ActivityController<PlayActivity> first = Robolectric.buildActivity(PlayActivity.class, play).create();
        assertEquals(Uri.fromFile(video).toString(), shadowOf(player(first.get())).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(player(first.get())).getCurrentVideoState());
        assertEquals("1", savedRow("1")[0]);
        // A pause and a resume are not a new play, so the count stays at 1.
        first.start().resume().pause().resume();
        assertEquals("1", savedRow("1")[0]);

        // Watched to 15 s, then left: the next play starts there and counts once more.
        player(first.get()).seekTo(15000);
        // Destroying the player stores 15000 as progress; a fresh PlayActivity built from the same
        // intent seeks there and raises the count to 2.
        first.pause().stop().destroy();
        assertEquals("15000", savedRow("1")[1]);
        PlayActivity again = Robolectric.buildActivity(PlayActivity.class, play).setup().get();
        assertEquals(15000, player(again).getCurrentPosition());
        assertEquals("2", savedRow("1")[0]);
    }

    @Test
    public void videoFromAnotherAppPlays() {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/mp4");
        // Resolves through the manifest's intent filters, so this fails if PlayExternalActivity no
        // longer claims video/mp4 file URIs.
        assertEquals(PlayExternalActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        ActivityController<PlayExternalActivity> screen = Robolectric.buildActivity(PlayExternalActivity.class, view).setup();
        PlayExternalActivity external = screen.get();
        assertEquals(Uri.fromFile(video).toString(), shadowOf(player(external)).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(player(external)).getCurrentVideoState());

        // Back from another app, the paused video goes on: it is not opened and started afresh.
        screen.pause().stop().restart().start().resume();
        // PAUSE followed by START shows the same video was started again, not opened afresh.
        assertEquals(ShadowVideoView.PAUSE, shadowOf(player(external)).getPrevVideoState());
        assertEquals(ShadowVideoView.START, shadowOf(player(external)).getCurrentVideoState());
    }

    @Test
    public void leavingEntersPictureInPictureOnlyWhenEnabled() {
        // The extras match the ones the Videos tab sends, set by hand so that no dashboard is
        // needed.
        Intent play = new Intent(app, PlayActivity.class).putExtra("Title", "a.mp4").putExtra("Path", video.getPath())
                .putExtra("VideoID", "1").putExtra("RelativePath", "Movies/Trip/");
        ActivityController<PlayActivity> off = Robolectric.buildActivity(PlayActivity.class, play).setup();
        // userLeaving triggers onUserLeaveHint, the callback Android calls when the user leaves
        // with Home.
        off.userLeaving();
        assertFalse(off.get().isInPictureInPictureMode());

        // commit writes at once, so the next PlayActivity reads ENABLE_PIP as true, while the
        // first one saw no value and stayed out of picture-in-picture.
        app.getSharedPreferences("SETTINGS_SP", Context.MODE_PRIVATE).edit().putBoolean("ENABLE_PIP", true).commit();
        ActivityController<PlayActivity> on = Robolectric.buildActivity(PlayActivity.class, play).setup();
        on.userLeaving();
        assertTrue(on.get().isInPictureInPictureMode());
    }
}

/*
 * Robolectric tests for the audio tabs: folders, albums, and recent plus most played. Each test
 * writes wav files and launches the dashboard on a tab through audioTab. It then lays out lists on
 * a 1080 by 1920 screen to read row texts or click rows. until() polls the main looper while
 * background loading finishes. refresh() and drag() reach private listeners by reflection to act
 * as a finger would. seeks() records the positions that players created later seek to.
 */
package com.fennodex.avplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fennodex.avplayer.activities.DashboardActivity;
import com.fennodex.avplayer.fragments.AudioAlbumDetailFragment;
import com.fennodex.avplayer.fragments.AudioFolderDetailFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AudioScreensTest {

    @Test
    public void foldersTabListsFoldersByPathAndOpensOne() throws Exception {
        // Four files in three folders, two of them named Rock, check that folders are told apart
        // by path, not by name.
        Device.putWav("Music/Rock/a.wav", 3000);
        Device.putWav("Music/Rock/b.wav", 3000);
        Device.putWav("Download/Rock/c.wav", 3000);
        Device.putWav("Podcasts/d.wav", 3000);
        DashboardActivity dashboard = audioTab(R.id.bnv_folders);
        RecyclerView foldersRv = list(dashboard.audioFolderFragment, R.id.foldersRv);

        // Sorted by path, Download/Rock comes before Music/Rock, then Podcasts, giving 1, 2 and 1
        // files.
        assertEquals(Arrays.asList("Rock", "Rock", "Podcasts"), texts(foldersRv, R.id.folderNameTv));
        assertEquals(Arrays.asList("1 Audios", "2 Audios", "1 Audios"), texts(foldersRv, R.id.filesCountTv));
        // No folder has been opened yet.
        assertEquals(Arrays.asList("New", "New", "New"), texts(foldersRv, R.id.newTv));

        // "pod" matches only Podcasts; filtering may finish later, hence the wait.
        search(dashboard, "pod");
        until(() -> foldersRv.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Podcasts"), texts(foldersRv, R.id.folderNameTv));
        search(dashboard, "");
        until(() -> foldersRv.getAdapter().getItemCount() == 3);

        // Row 1 is Music/Rock, which holds a and b.
        click(foldersRv, 1);
        Fragment detail = dashboard.audioFolderDetailFragment;
        assertTrue(detail instanceof AudioFolderDetailFragment && detail.isVisible());
        assertEquals("Rock", dashboard.headlineTv.getText().toString());
        assertEquals(Arrays.asList("a", "b"), texts(list(detail, R.id.recyclerView), R.id.titleTv));

        // A file the media scanner found since, after a pull-to-refresh; the opened folder tells when.
        Device.putWav("Podcasts/e.wav", 3000);
        Device.startMediaStore();
        dashboard.onBackPressed();
        idle();
        // A refresh installs a new adapter, so waiting for a different instance marks the reload
        // as done.
        RecyclerView.Adapter<?> before = foldersRv.getAdapter();
        refresh(dashboard.audioFolderFragment);
        until(() -> foldersRv.getAdapter() != before);
        // Podcasts now holds d and e.
        assertEquals(Arrays.asList("1 Audios", "2 Audios", "2 Audios"), texts(foldersRv, R.id.filesCountTv));
        // Row 1 is the Rock folder opened earlier in this test.
        assertEquals("Opened just now", texts(foldersRv, R.id.lastOpenTv).get(1));
    }

    @Test
    public void albumsTabListsAlbumsByNameAndOpensOne() throws Exception {
        Device.putWav("Music/Rock/a.wav", 3000);
        Device.putWav("Music/Rock/b.wav", 3000);
        Device.putWav("Podcasts/d.wav", 3000);
        DashboardActivity dashboard = audioTab(R.id.bnv_videos);
        RecyclerView albumRv = list(dashboard.audioAlbumFragment, R.id.albumRv);

        // Albums are listed alphabetically, so Podcasts comes before Rock.
        assertEquals(Arrays.asList("Podcasts", "Rock"), texts(albumRv, R.id.albumNameTv));
        assertEquals(Arrays.asList("1 Audios", "2 Audios"), texts(albumRv, R.id.filesCountTv));
        // "ro" matches only Rock.
        search(dashboard, "ro");
        until(() -> albumRv.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Rock"), texts(albumRv, R.id.albumNameTv));

        click(albumRv, 0);
        Fragment detail = dashboard.audioAlbumDetailFragment;
        assertTrue(detail instanceof AudioAlbumDetailFragment && detail.isVisible());
        assertEquals("Rock", dashboard.headlineTv.getText().toString());
        assertEquals(Arrays.asList("a", "b"), texts(list(detail, R.id.recyclerView), R.id.titleTv));
    }

    @Test
    public void recentTabListsRecentAndMostPlayedAudios() throws Exception {
        Device.putWav("Music/Rock/a.wav", 10000);
        Device.putWav("Music/Rock/b.wav", 10000);
        DashboardActivity dashboard = audioTab(R.id.bnv_folders);
        click(list(dashboard.audioFolderFragment, R.id.foldersRv), 0);
        RecyclerView audiosRv = list(dashboard.audioFolderDetailFragment, R.id.recyclerView);
        // Taps a, a, then b, giving b the newest play and a two plays against one.
        for (int row : new int[]{0, 0, 1}) {
            click(audiosRv, row);
            Device.idle(Duration.ofSeconds(1));
            Thread.sleep(5); // LastPlayed is the wall clock's ms
        }

        ((BottomNavigationView) dashboard.findViewById(R.id.bottomNv)).setSelectedItemId(R.id.bnv_recmos);
        // Its lists were loaded when the dashboard started; a pull reloads them.
        refresh(dashboard.audioRecMosFragment);
        RecyclerView recentRv = list(dashboard.audioRecMosFragment, R.id.recentRv);
        RecyclerView mostRv = list(dashboard.audioRecMosFragment, R.id.mostRv);
        assertEquals(Arrays.asList("b", "a"), texts(recentRv, R.id.titleTv));
        assertEquals(Arrays.asList("a", "b"), texts(mostRv, R.id.titleTv));
        // The count is kept as text; ten plays still come before two.
        ContentValues tenPlays = new ContentValues();
        tenPlays.put("AudioPlayCount", "10");
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(dashboard.getDatabasePath("RecentAudiosDB").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE)) {
            // b's count is raised to the text "10".
            db.update("RecentAudiosTable", tenPlays, "AudioTitle = ?", new String[]{"b"});
        }
        RecyclerView.Adapter<?> before = mostRv.getAdapter();
        refresh(dashboard.audioRecMosFragment);
        until(() -> mostRv.getAdapter() != before);
        // Ordered as text descending, "2" would rank above "10"; b coming first shows the counts
        // are compared as numbers.
        assertEquals(Arrays.asList("b", "a"), texts(mostRv, R.id.titleTv));

        // In the recent list, row 1 is a, since b was played last.
        click(recentRv, 1);
        assertEquals("a", dashboard.apPlayerView.getCurrentAudio().getTitle());
        assertTrue(dashboard.apPlayerView.isPlaying());
    }

    /**
     * The query is set without submitting, so the list must filter as the text changes.
     */
    static void search(DashboardActivity dashboard, String text) {
        Menu menu = ((Toolbar) dashboard.findViewById(R.id.toolbar)).getMenu();
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery(text, false);
    }

    /** Pulls the fragment's list down, as a user does to reload it. */
    static void refresh(Fragment fragment) throws Exception {
        SwipeRefreshLayout layout = fragment.getView().findViewById(R.id.swipeRefreshLayout);
        // Reads SwipeRefreshLayout's private listener field and calls onRefresh directly, skipping
        // the gesture; this breaks if the field is renamed.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Drags the arc to ms as a finger does: the arc tells its listener that the user moved it. */
    static void drag(CircularSeekBar arc, int ms) throws Exception {
        // The private listener is called with fromUser set to true, so the app handles it as a
        // user seek.
        Field listener = CircularSeekBar.class.getDeclaredField("mOnCircularSeekBarChangeListener");
        listener.setAccessible(true);
        // Progress is set first so the arc's value matches what the listener is told.
        arc.setProgress(ms);
        ((CircularSeekBar.OnCircularSeekBarChangeListener) listener.get(arc)).onProgressChanged(arc, ms, true);
    }

    /** The positions that the audio players created from now on seek to. */
    static List<Integer> seeks() {
        List<Integer> seeks = new ArrayList<>();
        // Only one create listener is kept, so a later call replaces this one. Each seek
        // completion records the player's position.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                player.setOnSeekCompleteListener(mp -> seeks.add(mp.getCurrentPosition())));
        return seeks;
    }

    static DashboardActivity audioTab(int bottomItem) {
        // The order matters: storage and the media store are prepared, the app launches, the
        // drawer opens audio, and then the bottom tab is chosen.
        Device.grantStorage();
        Device.startMediaStore();
        DashboardActivity dashboard = (DashboardActivity) Device.launch();
        NavigationView navView = dashboard.findViewById(R.id.navView);
        dashboard.onNavigationItemSelected(navView.getMenu().findItem(R.id.nav_audio));
        ((BottomNavigationView) dashboard.findViewById(R.id.bottomNv)).setSelectedItemId(bottomItem);
        idle();
        return dashboard;
    }

    static RecyclerView list(Fragment fragment, int id) {
        // Waits for the background load to install an adapter. If that never happens, it still
        // returns after the time limit.
        RecyclerView rv = fragment.getView().findViewById(id);
        until(() -> rv.getAdapter() != null);
        return rv;
    }

    /** The given text of each row the list shows. */
    static List<String> texts(RecyclerView rv, int id) {
        // Only laid-out children are read, so rows below the 1920 px height are not included.
        layOut(rv);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            texts.add(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    static void click(RecyclerView rv, int row) {
        layOut(rv);
        // row is a child index among the laid-out rows, not an adapter position.
        rv.getChildAt(row).performClick();
        idle();
    }

    // Lays the list out on a phone-sized screen, so it binds its rows.
    private static void layOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
    }

    /** Runs the main looper until done holds, letting background tasks finish. */
    static void until(BooleanSupplier done) {
        // At most 500 rounds of 10 ms, about 5 s. It then returns without failing, leaving the
        // outcome to the caller's assertions.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
    }

    static void idle() {
        // Runs every task on the main looper that is due at the current clock time.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

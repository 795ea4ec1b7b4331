/*
 * Drives the dashboard's Folders, Videos and Recent tabs over three files that setUp writes before
 * each test: a and b in Movies/Trip, c in DCIM/Zoo, dated so that c is the newest and a the
 * oldest. The files are written and dated before Device.startMediaStore is called. AsyncTask work
 * runs inline, but its results are posted, so the helpers drain the main looper after each tap,
 * search or sort, and row also idles before it reads a row. The tests then read rows, the
 * headline, toasts, dialogs and popups to check what each tab shows.
 */
package com.fennodex.avplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennodex.avplayer.activities.DashboardActivity;
import com.fennodex.avplayer.activities.PlayActivity;
import com.fennodex.avplayer.fragments.VideoFolderDetailFragment;
import com.fennodex.avplayer.fragments.VideoFolderFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The dashboard's video tabs: Folders, Videos and Recent, over videos the test puts on the device. */
@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

    private File a, b, c;

    @Before
    public void setUp() throws Exception {
        // The loaders' background work runs at once; their results still arrive on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Device.grantStorage();
        // b's 11 bytes of text are what the shared copy is later compared against; a and c are
        // zero-filled, and their lengths feed the size labels.
        a = Device.putFile("Movies/Trip/a.mp4", new byte[3000]);
        b = Device.putFile("Movies/Trip/b.mp4", "the b video".getBytes());
        c = Device.putFile("DCIM/Zoo/c.mp4", new byte[1000]);
        // Times are epoch milliseconds 100,000,000,000 apart, so by date c comes first and a last.
        a.setLastModified(1_600_000_000_000L);
        b.setLastModified(1_600_100_000_000L);
        c.setLastModified(1_600_200_000_000L);
        Device.startMediaStore();
    }

    /**
     * Runs whatever is already due on the main looper, without moving the clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Selecting the item by its id goes through the same navigation listener that a tap would.
     */
    private static DashboardActivity openTab(int itemId) {
        DashboardActivity dashboard = (DashboardActivity) Device.launch();
        ((BottomNavigationView) dashboard.findViewById(R.id.bottomNv)).setSelectedItemId(itemId);
        Device.idle(Duration.ofMillis(100));
        return dashboard;
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that has not been laid out, and this
     * line would then throw NullPointerException; idling first lets a layout still pending after
     * an adapter change happen.
     */
    private static View row(RecyclerView list, int position) {
        Device.idle(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Passing false for submit fires only the query-text-change callback, so the counts checked
     * afterwards come from filtering as the text changes.
     */
    private static void search(DashboardActivity dashboard, String query) {
        Toolbar toolbar = dashboard.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
        idle();
    }

    /**
     * The overflow popup is a window of its own, not part of the activity's views, so it is looked
     * up among the window manager's root views; the first one whose name starts with PopupWindow
     * is returned.
     */
    private static View popupWindow() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            if (name.startsWith("PopupWindow")) {
                return windows.getRootView(name);
            }
        }
        throw new AssertionError("no popup shown");
    }

    /**
     * Depth-first: the view itself is checked before its children, in order; the first match is
     * returned, or null if the tree has none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The option is looked up in the most recently shown dialog, so the sort dialog must be the
     * last one opened.
     */
    private static void pickSort(int optionId) {
        ShadowDialog.getLatestDialog().findViewById(optionId).performClick();
        idle();
    }

    @Test
    public void foldersTabListsFoldersAndOpensOne() {
        DashboardActivity dashboard = openTab(R.id.bnv_folders);
        View fragmentView = dashboard.videoFolderFragment.getView();
        RecyclerView foldersRv = fragmentView.findViewById(R.id.foldersRv);
        assertEquals(2, foldersRv.getAdapter().getItemCount());
        // Zoo, which holds the newest file c, is expected ahead of Trip in the default order, and
        // since it has never been opened it shows the new badge.
        View zoo = row(foldersRv, 0);
        assertEquals("Zoo", text(zoo, R.id.folderNameTv));
        assertEquals("1 Videos", text(zoo, R.id.filesCountTv));
        assertEquals(View.VISIBLE, zoo.findViewById(R.id.newTv).getVisibility());
        View trip = row(foldersRv, 1);
        assertEquals("Trip", text(trip, R.id.folderNameTv));
        assertEquals("2 Videos", text(trip, R.id.filesCountTv));

        // Opening a folder switches the visible fragment and puts the folder's name in the
        // headline; back has to bring back both the list and the "Folders" headline.
        trip.performClick();
        idle();
        assertTrue(dashboard.getVisibleFragment() instanceof VideoFolderDetailFragment);
        assertEquals("Trip", ((TextView) dashboard.findViewById(R.id.headlineTv)).getText().toString());
        RecyclerView videos = dashboard.videoFolderDetailFragment.getView().findViewById(R.id.recyclerView);
        assertEquals(2, videos.getAdapter().getItemCount());
        assertEquals("a.mp4", text(row(videos, 0), R.id.titleTv));

        dashboard.onBackPressed();
        idle();
        assertTrue(dashboard.getVisibleFragment() instanceof VideoFolderFragment);
        assertEquals("Folders", ((TextView) dashboard.findViewById(R.id.headlineTv)).getText().toString());

        // Name A-Z reloads the rows: the opened folder now tells when, the other is still new.
        fragmentView.findViewById(R.id.sortLayout).performClick();
        pickSort(R.id.ascLayout);
        assertEquals("Trip", text(row(foldersRv, 0), R.id.folderNameTv));
        assertEquals("Opened just now", text(row(foldersRv, 0), R.id.lastOpenTv));
        assertEquals(View.VISIBLE, row(foldersRv, 1).findViewById(R.id.newTv).getVisibility());

        search(dashboard, "zo");
        assertEquals(1, foldersRv.getAdapter().getItemCount());
    }

    @Test
    public void videosTabListsSortsSearchesAndShares() throws Exception {
        DashboardActivity dashboard = openTab(R.id.bnv_videos);
        View fragmentView = dashboard.videoListFragment.getView();
        RecyclerView videosRv = fragmentView.findViewById(R.id.videosRv);
        // c comes first because it has the latest modification time; its 1000 bytes give 1000 /
        // 1024 = 0.977, shown rounded as 0.98 KB.
        assertEquals(3, videosRv.getAdapter().getItemCount());
        View newest = row(videosRv, 0);
        assertEquals("c.mp4", text(newest, R.id.titleTv));
        assertEquals("0.98 KB", text(newest, R.id.sizeTv));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.newTv).getVisibility());

        // The oldest first.
        fragmentView.findViewById(R.id.sortLayout).performClick();
        pickSort(R.id.oldLayout);
        assertEquals("a.mp4", text(row(videosRv, 0), R.id.titleTv));
        // a is now first as the oldest file: 3000 / 1024 = 2.93 KB.
        assertEquals("2.93 KB", text(row(videosRv, 0), R.id.sizeTv));

        // Only b.mp4 holds a "b" in any case, so one row remains.
        search(dashboard, "B");
        assertEquals(1, videosRv.getAdapter().getItemCount());
        assertEquals("b.mp4", text(row(videosRv, 0), R.id.titleTv));

        row(videosRv, 0).findViewById(R.id.moreBtn).performClick();
        idle();
        // The first item of the popup's menu list is expected to be share.
        ListView menu = find(popupWindow(), ListView.class);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        Intent share = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/mp4", share.getType());
        // The stream points through the app's file provider at images/shared_image.mp4 in the
        // cache, and the copy there must match b byte for byte, which shows that the chosen row's
        // file was the one shared.
        assertEquals(Uri.parse("content://com.fennodex.avplayer.fileprovider/images/shared_image.mp4"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        File copy = new File(dashboard.getCacheDir(), "images/shared_image.mp4");
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void recentTabListsPlayedVideosAndRemovesOne() {
        // As the rows start it, with the media store's ids (in path order: c, a, b).
        String[] ids = {"2", "3", "1"};
        // Paired by index: a gets "2", b "3" and c "1", matching the sorted paths DCIM/Zoo/c.mp4,
        // Movies/Trip/a.mp4 and Movies/Trip/b.mp4.
        File[] videos = {a, b, c};
        for (int i = 0; i < 3; i++) {
            Intent play = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class)
                    .putExtra("Title", videos[i].getName()).putExtra("Path", videos[i].getPath())
                    .putExtra("VideoID", ids[i]).putExtra("RelativePath", "Movies/");
            // Each play takes the activity from creation through destroy, and one second of idling
            // follows before the next play.
            Robolectric.buildActivity(PlayActivity.class, play).setup().pause().stop().destroy();
            Device.idle(Duration.ofSeconds(1));
        }
        // Play counts are kept as text; ten plays still come before nine.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("RecentVideosDB").getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // A plain string sort would put "9" ahead of "10", since '9' comes after '1'; the
            // asserts below need b (10) before a (9). The try block closes the database before the
            // dashboard opens.
            ContentValues count = new ContentValues();
            count.put("VideoPlayCount", "9");
            db.update("RecentVideosTable", count, "VideoTitle = ?", new String[]{"a.mp4"});
            count.put("VideoPlayCount", "10");
            db.update("RecentVideosTable", count, "VideoTitle = ?", new String[]{"b.mp4"});
        }
        DashboardActivity dashboard = (DashboardActivity) Device.launch();
        View fragmentView = dashboard.videoRecMosFragment.getView();
        RecyclerView recentRv = fragmentView.findViewById(R.id.recentRv);
        RecyclerView mostRv = fragmentView.findViewById(R.id.mostRv);
        // All three played videos appear in both lists, and the empty-state panel stays hidden.
        assertEquals(3, recentRv.getAdapter().getItemCount());
        assertEquals(3, mostRv.getAdapter().getItemCount());
        assertEquals("b.mp4", text(row(mostRv, 0), R.id.videoNameTv));
        assertEquals("a.mp4", text(row(mostRv, 1), R.id.videoNameTv));
        assertEquals(View.GONE, fragmentView.findViewById(R.id.noVideosRl).getVisibility());

        // Removal comes only after the dialog is confirmed; the toast and the drop to two rows
        // show that it went through.
        row(recentRv, 0).performLongClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Removed from recent list...", ShadowToast.getTextOfLatestToast());
        assertEquals(2, recentRv.getAdapter().getItemCount());

        // "A" filters both lists at once: one recent row stays, and a.mp4 is the only most-played
        // title with an "a".
        search(dashboard, "A");
        assertEquals(1, recentRv.getAdapter().getItemCount());
        assertEquals(1, mostRv.getAdapter().getItemCount());

        TextView hideTv = fragmentView.findViewById(R.id.hideTv);
        hideTv.performClick();
        assertEquals("Show", hideTv.getText().toString());
        assertEquals(View.GONE, recentRv.getVisibility());
        fragmentView.findViewById(R.id.recentLabelTv).performClick();
        idle();
        // After the switch to a grid, the recent list counts 2 again: the rows that remain,
        // without the "A" search applied.
        assertTrue(recentRv.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(2, recentRv.getAdapter().getItemCount());
    }
}

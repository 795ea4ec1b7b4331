/*
 * Drives the dashboard under Robolectric after a full launch through the splash screen, with
 * storage granted and the media store served before launch. The tests switch bottom tabs and the
 * drawer's video/audio mode, then check which fragment shows and what the headline and tab titles
 * read. They also pick drawer items and read the class of the activity each one starts. Others
 * open and close the drawer and time back presses against the main looper's clock. The last two
 * deny storage permission, either before a launch or while the dashboard is already shown. The
 * fields are looked up once in setUp, so a test that relaunches must look its views up again.
 */
package com.fennodex.avplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.fennodex.avplayer.activities.AboutActivity;
import com.fennodex.avplayer.activities.DashboardActivity;
import com.fennodex.avplayer.activities.SettingsActivity;
import com.fennodex.avplayer.activities.StreamUrlActivity;
import com.fennodex.avplayer.fragments.AudioAlbumFragment;
import com.fennodex.avplayer.fragments.VideoFolderFragment;
import com.fennodex.avplayer.fragments.VideoListFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The dashboard: its tabs, side drawer, back handling and the storage permission it needs. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Set in setUp from Device.launch, which follows the splash screen's start intent; the cast
     * holds only while the splash goes on to the dashboard.
     */
    private DashboardActivity dashboard;
    private BottomNavigationView bottomNv;
    private TextView headlineTv;

    @Before
    public void setUp() throws Exception {
        // The loaders' background work runs at once; their results still arrive on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Order matters: storage is granted and the media store is served before launch, so the
        // dashboard finds both as it starts.
        Device.grantStorage();
        Device.startMediaStore();
        dashboard = (DashboardActivity) Device.launch();
        bottomNv = dashboard.findViewById(R.id.bottomNv);
        headlineTv = dashboard.findViewById(R.id.headlineTv);
    }

    /**
     * Runs every task now queued on the paused main looper without moving its clock, so posted
     * fragment changes and loader results land before the asserts read them.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws frames for a second: the drawer's slide advances only while the screen is drawn. */
    private void slide() {
        // Bitmap.createBitmap throws on a zero width or height, so the decor must already be laid
        // out, as the launch in setUp leaves it.
        View decor = dashboard.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 20 rounds of 50 ms move the clock 1000 ms, with a draw after each step.
        for (int i = 0; i < 20; i++) {
            Device.idle(Duration.ofMillis(50));
            decor.draw(canvas);
        }
    }

    @Test
    public void bottomNavigationSwitchesTabsAndAudioModeRelabelsAlbums() {
        // Each tab change is posted, so idle() runs before the visible fragment and the headline
        // are read.
        bottomNv.setSelectedItemId(R.id.bnv_folders);
        idle();
        assertTrue(dashboard.getVisibleFragment() instanceof VideoFolderFragment);
        assertEquals("Folders", headlineTv.getText().toString());

        bottomNv.setSelectedItemId(R.id.bnv_videos);
        idle();
        assertTrue(dashboard.getVisibleFragment() instanceof VideoListFragment);
        assertEquals("Videos", headlineTv.getText().toString());

        bottomNv.setSelectedItemId(R.id.bnv_recmos);
        idle();
        assertSame(dashboard.videoRecMosFragment, dashboard.getVisibleFragment());

        // Picking Audio in the drawer repoints the same bottom tabs: the item at index 1 reads
        // "Albums", and the Videos tab id then shows AudioAlbumFragment.
        Menu drawerMenu = ((NavigationView) dashboard.findViewById(R.id.navView)).getMenu();
        drawerMenu.performIdentifierAction(R.id.nav_audio, 0);
        idle();
        assertSame(dashboard.audioRecMosFragment, dashboard.getVisibleFragment());
        assertEquals("Albums", bottomNv.getMenu().getItem(1).getTitle().toString());
        bottomNv.setSelectedItemId(R.id.bnv_videos);
        idle();
        assertTrue(dashboard.getVisibleFragment() instanceof AudioAlbumFragment);
        assertEquals("Albums", headlineTv.getText().toString());

        // Switching back to video restores the title "Videos" and lands on the video Recent
        // fragment, not on the tab chosen last.
        drawerMenu.performIdentifierAction(R.id.nav_video, 0);
        idle();
        assertEquals("Videos", bottomNv.getMenu().getItem(1).getTitle().toString());
        assertSame(dashboard.videoRecMosFragment, dashboard.getVisibleFragment());
    }

    @Test
    public void drawerItemsStartTheirScreens() {
        Menu drawerMenu = ((NavigationView) dashboard.findViewById(R.id.navView)).getMenu();
        // getNextStartedActivity removes the intent it returns, so each check sees only the start
        // caused by the item just picked.
        drawerMenu.performIdentifierAction(R.id.nav_stream, 0);
        assertEquals(StreamUrlActivity.class.getName(),
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        drawerMenu.performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        drawerMenu.performIdentifierAction(R.id.nav_about, 0);
        assertEquals(AboutActivity.class.getName(),
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesDrawerThenNeedsASecondPressWithinTwoSeconds() {
        DrawerLayout drawer = dashboard.findViewById(R.id.drawableLayout);
        // android.R.id.home is the toolbar's home button; the test expects it to open the drawer
        // at the start edge.
        shadowOf(dashboard).clickMenuItem(android.R.id.home);
        slide();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // With the drawer open, back only closes it and does not count as the first press toward
        // exiting.
        dashboard.onBackPressed();
        slide();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(dashboard.isFinishing());

        // Timeline: the press at t=0 shows the toast; the press at t=2100 falls outside the
        // two-second window, so the dashboard does not finish; the press at t=3100 comes 1000 ms
        // after the one before, inside the window, so the dashboard finishes.
        dashboard.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        Device.idle(Duration.ofMillis(2100));
        dashboard.onBackPressed();
        assertFalse(dashboard.isFinishing());
        Device.idle(Duration.ofMillis(1000));
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void refusedPermissionClosesTheDashboard() {
        // The permissions are denied before this relaunch, so the new dashboard requests them with
        // code 101 and adds no fragment until it gets an answer.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        dashboard = (DashboardActivity) Device.launch();
        assertEquals(101, shadowOf(dashboard).getLastRequestedPermission().requestCode);
        assertTrue(dashboard.getSupportFragmentManager().getFragments().isEmpty());
        // Replays the answer Android would deliver, with the same request code and both
        // permissions denied.
        dashboard.onRequestPermissionsResult(101,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Please enable storage permission to use app", ShadowToast.getTextOfLatestToast());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void permissionRefusedLaterIsNotAskedForOnEachReturn() {
        // Built directly while storage is still granted from setUp, so this dashboard starts
        // without asking for permission.
        ActivityController<DashboardActivity> shown = Robolectric.buildActivity(DashboardActivity.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        // the permission dialog pauses the dashboard, which resumes when the dialog closes
        shown.pause().resume();
        // Null afterwards means the resume made no request, even though the permissions are now
        // denied.
        idle();
        assertNull(shadowOf(shown.get()).getLastRequestedPermission());
    }
}

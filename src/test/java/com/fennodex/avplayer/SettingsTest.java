/*
 * Tests the settings screen opened from the dashboard's drawer. One test picks a theme and turns
 * on picture-in-picture, checks the saved values and the night mode, then recreates the dashboard
 * and checks that it starts afresh on the Recent tab. The other writes rows into both recent
 * databases, confirms Clear History in its dialog, and checks that the two Recent sections hide.
 * setUp builds the dashboard directly, without the splash, once storage and the media store are
 * ready.
 */
package com.fennodex.avplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.facebook.ads.AdView;
import com.fennodex.avplayer.activities.DashboardActivity;
import com.fennodex.avplayer.activities.ProtectionActivity;
import com.fennodex.avplayer.activities.SettingsActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import p32929.androideasysql_library.EasyDB;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private ActivityController<DashboardActivity> dashboard;

    @Before
    public void startDashboard() {
        // the recent lists load at once, so their result waits only on the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Device.grantStorage();
        Device.startMediaStore();
        // Kept as a controller so the tests can later pause, resume and recreate this dashboard.
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void themeAndPipAreSavedAndTheThemeReachesTheNextScreenAndTheDashboard() {
        BottomNavigationView tabs = dashboard.get().findViewById(R.id.bottomNv);
        // Folders is chosen before leaving, so the test can show later that recreation does not
        // keep this tab.
        tabs.setSelectedItemId(R.id.bnv_folders);
        // fromDrawer picks the item, starts the activity the dashboard asked for and idles the
        // looper.
        SettingsActivity settings = Device.fromDrawer(dashboard.get(), R.id.nav_settings);
        SharedPreferences sp = settings.getSharedPreferences("SETTINGS_SP", Context.MODE_PRIVATE);
        // Expects an AdView as the first child of the banner container.
        assertTrue(((ViewGroup) settings.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);

        ((Spinner) settings.findViewById(R.id.themeSpinner)).setSelection(2);
        settings.findViewById(R.id.pipSwitch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Spinner index 2 is saved as SELECTED_THEME 2, and the switch click turns ENABLE_PIP on.
        assertEquals(2, sp.getInt("SELECTED_THEME", 0));
        assertTrue(sp.getBoolean("ENABLE_PIP", false));

        settings.findViewById(R.id.protectCv).performClick();
        // The default night mode is read after the next screen has started, and theme 2 is
        // expected to give MODE_NIGHT_YES.
        assertTrue(Device.follow(settings) instanceof ProtectionActivity);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // Android recreates the dashboard behind in the new theme; it comes back as on a first start
        DashboardActivity recreated = dashboard.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Masking uiMode with UI_MODE_NIGHT_MASK keeps only the night bits of the configuration.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, recreated.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        // The recreated dashboard reads "Recent" and selects the Recent tab, even though Folders
        // was selected before.
        assertEquals("Recent", recreated.headlineTv.getText().toString());
        tabs = recreated.findViewById(R.id.bottomNv);
        assertEquals(R.id.bnv_recmos, tabs.getSelectedItemId());
        tabs.setSelectedItemId(R.id.bnv_folders);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Folders", recreated.headlineTv.getText().toString());
        // The Folders tab shows the fragment found under tag "2".
        assertSame(recreated.getSupportFragmentManager().findFragmentByTag("2"), recreated.getVisibleFragment());
    }

    @Test
    public void clearHistoryEmptiesBothRecentTabs() {
        // Writes rows straight into the app's two recent databases, so both Recent sections have
        // something to show.
        played("RecentVideosDB", 4, "RecentVideosTable", "Video");
        played("RecentAudiosDB", 5, "RecentAudiosTable", "Audio");
        // Fragments tagged "1" and "6" hold the two recent sections; each must show before the
        // history is cleared.
        assertEquals(View.VISIBLE, recentSection("1"));
        assertEquals(View.VISIBLE, recentSection("6"));

        SettingsActivity settings = Device.fromDrawer(dashboard.get(), R.id.nav_settings);
        settings.findViewById(R.id.clearHistoryCv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog title is found by the appcompat alertTitle id; the positive button confirms
        // the clearing.
        assertEquals("Clear History", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // After the clearing, both sections hide once the tabs reload.
        assertEquals(View.GONE, recentSection("1"));
        assertEquals(View.GONE, recentSection("6"));
    }

    /** A row as a played video or audio leaves it in the app's recent table. */
    private static void played(String database, int version, String table, String kind) {
        // Column names are the kind followed by each suffix, so Video gives VideoId, VideoTitle
        // and so on up to VideoRelativePath, then LastPlayed without a prefix; every column is
        // given "1000".
        EasyDB db = EasyDB.init(RuntimeEnvironment.getApplication(), database, version).setTableName(table);
        for (String column : new String[]{"Id", "Title", "Path", "Progress", "Duration", "PlayCount", "RelativePath"}) {
            db.addData(kind + column, "1000");
        }
        db.addData("LastPlayed", "1000").doneDataAdding();
    }

    /** Returns to the dashboard (its tabs reload on resume) and tells how a Recent tab shows its recent section. */
    private int recentSection(String fragmentTag) {
        // The tabs reload on resume, so a pause and resume followed by an idle show the databases
        // as they are now.
        dashboard.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return dashboard.get().getSupportFragmentManager().findFragmentByTag(fragmentTag).requireView()
                .findViewById(R.id.recentPlayedRl).getVisibility();
    }
}

/*
 * Shows two lists of played videos read from a local video table: one ordered by when they were
 * last played and one ordered by how often. Two background loaders each read every row, build
 * their own model lists and, back on the main thread, reveal their section and attach a fresh
 * adapter. Loading starts from checkpermission_v, which runs on swipe refresh and on resume when
 * storage access is already granted, or from the permission result. The options-menu search
 * filters both adapters as text is typed. The context from onAttach and the database handle from
 * onCreateView must both be set before any loader runs.
 */
package com.fennodex.avplayer.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fennodex.avplayer.Constants;
import com.fennodex.avplayer.R;
import com.fennodex.avplayer.activities.DashboardActivity;
import com.fennodex.avplayer.adapters.AdapterVideoContinue;
import com.fennodex.avplayer.adapters.AdapterVideoMost;
import com.fennodex.avplayer.models.ModelVideoContinue;
import com.fennodex.avplayer.models.ModelVideoMost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import p32929.androideasysql_library.Column;
import p32929.androideasysql_library.EasyDB;

/**
 * Holds the view references, the toggle flags and the two adapters that the listeners, the loaders
 * and the search box all share.
 */
public class VideoRecMosFragment extends Fragment {
    /*-------------------------------------------------------
                  ~~~~~~~~~~ Const ~~~~~~~~~~
    -------------------------------------------------------*/
    private static final String TAG = "VideoMostRec_TAG";
    /**
     * Matched in onRequestPermissionsResult, so results carrying any other request code are
     * ignored there.
     */
    private static final int STORAGE_PERMISSIONS_CODE = 101;

    /*-------------------------------------------------------
                  ~~~~~~~~~~ Declarations ~~~~~~~~~~
    -------------------------------------------------------*/
    private RecyclerView recentRv, mostRv;
    /**
     * hideTv toggles the recent list, and the two label views switch the layout of their section.
     */
    private TextView hideTv, recentLabelTv, mostLabelTv;
    /**
     * The two section containers start hidden, and noVideosRl shows in their place until a loader
     * finds at least one row.
     */
    private RelativeLayout recentPlayedRl, mostPlayedRl, noVideosRl;

    /**
     * isHidden only controls recentRv, so the recent label and the hide button stay visible and
     * the list can be shown again.
     */
    private boolean isHidden = false;
    /**
     * Starts false, so the first recent load uses the single horizontal row and the grid only
     * follows a tap on the label.
     */
    private boolean isRecentsExpanded = false;
    /**
     * Starts true, matching mostRv being visible when the view first appears.
     */
    private boolean isMostExpanded = true;
    /**
     * Set by a swipe refresh and read when the options menu is rebuilt; it is never set back to
     * false here, so each later rebuild also empties the query.
     */
    private boolean isSearchCleared = false;
    /**
     * Assigned in onAttach, which runs before onCreateView, where EasyDB.init and the permission
     * check first use it.
     */
    private Context context;
    /**
     * Assigned in onCreateView, so the loaders that read it can only be started after the view
     * exists.
     */
    private EasyDB easyDB;
    /**
     * Stays null until the first most-played load with rows finishes; each later load replaces it
     * with a new adapter.
     */
    private AdapterVideoMost adapterVideoMost;
    /**
     * Stays null until the first recent load with rows finishes, and the search box filters
     * whichever adapter is current.
     */
    private AdapterVideoContinue adapterVideoContinue;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DashboardActivity dashboardActivity;

    // Permission Arrays
    private String[] storagePermissions;

    /*-------------------------------------------------------
                  ~~~~~~~~~~ Constructors ~~~~~~~~~~
    -------------------------------------------------------*/
    public VideoRecMosFragment() {
        // Required empty public constructor
    }

    public VideoRecMosFragment(DashboardActivity dashboardActivity) {
        this.dashboardActivity = dashboardActivity;
    }


    /*-------------------------------------------------------
                  ~~~~~~~~~~ View Controller ~~~~~~~~~~
    -------------------------------------------------------*/
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for the database, the permission checks, the toasts and the adapters, all of which
        // run after attachment.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_video_recmos, container, false);

        recentRv = view.findViewById(R.id.recentRv);
        mostRv = view.findViewById(R.id.mostRv);
        hideTv = view.findViewById(R.id.hideTv);
        recentLabelTv = view.findViewById(R.id.recentLabelTv);
        mostLabelTv = view.findViewById(R.id.mostLabelTv);
        recentPlayedRl = view.findViewById(R.id.recentPlayedRl);
        mostPlayedRl = view.findViewById(R.id.mostPlayedRl);
        noVideosRl = view.findViewById(R.id.noVideosRl);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        // Starts in the empty state; each loader reveals only its own section, and only when it
        // returned rows.
        recentPlayedRl.setVisibility(View.GONE);
        mostPlayedRl.setVisibility(View.GONE);
        noVideosRl.setVisibility(View.VISIBLE);
        // Initialize Permissions Arrays
        storagePermissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        // Initialize EasyDB
        easyDB = EasyDB.init(context, Constants.DB_VIDEO_NAME, Constants.DB_VIDEO_VERSION)
                .setTableName(Constants.TABLE_VIDEO_NAME)
                .addColumn(new Column("VideoId", new String[]{"text", "unique"}))
                .addColumn(new Column("VideoTitle", new String[]{"text", "not null"}))
                .addColumn(new Column("VideoPath", new String[]{"text", "not null"}))
                .addColumn(new Column("VideoProgress", new String[]{"text", "not null"}))
                .addColumn(new Column("VideoDuration", new String[]{"text", "not null"}))
                .addColumn(new Column("VideoPlayCount", new String[]{"text", "not null"}))
                .addColumn(new Column("LastPlayed", new String[]{"text", "not null"}))
                .addColumn(new Column("VideoRelativePath", new String[]{"text", "not null"}))
                .doneTableColumn();

        // Hide Button Click Listener
        hideTv.setOnClickListener(v -> {
            // Only the visibility changes, so the loaded adapter and its data stay in place while
            // the list is hidden.
            isHidden = !isHidden;
            if (isHidden) {
                hideTv.setText("Show");
                recentRv.setVisibility(View.GONE);
            } else {
                hideTv.setText("Hide");
                recentRv.setVisibility(View.VISIBLE);
            }
        });

        // Recent Played Label Click Listener
        recentLabelTv.setOnClickListener(v -> {
            // Expanding reloads the whole recent list from the database, because the loader's
            // onPostExecute picks the layout manager: "Grid" when expanded, "Linear" when
            // collapsed.
            isRecentsExpanded = !isRecentsExpanded;
            if (isRecentsExpanded) {
                new RecentVideosLoader("Grid").execute();
                recentLabelTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_gray, 0);
            } else {
                new RecentVideosLoader("Linear").execute();
                recentLabelTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_gray, 0);
            }
        });

        // Most Played Label Click Listener
        mostLabelTv.setOnClickListener(v -> {
            // Unlike the recent section, this toggle only changes visibility and starts no reload.
            isMostExpanded = !isMostExpanded;
            if (isMostExpanded) {
                mostLabelTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_gray, 0);
            } else {
                mostLabelTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_gray, 0);
            }
            mostRv.setVisibility(isMostExpanded ? View.VISIBLE : View.GONE);
        });

        // Refresh Listener
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Set before invalidateOptionsMenu, so the menu rebuilt in onCreateOptionsMenu sees it
            // and empties the search box.
            isSearchCleared = true;
            try {
                // Wrapped so that an exception here still lets the reload below run and the
                // spinner stop.
                getActivity().invalidateOptionsMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
            checkpermission_v();
            // Stopped at once, since the loaders run in the background and never report back to
            // the refresh layout.
            swipeRefreshLayout.setRefreshing(false);
        });

        return view;
    }

    /*-------------------------------------------------------
                  ~~~~~~~~~~ Permissions Request ~~~~~~~~~~
    -------------------------------------------------------*/
    private void checkpermission_v() {
        // Each reload first resets to the empty state, so a section whose loader now finds no rows
        // stays hidden instead of keeping old content.
        recentPlayedRl.setVisibility(View.GONE);
        mostPlayedRl.setVisibility(View.GONE);
        noVideosRl.setVisibility(View.VISIBLE);
        if (!checkStoragePermissions()) {
            // permission was not granted
            requestStoragePermissions();
        } else {
            // permission already granted
            new RecentVideosLoader(isRecentsExpanded ? "Grid" : "Linear").execute();
            new MostVideosLoader().execute();
        }
    }

    /**
     * Both permissions must be granted; if either is denied the result is false and
     * checkpermission_v asks again.
     */
    private boolean checkStoragePermissions() {
        boolean writeStorage = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean readStorage = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        return writeStorage && readStorage;
    }

    private void requestStoragePermissions() {
        // Requested through the fragment, so the answer arrives in this fragment's
        // onRequestPermissionsResult.
        requestPermissions(storagePermissions, STORAGE_PERMISSIONS_CODE);
    }


    /*-------------------------------------------------------
                  ~~~~~~~~~~ Overrides ~~~~~~~~~~
    -------------------------------------------------------*/
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu is never invoked, and the search
        // box would not exist.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Runs on every resume, so both lists are reloaded from the database each time the
            // fragment returns to the foreground. Only a refresh asks for storage access, so a
            // refusal does not bring the permission dialog back on each return.
            if (checkStoragePermissions()) checkpermission_v();
        } catch (Exception e) {
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Check if Permission is Enabled or Not and call respective Methods
        if (requestCode == STORAGE_PERMISSIONS_CODE && grantResults.length > 0) {
            // grantResults follows the order of storagePermissions: index 0 is the write
            // permission and index 1 is the read permission.
            boolean writeStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean readStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (writeStorage && readStorage) {
                // After a fresh grant the recent list is always loaded as the single horizontal
                // row, whatever isRecentsExpanded holds.
                new MostVideosLoader().execute();
                new RecentVideosLoader("Linear").execute();
            } else {
                // On refusal nothing loads, and the empty state set by checkpermission_v stays on
                // screen.
                Toast.makeText(context, "Please enable storage permission", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_main, menu);
        // Initialize searchview
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The action view comes from the menu resource, and its listener is attached anew each
        // time the menu is rebuilt.
        SearchView searchView = (SearchView) searchItem.getActionView();
        // search listener
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filter as and when text is typed
                try {
                    // Before a loader has set an adapter this call throws on null and the catch
                    // only logs it; if the first call throws, the recent list is not filtered
                    // either.
                    adapterVideoMost.getFilter().filter(s);
                    adapterVideoContinue.getFilter().filter(s);
                } catch (Exception e) {
                    Log.d(TAG, "onQueryTextChange: " + e.getMessage());
                }
                return false;
            }
        });

        // Emptying the query here lets the search box start blank after a swipe refresh.
        if (isSearchCleared) {
            searchView.setQuery("", false);
            searchView.clearFocus();
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads every row, sorts it by play count from highest to lowest and shows it as a grid.
     */
    private class MostVideosLoader extends AsyncTask<String, String, List<ModelVideoMost>> {
        @Override
        protected List<ModelVideoMost> doInBackground(String... strings) {
            List<ModelVideoMost> list = new ArrayList<>();
            list.clear();

            // Rows ordered by the play count column, which holds text; sorted by its number below
            Cursor cursor = easyDB.getAllDataOrderedBy(6, false);

            // GetAllData
            while (cursor.moveToNext()) {
                // Cursor indexes 1 to 8 follow the order of the addColumn calls in onCreateView,
                // VideoId through VideoRelativePath, so reordering those calls changes what is
                // read here.
                int videoId = cursor.getInt(1);
                String videoTitle = cursor.getString(2);
                String videoPath = cursor.getString(3);
                String videoProgress = cursor.getString(4);
                String videoDuration = cursor.getString(5);
                String videoPlayCount = cursor.getString(6);
                String videoLastPlayed = cursor.getString(7);
                String videoRelativePath = cursor.getString(8);

                // Each value is turned into a string by concatenation, so a null column reaches
                // the model as the text "null".
                ModelVideoMost modelVideoMost = new ModelVideoMost("" + videoId,
                        "" + videoTitle,
                        "" + videoPath,
                        "" + videoProgress,
                        "" + videoDuration,
                        "" + videoPlayCount,
                        "" + videoRelativePath);
                list.add(modelVideoMost);

            }
            // Counts are compared as integers, b against a, for descending order: "2", "10" and
            // "5" sort to 10, 5, 2, where plain text order would put "5" and "2" before "10".
            Collections.sort(list, (a, b) -> Integer.compare(Integer.parseInt(b.getPlayedCount()), Integer.parseInt(a.getPlayedCount())));
            cursor.close();
            return list;
        }

        @Override
        protected void onPostExecute(List<ModelVideoMost> modelVideoMosts) {
            super.onPostExecute(modelVideoMosts);

            Log.d("ModelVideoMost_Size", "Count:" + modelVideoMosts.size());
            try {
                // With no rows, only this section is hidden; noVideosRl is left as it is, so the
                // recent loader's result decides whether it still shows.
                if (modelVideoMosts.size() <= 0) {
                    mostPlayedRl.setVisibility(View.GONE);
                } else {
                    noVideosRl.setVisibility(View.GONE);
                    mostPlayedRl.setVisibility(View.VISIBLE);
                    // Grid Layout
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    // One column per 160 dp of screen width, truncated: a 1080 px wide screen at
                    // density 3 is 360 dp, and 360 / 160 = 2.25 gives 2 columns.
                    int columnCount = (int) ((displayMetrics.widthPixels / displayMetrics.density) / 160);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(context, columnCount);
                    mostRv.setLayoutManager(gridLayoutManager);
                    // A new adapter is built on every load, and it becomes the one that the search
                    // box filters.
                    adapterVideoMost = new AdapterVideoMost(context, modelVideoMosts);
                    mostRv.setAdapter(adapterVideoMost);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads every row in last-played order and shows it either as one horizontal row or as a grid,
     * as chosen by the caller.
     */
    private class RecentVideosLoader extends AsyncTask<String, String, List<ModelVideoContinue>> {
        /**
         * Only the exact text "Linear" gives the row layout; any other value, including "Grid",
         * gives the grid.
         */
        String layoutType;

        public RecentVideosLoader(String layoutType) {
            this.layoutType = layoutType;
        }

        @Override
        protected List<ModelVideoContinue> doInBackground(String... strings) {
            List<ModelVideoContinue> list = new ArrayList<>();
            list.clear();

            // Rows ordered by the last played column
            Cursor cursor = easyDB.getAllDataOrderedBy(7, false);

            // GetAllData
            while (cursor.moveToNext()) {
                int videoId = cursor.getInt(1);
                String videoTitle = cursor.getString(2);
                String videoPath = cursor.getString(3);
                String videoProgress = cursor.getString(4);
                String videoDuration = cursor.getString(5);
                String videoRelativePath = cursor.getString(8);

                ModelVideoContinue modelVideoContinue = new ModelVideoContinue("" + videoId,
                        "" + videoTitle,
                        "" + videoPath,
                        "" + videoProgress,
                        "" + videoDuration,
                        "" + videoRelativePath);
                list.add(modelVideoContinue);

            }
            cursor.close();
            return list;
        }

        @Override
        protected void onPostExecute(List<ModelVideoContinue> modelVideoContinues) {
            super.onPostExecute(modelVideoContinues);

            Log.d("ModelVideoContinue_Size", "Count:" + modelVideoContinues.size());
            try {
                if (modelVideoContinues.size() <= 0) {
                    recentPlayedRl.setVisibility(View.GONE);
                } else {
                    noVideosRl.setVisibility(View.GONE);
                    recentPlayedRl.setVisibility(View.VISIBLE);
                    // The row and grid branches build the same adapter and differ only in the
                    // layout manager they attach.
                    if (layoutType.equals("Linear")) {
                        // Single Row Linear Layout Manager
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                        // Horizontal orientation puts every recent video in one scrolling row, so
                        // the section stays one item high.
                        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        adapterVideoContinue = new AdapterVideoContinue(context,
                                modelVideoContinues,
                                recentPlayedRl);
                        recentRv.setLayoutManager(linearLayoutManager);
                        recentRv.setAdapter(adapterVideoContinue);
                    } else {
                        // Grid Layout
                        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                        // Uses 140 dp per column, narrower than the most-played grid: at 420 dp
                        // wide this gives 3 recent columns against 2 most-played columns.
                        int columnCount = (int) ((displayMetrics.widthPixels / displayMetrics.density) / 140);
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, columnCount);
                        adapterVideoContinue = new AdapterVideoContinue(context,
                                modelVideoContinues,
                                recentPlayedRl);
                        // The layout manager is set before the adapter, matching the order used in
                        // the row branch above.
                        recentRv.setLayoutManager(gridLayoutManager);
                        recentRv.setAdapter(adapterVideoContinue);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

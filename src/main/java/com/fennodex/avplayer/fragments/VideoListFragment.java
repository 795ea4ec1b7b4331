/*
 * Lists the device's videos from the MediaStore alongside a row of recently played videos kept in
 * a local EasyDB table. Each list is loaded on a background AsyncTask and shown in its own
 * RecyclerView. onCreateView wires the views, opens the table and calls checkpermission_v, which
 * either asks for storage permissions or starts both loaders. The sort sheet reruns the video-list
 * loader with another ORDER BY string, and tapping the recents label reruns the recents loader as
 * a horizontal strip or a grid. The search box filters whichever adapters exist, and
 * pull-to-refresh reloads both lists and empties the search query.
 */
package com.fennodex.avplayer.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennodex.avplayer.Constants;
import com.fennodex.avplayer.R;
import com.fennodex.avplayer.activities.DashboardActivity;
import com.fennodex.avplayer.adapters.AdapterVideo;
import com.fennodex.avplayer.adapters.AdapterVideoContinue;
import com.fennodex.avplayer.models.ModelVideo;
import com.fennodex.avplayer.models.ModelVideoContinue;

import java.util.ArrayList;
import java.util.List;

import p32929.androideasysql_library.Column;
import p32929.androideasysql_library.EasyDB;

/**
 * Three sections share the screen. noVideosRl is shown first and each loader hides it once it
 * finds rows. videosRl and recentPlayedRl start hidden, and each is shown only by its own loader.
 */
public class VideoListFragment extends Fragment {

    /**
     * Set only by the one-argument constructor. The no-argument constructor, which the framework
     * uses when it recreates the fragment, leaves it null.
     */
    private DashboardActivity dashboardActivity;

    private static final String TAG = "VideoListFrag_TAG";
    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to
     * requestStoragePermissions.
     */
    private static final int STORAGE_PERMISSIONS_CODE = 101;

    private RelativeLayout noVideosRl, recentPlayedRl, videosRl;
    private TextView recentLabelTv, hideTv, sortTv;
    private RecyclerView recentRv, videosRv;
    private LinearLayout sortLayout;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Taken in onAttach, which runs before onCreateView, so the permission checks, the table
     * setup, the sort sheet and both loaders can use it.
     */
    private Context context;
    /**
     * Each is replaced by a new instance whenever its loader delivers at least one row.
     */
    private AdapterVideoContinue adapterVideoContinue;
    private AdapterVideo adapterVideo;
    /**
     * Handle on the recently played table. RecentVideosLoader reads its cursor by column position,
     * so the order of the addColumn calls fixes those positions.
     */
    private EasyDB easyDB;

    /**
     * Both storage permissions, in the order onRequestPermissionsResult reads the grants back:
     * write at index 0, read at index 1.
     */
    private String[] storagePermissions;
    /**
     * isHidden tracks the Hide/Show toggle of the recents list. isRecentsExpanded decides whether
     * a tap on the label reloads recents as a grid or as a horizontal strip.
     */
    private boolean isHidden = false, isRecentsExpanded = false;

    /**
     * ORDER BY clauses passed to VideosListAsync. The name pair sorts by BUCKET_DISPLAY_NAME, the
     * folder name, not the video title.
     */
    private String SORT_NAME_ASC = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " ASC";
    private String SORT_NAME_DESC = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " DESC";
    /**
     * SORT_DATE_ASC sorts DATE_ADDED descending, so the newest videos come first. SORT_DATE_DESC
     * sorts it ascending, so the oldest come first. The sheet's new and old rows use them in that
     * sense.
     */
    private String SORT_DATE_ASC = MediaStore.Video.Media.DATE_ADDED + " DESC";
    private String SORT_DATE_DESC = MediaStore.Video.Media.DATE_ADDED + " ASC";

    /**
     * Set by pull-to-refresh so that the next options-menu rebuild empties the search box. Nothing
     * in this class sets it back to false, so every later rebuild also clears the query.
     */
    private boolean isSearchCleared = false;

    public VideoListFragment() {
    }

    public VideoListFragment(DashboardActivity dashboardActivity) {
        this.dashboardActivity = dashboardActivity;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);

        videosRv = view.findViewById(R.id.videosRv);
        recentRv = view.findViewById(R.id.recentRv);
        noVideosRl = view.findViewById(R.id.noVideosRl);
        recentPlayedRl = view.findViewById(R.id.recentPlayedRl);
        videosRl = view.findViewById(R.id.videosRl);
        sortLayout = view.findViewById(R.id.sortLayout);
        recentLabelTv = view.findViewById(R.id.recentLabelTv);
        hideTv = view.findViewById(R.id.hideTv);
        sortTv = view.findViewById(R.id.sortTv);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        // Start in the empty state; the loaders reveal the other sections only after they find
        // rows.
        recentPlayedRl.setVisibility(View.GONE);
        videosRl.setVisibility(View.GONE);
        noVideosRl.setVisibility(View.VISIBLE);

        // Opens or creates the recently played table. The loader reads VideoId as position 1, so
        // LastPlayed sits at position 7 and VideoRelativePath at position 8; reordering these
        // calls shifts those reads.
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

        storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        // Either prompts for permissions or, when both are already granted, starts both loaders
        // with the newest-first date sort.
        checkpermission_v();

        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        });

        hideTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the recents RecyclerView is hidden. The recentPlayedRl section holding this
                // toggle stays visible, so the list can be shown again.
                isHidden = !isHidden;

                if (isHidden) {
                    hideTv.setText("Show");
                    recentRv.setVisibility(View.GONE);
                } else {
                    hideTv.setText("Hide");
                    recentRv.setVisibility(View.VISIBLE);
                }
            }
        });

        recentLabelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap reloads the table rather than just swapping layout managers, because
                // RecentVideosLoader builds the adapter and the layout manager together.
                isRecentsExpanded = !isRecentsExpanded;

                if (isRecentsExpanded) {
                    new RecentVideosLoader("Grid").execute();
                    recentLabelTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_gray, 0);
                } else {
                    new RecentVideosLoader("Linear").execute();
                    recentLabelTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_gray, 0);
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before invalidateOptionsMenu so that the menu rebuild it triggers sees the
                // flag and empties the search box.
                isSearchCleared = true;

                try {
                    // getActivity() returns null once the fragment is detached; the catch lets the
                    // refresh carry on in that case.
                    getActivity().invalidateOptionsMenu();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                checkpermission_v();
                // The spinner stops at once; the loaders run on their own and update the lists
                // when they finish.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        return view;
    }

    private void checkpermission_v() {
        if (!checkStoragePermissions()) {
            requestStoragePermissions();
        } else {
            // Every full reload returns to SORT_DATE_ASC, the newest-first order, whatever sort
            // was picked before, so the label is reset to match.
            sortTv.setText("Date");
            new VideosListAsync(SORT_DATE_ASC).execute();
            new RecentVideosLoader("Linear").execute();
        }
    }

    private boolean checkStoragePermissions() {
        // Both permissions must be granted. If either is missing, checkpermission_v asks for both
        // again.
        boolean writeGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean readGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        return writeGranted && readGranted;
    }

    private void requestStoragePermissions() {
        // Uses the fragment's own requestPermissions, so the answer arrives in this fragment's
        // onRequestPermissionsResult.
        requestPermissions(storagePermissions, STORAGE_PERMISSIONS_CODE);
    }

    private void showSortDialog() {
        // Built afresh on each tap. Each row sets the label, starts a new VideosListAsync with its
        // ORDER BY string and closes the sheet; the recents list is not touched by sorting.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context, R.style.SheetDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.bs_sort, null);
        bottomSheetDialog.setContentView(view);

        LinearLayout newLayout = view.findViewById(R.id.newLayout);
        LinearLayout oldLayout = view.findViewById(R.id.oldLayout);
        LinearLayout ascLayout = view.findViewById(R.id.ascLayout);
        LinearLayout descLayout = view.findViewById(R.id.descLayout);

        newLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortTv.setText("Date");
                new VideosListAsync(SORT_DATE_ASC).execute();
                bottomSheetDialog.dismiss();
            }
        });

        oldLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortTv.setText("Date");
                new VideosListAsync(SORT_DATE_DESC).execute();
                bottomSheetDialog.dismiss();
            }
        });

        ascLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortTv.setText("Name");
                new VideosListAsync(SORT_NAME_ASC).execute();
                bottomSheetDialog.dismiss();
            }
        });

        descLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortTv.setText("Name");
                new VideosListAsync(SORT_NAME_DESC).execute();
                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Lets this fragment add the search menu through onCreateOptionsMenu.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == STORAGE_PERMISSIONS_CODE) {
            // An empty grantResults array, as when the request is cancelled, does nothing. Unlike
            // checkpermission_v, a grant here loads only the video list; recents wait for the next
            // refresh or label tap.
            if (grantResults.length > 0) {
                boolean writeStorageAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean readStorageAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                if (writeStorageAccepted && readStorageAccepted) {
                    sortTv.setText("Date");
                    new VideosListAsync(SORT_DATE_ASC).execute();
                } else {
                    Toast.makeText(context, "Please enable storage permission", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) item.getActionView();

        // Filtering runs on every keystroke. Submit returns false so the SearchView keeps its
        // default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Either adapter is null until its loader has delivered rows; each list that has
                // one is filtered.
                try {
                    if (adapterVideo != null) adapterVideo.getFilter().filter(newText);
                    if (adapterVideoContinue != null) adapterVideoContinue.getFilter().filter(newText);
                } catch (Exception e) {
                    Log.d(TAG, "onQueryTextChange: " + e.getMessage());
                }

                return false;
            }
        });

        // Empties the query without submitting it and drops focus. This happens on every rebuild
        // after a refresh.
        if (isSearchCleared) {
            searchView.setQuery("", false);
            searchView.clearFocus();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Queries the whole external video collection on a worker thread with no selection, so every
     * indexed video is returned in sortBy order. The list then goes to onPostExecute on the main
     * thread.
     */
    private class VideosListAsync extends AsyncTask<String, String, List<ModelVideo>> {

        private String sortBy;

        public VideosListAsync(String sortBy) {
            this.sortBy = sortBy;
        }

        @Override
        protected List<ModelVideo> doInBackground(String... strings) {

            List<ModelVideo> videoList = new ArrayList<>();

            videoList.clear();

            String[] projectionArr;

            // The two projections differ only in their last column: RELATIVE_PATH on Q and later,
            // DATA before that. So index 19 fills RELATIVE_PATH on either branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                projectionArr = new String[]{
                        MediaStore.Video.VideoColumns._ID,
                        MediaStore.Video.VideoColumns.ARTIST,
                        MediaStore.Video.VideoColumns.TITLE,
                        MediaStore.Video.VideoColumns.DATA,
                        MediaStore.Video.VideoColumns.DISPLAY_NAME,
                        MediaStore.Video.VideoColumns.DURATION,
                        MediaStore.Video.VideoColumns.DESCRIPTION,
                        MediaStore.Video.VideoColumns.ALBUM,
                        MediaStore.Video.VideoColumns.CATEGORY,
                        MediaStore.Video.VideoColumns.BOOKMARK,
                        MediaStore.Video.VideoColumns.DATE_TAKEN,
                        MediaStore.Video.VideoColumns.DATE_ADDED,
                        MediaStore.Video.VideoColumns.DATE_MODIFIED,
                        MediaStore.Video.VideoColumns.TITLE,
                        MediaStore.Video.VideoColumns.HEIGHT,
                        MediaStore.Video.VideoColumns.WIDTH,
                        MediaStore.Video.VideoColumns.MIME_TYPE,
                        MediaStore.Video.VideoColumns.SIZE,
                        MediaStore.Video.VideoColumns.BUCKET_ID,
                        MediaStore.Video.VideoColumns.RELATIVE_PATH
                };
            } else {
                // RELATIVE_PATH is not available before Q, so the file path is used in its place
                projectionArr = new String[]{
                        MediaStore.Video.VideoColumns._ID,
                        MediaStore.Video.VideoColumns.ARTIST,
                        MediaStore.Video.VideoColumns.TITLE,
                        MediaStore.Video.VideoColumns.DATA,
                        MediaStore.Video.VideoColumns.DISPLAY_NAME,
                        MediaStore.Video.VideoColumns.DURATION,
                        MediaStore.Video.VideoColumns.DESCRIPTION,
                        MediaStore.Video.VideoColumns.ALBUM,
                        MediaStore.Video.VideoColumns.CATEGORY,
                        MediaStore.Video.VideoColumns.BOOKMARK,
                        MediaStore.Video.VideoColumns.DATE_TAKEN,
                        MediaStore.Video.VideoColumns.DATE_ADDED,
                        MediaStore.Video.VideoColumns.DATE_MODIFIED,
                        MediaStore.Video.VideoColumns.TITLE,
                        MediaStore.Video.VideoColumns.HEIGHT,
                        MediaStore.Video.VideoColumns.WIDTH,
                        MediaStore.Video.VideoColumns.MIME_TYPE,
                        MediaStore.Video.VideoColumns.SIZE,
                        MediaStore.Video.VideoColumns.BUCKET_ID,
                        MediaStore.Video.VideoColumns.DATA
                };
            }

            Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projectionArr,
                    null,
                    null,
                    sortBy);

            while (cursor.moveToNext()) {
                ModelVideo modelVideo = new ModelVideo();

                // Values are read by projection index, so these numbers must follow the arrays
                // above. Index 13 is the second TITLE column, and it is stored through
                // setDEFAULT_SORT_ORDER.
                modelVideo.set_ID(cursor.getString(0));
                modelVideo.setARTIST(cursor.getString(1));
                modelVideo.setTITLE(cursor.getString(2));
                modelVideo.setDATA(cursor.getString(3));
                modelVideo.setDISPLAY_NAME(cursor.getString(4));
                modelVideo.setDURATION(cursor.getString(5));
                modelVideo.setDESCRIPTION(cursor.getString(6));
                modelVideo.setALBUM(cursor.getString(7));
                modelVideo.setCATEGORY(cursor.getString(8));
                modelVideo.setBOOKMARK(cursor.getString(9));
                modelVideo.setDATE_TAKEN(cursor.getString(10));
                modelVideo.setDATE_ADDED(cursor.getString(11));
                modelVideo.setDATE_MODIFIED(cursor.getString(12));
                modelVideo.setDEFAULT_SORT_ORDER(cursor.getString(13));
                modelVideo.setHEIGHT(cursor.getString(14));
                modelVideo.setWIDTH(cursor.getString(15));
                modelVideo.setMIME_TYPE(cursor.getString(16));
                modelVideo.setSIZE(cursor.getString(17));
                // Index 19 holds RELATIVE_PATH on Q and later, and the full file path from DATA on
                // older releases.
                modelVideo.setRELATIVE_PATH(cursor.getString(19));

                videoList.add(modelVideo);
            }

            cursor.close();
            return videoList;
        }

        @Override
        protected void onPostExecute(List<ModelVideo> videoList) {
            super.onPostExecute(videoList);

            Log.d("ModelVideo_Size", "Count:" + videoList.size());

            try {
                // With no rows, only videosRl is hidden. noVideosRl keeps its current state, so it
                // stays visible unless the recents loader has found rows.
                if (videoList.size() <= 0) {
                    videosRl.setVisibility(View.GONE);
                } else {
                    videosRl.setVisibility(View.VISIBLE);
                    noVideosRl.setVisibility(View.GONE);
                    // A new adapter replaces the old one on every load, so the search listener
                    // always filters the list in its latest sort order.
                    adapterVideo = new AdapterVideo(context, videoList);
                    videosRv.setAdapter(adapterVideo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads every row of the recently played table on a worker thread. It shows them as a
     * horizontal strip when layoutType is "Linear", and as a grid for any other value.
     */
    private class RecentVideosLoader extends AsyncTask<String, String, List<ModelVideoContinue>> {

        String layoutType;

        public RecentVideosLoader(String layoutType) {
            this.layoutType = layoutType;
        }

        @Override
        protected List<ModelVideoContinue> doInBackground(String... args) {
            List<ModelVideoContinue> videoList = new ArrayList<>();

            videoList.clear();

            // Orders by the column at position 7, which is LastPlayed by the table layout in
            // onCreateView. The false argument is the library's direction flag.
            Cursor cursor = easyDB.getAllDataOrderedBy(7, false);
            while (cursor.moveToNext()) {
                int videoId = cursor.getInt(1);
                String videoTitle = cursor.getString(2);
                String videoPath = cursor.getString(3);
                String videoProgress = cursor.getString(4);
                String videoDuration = cursor.getString(5);
                String videoRelativePath = cursor.getString(8);

                // The "" + prefixes turn every value into a String, so a null column becomes the
                // text "null" rather than a null field.
                ModelVideoContinue modelVideoContinue = new ModelVideoContinue(
                        "" + videoId,
                        "" + videoTitle,
                        "" + videoPath,
                        "" + videoProgress,
                        "" + videoDuration,
                        "" + videoRelativePath);

                videoList.add(modelVideoContinue);
            }

            cursor.close();
            return videoList;
        }

        @Override
        protected void onPostExecute(List<ModelVideoContinue> videoList) {
            super.onPostExecute(videoList);

            Log.d("ModelVideoContinue_Size", "Count:" + videoList.size());

            try {
                // With no rows, only the recents section is hidden, and noVideosRl keeps its
                // current state.
                if (videoList.size() <= 0) {
                    recentPlayedRl.setVisibility(View.GONE);
                } else {
                    noVideosRl.setVisibility(View.GONE);
                    recentPlayedRl.setVisibility(View.VISIBLE);

                    if (layoutType.equals("Linear")){
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        adapterVideoContinue = new AdapterVideoContinue(context, videoList, recentPlayedRl);

                        recentRv.setLayoutManager(layoutManager);
                        recentRv.setAdapter(adapterVideoContinue);
                    } else {
                        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                        // The column count is the screen width in dp divided by a 140 dp column,
                        // truncated. For example, a 1080 px screen at density 2.625 is about 411
                        // dp, and 411 / 140 = 2.94 gives 2 columns.
                        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
                        float columnWidthDp = 140;
                        int noOfColumns = (int) (screenWidthDp / columnWidthDp);
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, noOfColumns);

                        adapterVideoContinue = new AdapterVideoContinue(context, videoList, recentPlayedRl);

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

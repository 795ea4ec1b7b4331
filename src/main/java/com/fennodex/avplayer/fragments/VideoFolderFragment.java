/*
 * Lists every media-store folder that holds videos, each with its video count and one file path,
 * in a collapsible, searchable list. onCreateView wires the views and calls checkpermission_v.
 * That method either asks for both storage permissions or starts an AsyncVideoFolderLoader in
 * newest-first order. A grant, a swipe refresh and a pick in the sort sheet start the same kind of
 * load. The loader groups query rows by bucket id on a background thread, then on the main thread
 * switches between the empty and list layouts and installs a new AdapterVideoFolder. The adapter
 * also receives the activity given to the constructor.
 */
package com.fennodex.avplayer.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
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
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennodex.avplayer.R;
import com.fennodex.avplayer.activities.DashboardActivity;
import com.fennodex.avplayer.adapters.AdapterVideoFolder;
import com.fennodex.avplayer.models.ModelVideoFolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Meant to be built through the one-argument constructor; the no-argument one leaves
 * dashboardActivity null, and that null is then handed to every adapter the loader creates.
 */
public class VideoFolderFragment extends Fragment {

    private static final String TAG = "VideoFolderFragment_TAG";
    private Context context;

    private RecyclerView foldersRv;
    private AdapterVideoFolder adapterVideoFolder;

    private LinearLayout sortLayout;
    private TextView sortTv;

    private SwipeRefreshLayout swipeRefreshLayout;

    private RelativeLayout noFoldersRl,foldersRl;

    private String[] storagePermissions;

    private TextView foldersLabelTv;

    private boolean isShown=true;

    private boolean isRecentsExpanded=false;
    /**
     * Whether foldersRv is shown. It starts true to match the visible list and flips on each tap
     * of the folders label.
     */
    private boolean isFoldersExpanded=true;


    /**
     * Sort clauses for the folder query. The name pair sorts on folder display name. For dates,
     * SORT_DATE_ASC holds date added DESC (newest first) and SORT_DATE_DESC holds ASC.
     */
    private String SORT_NAME_ASC = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " ASC";
    private String SORT_NAME_DESC = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " DESC";
    private String SORT_DATE_ASC = MediaStore.Video.Media.DATE_ADDED + " DESC";
    private String SORT_DATE_DESC = MediaStore.Video.Media.DATE_ADDED + " ASC";

    /**
     * Set by a swipe refresh and never cleared, so that rebuild and every later menu rebuild empty
     * and unfocus the search box.
     */
    private boolean isSearchCleared=false;

    /**
     * Request code that matches onRequestPermissionsResult to the request made in
     * requestStoragePermissions.
     */
    private static final int STORAGE_PERMISSIONS_CODE=101;

    private DashboardActivity dashboardActivity;

    public VideoFolderFragment(DashboardActivity dashboardActivity)
    {
        // Keeps the activity so each new folder adapter can be given it.
        this.dashboardActivity=dashboardActivity;
    }

    public VideoFolderFragment()
    {

    }


    @Override
    public void onAttach(@NonNull  Context context) {
        super.onAttach(context);

        // Get context here
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.fragment_video_folder, container, false);
        sortLayout=view.findViewById(R.id.sortLayout);
        sortTv=view.findViewById(R.id.sortTv);
        foldersLabelTv=view.findViewById(R.id.foldersLabelTv);

        foldersRv=view.findViewById(R.id.foldersRv);
        noFoldersRl=view.findViewById(R.id.noFoldersRl);
        foldersRl=view.findViewById(R.id.foldersRl);
        swipeRefreshLayout=view.findViewById(R.id.swipeRefreshLayout);

        // Starts with the empty-state layout shown; onPostExecute switches to the list once
        // folders are found.
        noFoldersRl.setVisibility(View.VISIBLE);

        storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        // With access this loads at once; without it loading waits for the permission result.
        checkpermission_v();
        sortLayout.setOnClickListener(v -> showSortDialog());

        foldersLabelTv.setOnClickListener(v -> {

            // Each tap flips the state and its arrow icon, then slides only foldersRv in or out
            // from the top over 400 ms.
            isFoldersExpanded=!isFoldersExpanded;
            if (isFoldersExpanded)
            {
                foldersLabelTv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_down_gray,0);
            }
            else
                foldersLabelTv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_up_gray,0);

            Transition transition =
                    new Slide(Gravity.TOP);
            transition.setDuration(400);
            transition.addTarget(R.id.foldersRv);
            // Must come before the visibility change below so the transition captures it; the
            // list's parent is assumed to be a ViewGroup.
            TransitionManager.beginDelayedTransition((ViewGroup) foldersRv.getParent(), transition);

            foldersRv.setVisibility(isFoldersExpanded?View.VISIBLE: View.GONE);
        });



        swipeRefreshLayout.setOnRefreshListener(() -> {

            // Read by onCreateOptionsMenu, which clears the search box on the rebuild asked for
            // next.
            isSearchCleared=true;

            //Fresh request the option menu
            try {
                // Forces onCreateOptionsMenu to run again; with no activity attached the exception
                // is only printed.
                getActivity().invalidateOptionsMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }


            //load stuff code
            checkpermission_v();

            // Loading is asynchronous, so the spinner stops now rather than when the folders
            // arrive.
            swipeRefreshLayout.setRefreshing(false);
        });
        return view;
    }

    /**
     * With access it resets the label to Date and loads newest first, so a refresh drops a name
     * order picked earlier; without access it only makes the request.
     */
    private void checkpermission_v()
    {
        if (!checkStoragePermissions()) {
            requestStoragePermissions();
        } else {
            //permission allowed, proceed


            sortTv.setText("Date");


            new AsyncVideoFolderLoader(SORT_DATE_ASC).execute();

        }

    }


    /**
     * True only when both write and read storage are granted.
     */
    private boolean checkStoragePermissions()
    {
        boolean writeGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean readGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        return writeGranted && readGranted;
    }
    //Request permission(s) for storage
    private void requestStoragePermissions()
    {
        requestPermissions(storagePermissions, STORAGE_PERMISSIONS_CODE);
    }


    /**
     * Builds a new bottom sheet on each call. Each row sets the label, starts a load and closes
     * the sheet: newest uses SORT_DATE_ASC, oldest SORT_DATE_DESC, and the name rows folder name
     * ascending and descending.
     */
    private void showSortDialog() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context,R.style.SheetDialog);

        //inflate layout
        View view= LayoutInflater.from(context).inflate(R.layout.bs_sort,null);

        //set view
        bottomSheetDialog.setContentView(view);


        LinearLayout newLayout = view.findViewById(R.id.newLayout);
        LinearLayout oldLayout = view.findViewById(R.id.oldLayout);
        LinearLayout ascLayout = view.findViewById(R.id.ascLayout);
        LinearLayout descLayout = view.findViewById(R.id.descLayout);

        newLayout.setOnClickListener(v -> {
            sortTv.setText("Date");
            new AsyncVideoFolderLoader(SORT_DATE_ASC).execute();
            bottomSheetDialog.dismiss();
        });

        oldLayout.setOnClickListener(v -> {
            sortTv.setText("Date");
            new AsyncVideoFolderLoader(SORT_DATE_DESC).execute();
            bottomSheetDialog.dismiss();
        });

        ascLayout.setOnClickListener(v -> {
            sortTv.setText("Name");
            new AsyncVideoFolderLoader(SORT_NAME_ASC).execute();
            bottomSheetDialog.dismiss();
        });

        descLayout.setOnClickListener(v -> {
            sortTv.setText("Name");
            new AsyncVideoFolderLoader(SORT_NAME_DESC).execute();
            bottomSheetDialog.dismiss();
        });


        //show dialog
        bottomSheetDialog.show();
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Opts into onCreateOptionsMenu so the search item is added for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Adds no reload, so the list changes only on view creation, refresh, grant or a sort
        // pick.
        super.onResume();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case STORAGE_PERMISSIONS_CODE:
                // Index 0 is read as write and index 1 as read, matching storagePermissions; an
                // empty result array gives neither a load nor a toast.
                if (grantResults.length > 0) {
                    boolean writeStorageAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean readStorageAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    // A grant resets the label to Date and loads newest first, as
                    // checkpermission_v does; a denial only shows a toast.
                    if (writeStorageAccepted && readStorageAccepted) {
                        //permission allowed

                        sortTv.setText("Date");
                        new AsyncVideoFolderLoader(SORT_DATE_ASC).execute();

                    } else {
                        //permission not allowed
                        Toast.makeText(context, "Please enable storage permission", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull  Menu menu, @NonNull  MenuInflater inflater)
    {
        //inflating menu
        inflater.inflate(R.menu.menu_main, menu);

        //SearchView
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {


                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try {

                    // Filters the adapter current at typing time; before the first load it is null
                    // and the exception is only logged.
                    adapterVideoFolder.getFilter().filter(newText);

                }
                catch (Exception e)
                {
                    Log.d(TAG, "onQueryTextChange: "+e.getMessage());
                }

                return false;
            }
        });

        // Only after a swipe refresh: the text is emptied without submitting and focus is dropped.
        if (isSearchCleared)
        {
            searchView.setQuery("", false);
            searchView.clearFocus();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    //handle menu item clicks
    @Override
    public boolean onOptionsItemSelected(@NonNull  MenuItem item) {


        // No item is handled here; every click goes to the default handling.
        return super.onOptionsItemSelected(item);
    }



    /**
     * Turns the flat video table into one entry per bucket id. doInBackground makes one main
     * query, and each new bucket adds a count query plus a full table scan in getPath.
     */
    class AsyncVideoFolderLoader extends AsyncTask<String, String, List<ModelVideoFolder>> {


        private String sortBy;

        public AsyncVideoFolderLoader(String sortBy) {
            this.sortBy=sortBy;
        }

        @Override
        protected List<ModelVideoFolder> doInBackground(String... voids) {
            List<ModelVideoFolder> videoFolderArrayList = new ArrayList<>();
            videoFolderArrayList.clear();
            // Bucket id to entry, used only to spot buckets already seen; the list keeps the order
            // in which buckets first appear.
            Map<String, ModelVideoFolder> videoFolderMap = new HashMap<>();
            Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            String[] projection = new String[]{MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.VideoColumns.BUCKET_ID};
            // The sort clause fixes folder order. With date added descending, the folder holding
            // the newest video comes first. The cursor is closed by try-with-resources, and a null
            // cursor or no rows give an empty list.
            try (Cursor cursor = context.getContentResolver().query(videoUri, projection, null, null, sortBy + "")) {

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int bucketNameColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                        int bucketIdColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.BUCKET_ID);
                        do {
                            String bucketName = cursor.getString(bucketNameColumnIndex);
                            String bucketId = cursor.getString(bucketIdColumnIndex);

                            // Only the first row of each bucket builds an entry; rows in buckets
                            // A, B, A, C give the folders A, B, C.
                            if (videoFolderMap.containsKey(bucketId)) {
                                // Folder Already Exists
                            } else {
                                int videoCount = getCount(videoUri, bucketId);
                                // Concatenating with "" turns a null id, name or path into the
                                // text "null" instead of a null field; the third argument is
                                // always empty.
                                ModelVideoFolder videoFolder = new ModelVideoFolder("" + bucketId, "" + bucketName, "", "" + getPath(bucketId), "" + videoCount);
                                videoFolderMap.put(bucketId, videoFolder);
                                videoFolderArrayList.add(videoFolder);
                            }

                        } while (cursor.moveToNext());

                    }
                }
            }

            return videoFolderArrayList;
        }


        /**
         * Counts the rows whose bucket id equals the argument through a bound selection argument.
         * A null cursor or no rows give 0, and although the null projection asks for all columns,
         * only the row count is read.
         */
        private int getCount(Uri videoUri, String bucketId) {
            int videoCount = 0;
            try (Cursor cursor = context.getContentResolver().query(videoUri, null, MediaStore.Video.VideoColumns.BUCKET_ID + "=?", new String[]{bucketId}, null)) {

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        videoCount = cursor.getCount();
                    }
                }
            }

            return videoCount;
        }

        /**
         * Scans every external video row, not only this bucket's, and compares ids in the loop.
         * With N videos and F folders, a load reads about N times F rows here, and a bucket with
         * no matching row keeps the empty path.
         */
        private String getPath(String bucketId) {
            String path = "";
            String[] projection = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.VideoColumns.BUCKET_ID};
            Cursor resultsCursor = context
                    .getContentResolver()
                    .query(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            null,
                            null,
                            null
                    );

            // the last matching row's path wins
            while (resultsCursor.moveToNext()) {

                // Column 1 is the bucket id and column 0 the path, by the projection order above.
                String bucketId_ = resultsCursor.getString(1);

                if (bucketId.equals(bucketId_)) {
                    path = resultsCursor.getString(0);
                }

            }
            resultsCursor.close();
            return path;
        }

        @Override
        protected void onPostExecute(List<ModelVideoFolder> videoFolderList) {
            super.onPostExecute(videoFolderList);
            // Logs the count, then shows the list layout for one or more folders and the
            // empty-state layout for none.
            Log.d("ModelVideoFolder_Size", "Count:" + videoFolderList.size());

                    try {

                        if (videoFolderList.size() > 0) {
                            noFoldersRl.setVisibility(View.GONE);
                            foldersRl.setVisibility(View.VISIBLE);
                        } else {
                            noFoldersRl.setVisibility(View.VISIBLE);
                            foldersRl.setVisibility(View.GONE);
                        }

                        // Each load replaces the adapter, so the search listener filters the
                        // newest list; an exception here is printed and the previous adapter
                        // stays.
                        adapterVideoFolder=new AdapterVideoFolder(context,videoFolderList,dashboardActivity);
                        foldersRv.setAdapter(adapterVideoFolder);

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

        }

    }

}

/*
 * Shows the videos of one media-store folder, picked by bucket id, in a searchable list. Building
 * the view puts the folder name in the activity headline and calls fn_checkpermission_V. That
 * method either asks for both storage permissions or starts a LoadVideosAsync. A grant in
 * onRequestPermissionsResult, a swipe refresh and each resume with access held start the same
 * load. LoadVideosAsync queries every external video on a background thread and keeps only the
 * rows whose bucket id matches BUCKET_ID. It then swaps a new AdapterVideo into the list on the
 * main thread, and the search box filters whichever adapter is current.
 */
package com.fennodex.avplayer.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennodex.avplayer.R;
import com.fennodex.avplayer.activities.DashboardActivity;
import com.fennodex.avplayer.adapters.AdapterVideo;
import com.fennodex.avplayer.models.ModelVideo;

import java.util.ArrayList;

/**
 * Needs the three-argument constructor: the no-argument one leaves BUCKET_ID and dashboardActivity
 * null, and onCreateView reads dashboardActivity.headlineTv straight away.
 */
public class VideoFolderDetailFragment extends Fragment {
    private static final String TAG = "VideosActivity_TAG";
    /**
     * Bucket id of the folder to show. It is compared as a string with column 18 of each queried
     * row, so it must be non-null before any load runs.
     */
    private String BUCKET_ID;
    private String BUCKET_NAME;

    private Context context;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Sort clauses handed unchanged to the query as its sort order. The name pair sorts on the
     * title column, and the date pair on when the file was added.
     */
    private String SORT_NAME_ASC = "title ASC";
    private String SORT_NAME_DESC = "title DESC";
    private String SORT_DATE_ASC = MediaStore.Video.Media.DATE_ADDED + " ASC";
    private String SORT_DATE_DESC = MediaStore.Video.Media.DATE_ADDED + " DESC";

    private AdapterVideo adapterVideo;

    /**
     * Set by a swipe refresh and never set back to false, so that rebuild and every later menu
     * rebuild empty and unfocus the search box.
     */
    private boolean isSearchCleared=false;

    private String[] storagePermissions;

    /**
     * Request code that ties onRequestPermissionsResult to the request made by
     * requestStoragePermissions.
     */
    private static final int STORAGE_PERMISSIONS_CODE=101;

    private DashboardActivity dashboardActivity;

    /**
     * Keeps the folder to list and the activity whose headline the view sets; the two log lines
     * only trace the values passed in.
     */
    public VideoFolderDetailFragment(String BUCKET_ID,String BUCKET_NAME,DashboardActivity dashboardActivity)
    {
        this.BUCKET_ID=BUCKET_ID;
        this.BUCKET_NAME=BUCKET_NAME;
        Log.d(TAG, "AudioFolderDetailFragment: "+BUCKET_ID);
        Log.d(TAG, "AudioFolderDetailFragment: "+BUCKET_NAME);
        this.dashboardActivity=dashboardActivity;
    }

    public VideoFolderDetailFragment()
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
        View view=inflater.inflate(R.layout.fragment_video_folder_detail, container, false);
        recyclerView=view.findViewById(R.id.recyclerView);
        swipeRefreshLayout=view.findViewById(R.id.swipeRefreshLayout);

        storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        // Runs on every view build, so returning to this fragment sets the headline back to this
        // folder's name.
        dashboardActivity.headlineTv.setText(BUCKET_NAME);

       // With access this loads at once; without it the first load waits for
       // onRequestPermissionsResult.
       fn_checkpermission_V();

        swipeRefreshLayout.setOnRefreshListener(() -> {

            // Read by onCreateOptionsMenu, which empties and unfocuses the search box when the
            // menu is rebuilt just below.
            isSearchCleared=true;

            //Fresh request the option menu
            try {
                // Makes the menu rebuild so the flag above takes effect; getActivity is null once
                // detached, and the catch only prints that failure.
                getActivity().invalidateOptionsMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
            //load stuff code
            fn_checkpermission_V();

            // The load runs in the background, so the spinner stops at once rather than when the
            // new list arrives.
            swipeRefreshLayout.setRefreshing(false);
        });

        return view;
    }

    /**
     * Besides checking, this starts the load: with access it always uses name ascending, so a
     * refresh replaces any order picked in the sort sheet.
     */
    private void fn_checkpermission_V()
    {
        if (!checkStoragePermissions()) {
            requestStoragePermissions();
        } else {
            //permission allowed, proceed
            new LoadVideosAsync(SORT_NAME_ASC).execute();
        }

    }


    /**
     * True only when both write and read storage are granted; either one missing sends the caller
     * to the request path.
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
     * Builds a new bottom sheet on each call. Each of the four rows starts a fresh load with its
     * own order and then closes the sheet: newest maps to date added DESC, oldest to ASC, and the
     * two name rows to title ascending and descending.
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
            new LoadVideosAsync(SORT_DATE_DESC).execute();
            bottomSheetDialog.dismiss();
        });

        oldLayout.setOnClickListener(v -> {
            new LoadVideosAsync(SORT_DATE_ASC).execute();
            bottomSheetDialog.dismiss();
        });

        ascLayout.setOnClickListener(v -> {
            new LoadVideosAsync(SORT_NAME_ASC).execute();
            bottomSheetDialog.dismiss();
        });

        descLayout.setOnClickListener(v -> {
            new LoadVideosAsync(SORT_NAME_DESC).execute();
            bottomSheetDialog.dismiss();
        });


        //show dialog
        bottomSheetDialog.show();
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Opts into onCreateOptionsMenu so the search item from menu_main is added for this
        // fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This reloads on every resume, which also resets any sort picked in the dialog. Only the
        // first load and a refresh ask for storage access.
        if (checkStoragePermissions()) fn_checkpermission_V();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case STORAGE_PERMISSIONS_CODE:
                // Index 0 is read as write and index 1 as read, the order storagePermissions lists
                // them; an empty result array gives neither a load nor a toast.
                if (grantResults.length > 0) {
                    boolean writeStorageAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean readStorageAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    // A grant loads with name ascending, the same default as fn_checkpermission_V;
                    // a denial only shows a toast.
                    if (writeStorageAccepted && readStorageAccepted) {
                        //permission allowed
                        new LoadVideosAsync(SORT_NAME_ASC).execute();
                    } else {
                        //permission not allowed
                        Toast.makeText(context, "Please enable storage permission", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }

    }


    /**
     * Runs the media-store query off the main thread and passes the matching videos to
     * onPostExecute. Each instance carries one sort clause and is executed once.
     */
    private class LoadVideosAsync extends AsyncTask<String,String, ArrayList<ModelVideo>>
    {
        private String sortBy;

        public LoadVideosAsync(String sortBy)
        {
            this.sortBy=sortBy;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @SuppressLint("NewApi")
        @Override
        protected ArrayList<ModelVideo> doInBackground(String... strings) {

            String[] VIDEO_PROJECTION;

            // Picks the projection by platform. From Android 10 column 19 is the relative path;
            // before that it is the data column, the full path a second time. Indices 0 to 18
            // match in both arrays, so the reads below serve either one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10+
                VIDEO_PROJECTION = new String[] {
                        MediaStore.Video.Media._ID, // 0
                        MediaStore.Video.Media.ARTIST, // 1
                        MediaStore.Video.Media.TITLE,//title // 2
                        MediaStore.Video.Media.DATA,//path // 3
                        MediaStore.Video.Media.DISPLAY_NAME, // 4
                        MediaStore.Video.VideoColumns.DURATION, // 5
                        MediaStore.Video.VideoColumns.DESCRIPTION, // 6
                        MediaStore.Video.VideoColumns.ALBUM, // 7
                        MediaStore.Video.VideoColumns.CATEGORY, // 8
                        MediaStore.Video.VideoColumns.BOOKMARK, // 9
                        MediaStore.Video.VideoColumns.DATE_TAKEN, // 10
                        MediaStore.Video.VideoColumns.DATE_ADDED, // 11
                        MediaStore.Video.VideoColumns.DATE_MODIFIED, // 12
                        MediaStore.Video.Media.TITLE, // 13
                        MediaStore.Video.VideoColumns.HEIGHT, // 14
                        MediaStore.Video.VideoColumns.WIDTH, // 15
                        MediaStore.Video.VideoColumns.MIME_TYPE, // 16
                        MediaStore.Video.VideoColumns.SIZE, // 17
                        MediaStore.Video.VideoColumns.BUCKET_ID, // 18
                        MediaStore.Video.VideoColumns.RELATIVE_PATH // 19
                };
            } else {
                // Android 9 and below
                VIDEO_PROJECTION = new String[] {
                        MediaStore.Video.Media._ID, // 0
                        MediaStore.Video.Media.ARTIST, // 1
                        MediaStore.Video.Media.TITLE,//title // 2
                        MediaStore.Video.Media.DATA,//path // 3
                        MediaStore.Video.Media.DISPLAY_NAME, // 4
                        MediaStore.Video.VideoColumns.DURATION, // 5
                        MediaStore.Video.VideoColumns.DESCRIPTION, // 6
                        MediaStore.Video.VideoColumns.ALBUM, // 7
                        MediaStore.Video.VideoColumns.CATEGORY, // 8
                        MediaStore.Video.VideoColumns.BOOKMARK, // 9
                        MediaStore.Video.VideoColumns.DATE_TAKEN, // 10
                        MediaStore.Video.VideoColumns.DATE_ADDED, // 11
                        MediaStore.Video.VideoColumns.DATE_MODIFIED, // 12
                        MediaStore.Video.Media.TITLE, // 13
                        MediaStore.Video.VideoColumns.HEIGHT, // 14
                        MediaStore.Video.VideoColumns.WIDTH, // 15
                        MediaStore.Video.VideoColumns.MIME_TYPE, // 16
                        MediaStore.Video.VideoColumns.SIZE, // 17
                        MediaStore.Video.VideoColumns.BUCKET_ID, // 18
                        MediaStore.Video.VideoColumns.DATA // 19
                };
            }

            // sortBy holds the sort clause. No selection is passed, so the bucket filter happens
            // row by row in the loop.
            Cursor cursor=context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,VIDEO_PROJECTION,null,null,sortBy);

            ArrayList<ModelVideo> modelVideoArrayList=new ArrayList<>();
            while (cursor.moveToNext())
            {
                // Every row gets a full model before the bucket test, so the filter only decides
                // whether that model is kept.
                ModelVideo modelVideo=new ModelVideo();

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
                // Column 13 is the title again, so DEFAULT_SORT_ORDER receives the title text.
                modelVideo.setDEFAULT_SORT_ORDER(cursor.getString(13));
                modelVideo.setHEIGHT(cursor.getString(14));
                modelVideo.setWIDTH(cursor.getString(15));
                modelVideo.setMIME_TYPE(cursor.getString(16));
                modelVideo.setSIZE(cursor.getString(17));
                // Column 19 is the relative path on Android 10 and later and the full path on
                // older versions.
                modelVideo.setRELATIVE_PATH(cursor.getString(19));

                // Keeps the row only when its bucket id equals BUCKET_ID. For example, with
                // BUCKET_ID "42" a row in bucket "7" is dropped, and the kept rows stay in the
                // query's sort order.
                if (BUCKET_ID.equals(cursor.getString(18))) {
                    modelVideoArrayList.add(modelVideo);

                }

            }

            cursor.close();
            return modelVideoArrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<ModelVideo> modelVideos) {
            super.onPostExecute(modelVideos);

                // Each load builds a new adapter and replaces the previous one. The search
                // listener filters whichever one adapterVideo holds when the text changes.
                try {
                    adapterVideo=new AdapterVideo(context,modelVideos);
                    recyclerView.setAdapter(adapterVideo);

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

        }
    }

    //inflate option menu
    @Override
    public void onCreateOptionsMenu(@NonNull  Menu menu, @NonNull  MenuInflater inflater)
    {
        //inflating menu
        inflater.inflate(R.menu.menu_main, menu);

        //SearchView
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) item.getActionView();
        // Each change of the query filters the current adapter; before the first load adapterVideo
        // is null and the exception is only logged. Both callbacks return false, leaving the
        // SearchView its default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {


                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    adapterVideo.getFilter().filter(newText);
                }
                catch (Exception e)
                {
                    Log.d(TAG, "onQueryTextChange: "+e.getMessage());
                }

                return false;
            }
        });

        // Only after a swipe refresh: the text is emptied without submitting, and focus is dropped
        // so the keyboard does not reopen.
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

}

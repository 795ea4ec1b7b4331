/*
 * Shows the audio tracks of one folder and plays them through the DashboardActivity's player.
 * Loading starts only once both storage permissions are granted, either right away or in
 * onRequestPermissionsResult. AudiosLoader then queries all MediaStore audio, keeps the rows whose
 * parent directory path equals bucket_id, and installs an AdapterAudio. Tapping a track turns the
 * whole displayed list into apAudios, sets it as the activity's playlist, plays the tapped
 * position, and fills the activity's bottom-sheet list with the same tracks through
 * recentPlayList. The shared menu is inflated with its search item hidden.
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
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennodex.avplayer.R;
import com.fennodex.avplayer.RecyclerViewClickListener;
import com.fennodex.avplayer.activities.DashboardActivity;
import com.fennodex.avplayer.adapters.AdapterAudio;
import com.fennodex.avplayer.adapters.AdapterAudioRecentPs;
import com.fennodex.avplayer.models.ModelAudio;
import com.fennodex.avplayer.models.ModelAudioRecentPs;
import com.fennodex.customaudioplayer.model.ApAudio;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioFolderDetailFragment extends Fragment {
    //region Variables
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * bucket_id is compared with a track's full parent directory path; bucket_name is only shown
     * as the headline.
     */
    private String bucket_id,bucket_name;
    /**
     * Rebuilt on every tap, and read by recentPlayList, so that method runs only after a tap has
     * filled it.
     */
    private ArrayList<ApAudio> apAudios;
    private static final String TAG = "AudioFolderDetail_TAG";
    /**
     * Request code that onRequestPermissionsResult matches to recognise this request.
     */
    private static final int STORAGE_PERMISSIONS_CODE = 101;
    /**
     * The order matters: onRequestPermissionsResult reads grantResults[0] as write and
     * grantResults[1] as read.
     */
    private String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private AdapterAudio adapterAudio;
    /**
     * ORDER BY clauses passed to the MediaStore query in AudiosLoader.
     */
    private String SORT_NAME_ASC = MediaStore.Audio.Media.TITLE + " ASC";
    private String SORT_NAME_DESC = MediaStore.Audio.Media.TITLE + " DESC";
    private String SORT_DATE_ASC = MediaStore.Audio.Media.DATE_ADDED + " DESC";
    private String SORT_DATE_DESC = MediaStore.Audio.Media.DATE_ADDED + " ASC";
    private Context context;
    private DashboardActivity dashboardActivity;
    private AdapterAudioRecentPs adapterAudioRecentPs;
    //endregion

    //region Required Methods
    public AudioFolderDetailFragment() {}
    /**
     * onCreateView and the tap handlers dereference dashboardActivity, and the loader filters on
     * bucket_id, so this constructor supplies what the view needs; the no-argument one leaves all
     * three fields null.
     */
    public AudioFolderDetailFragment(String bucket_id,String bucket_name,DashboardActivity dashboardActivity) {
        this.bucket_id = bucket_id;
        this.bucket_name = bucket_name;
        Log.d(TAG, "AudioFolderDetailFragment: "+this.bucket_id);
        Log.d(TAG, "AudioFolderDetailFragment: "+this.bucket_name);
        this.dashboardActivity = dashboardActivity;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Used for the permission checks, the content resolver query and the adapters, so loading
        // needs the fragment to be attached.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folder_detail, container, false);
        //region Initialise views if any
        recyclerView = view.findViewById(R.id.recyclerView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        //endregion

        //region Bind Data if any
        dashboardActivity.headlineTv.setText(bucket_name);
        // Loads now if permitted; otherwise the load waits for the permission callback.
        fn_checkpermission_A();
        //endregion

        //region Click listeners if any
        swipeRefreshLayout.setOnRefreshListener(()->{
            // A refresh checks permission again, so a refused permission is requested again here;
            // the spinner is then hidden without waiting for the load.
            fn_checkpermission_A();
            swipeRefreshLayout.setRefreshing(false);
        });
        //endregion
        return view;
    }

    //region Storage permission function
    private void fn_checkpermission_A() {
        // If either permission is missing, both are requested and no load starts here.
        if(!checkStoragePermissions()){
            requestStoragePermissions();
        }else {
            // The default order is title ascending.
            new AudiosLoader(SORT_NAME_ASC).execute();
        }
    }

    /**
     * Both permissions must be granted for this to return true.
     */
    private boolean checkStoragePermissions() {
        boolean write = ContextCompat.checkSelfPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED;
        boolean read = ContextCompat.checkSelfPermission(context,Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED;
        return write && read;
    }

    private void requestStoragePermissions() {
        // Requesting through the fragment sends the result to this fragment's
        // onRequestPermissionsResult.
        requestPermissions(storagePermissions,STORAGE_PERMISSIONS_CODE);
    }
    //endregion

    //region Function for Recents playlist
    private void recentPlayList() {
        // Copies id, title, path and relative path from apAudios into the bottom-sheet model, with
        // the title placed twice and all other fields empty.
        List<ModelAudioRecentPs> modelAudioRecentListPs = new ArrayList<>();
        modelAudioRecentListPs.clear();
        for(int i=0;i<apAudios.size();i++){
            modelAudioRecentListPs.add(
                    new ModelAudioRecentPs(
                            ""+apAudios.get(i).getId(),
                            ""+apAudios.get(i).getTitle(),
                            "",
                            "",
                            "",
                            ""+apAudios.get(i).getPath(),
                            "",
                            ""+apAudios.get(i).getTitle(),
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            ""+apAudios.get(i).getRelPath()
                    )
            );
        }
        // A tap in the bottom sheet rebuilds apAudios from this same list in the same order, so
        // the tapped position indexes the right playlist entry.
        adapterAudioRecentPs = new AdapterAudioRecentPs(context, modelAudioRecentListPs, new RecyclerViewClickListener() {
            @Override
            public void onClick(View v, int position) {
                apAudios = new ArrayList<>();
                for(int i=0;i<modelAudioRecentListPs.size();i++){
                    apAudios.add(ApAudio.createFromFilePath(
                            ""+modelAudioRecentListPs.get(i).get_ID(),
                            ""+modelAudioRecentListPs.get(i).getTITLE(),
                            ""+modelAudioRecentListPs.get(i).getDATA(),
                            ""+modelAudioRecentListPs.get(i).getRELATIVE_PATH())
                    );
                }
                // The playlist must be set before getMyPlaylist() is read on the next line.
                dashboardActivity.initPlaylist(apAudios);
                dashboardActivity.apPlayerView.playAudio(dashboardActivity.apPlayerView.getMyPlaylist().get(position));
                // Shows the pause icon because playback has just started.
                dashboardActivity.bs_playPauseBtn.setImageResource(R.drawable.ic_pause_custom);
            }
        });
        // Replaces whatever adapter the activity's bottom-sheet list had before.
        dashboardActivity.bs_recyclerView.setAdapter(adapterAudioRecentPs);
    }
    //endregion

    //region Sort Dialog function
    private void showSortDialog() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context,R.style.SheetDialog);
        View sortSheetView = LayoutInflater.from(context).inflate(R.layout.bs_sort,null);
        bottomSheetDialog.setContentView(sortSheetView);

        LinearLayout newFirst,oldFirst,ascName,descName;
        newFirst = sortSheetView.findViewById(R.id.newLayout);
        oldFirst = sortSheetView.findViewById(R.id.oldLayout);
        ascName = sortSheetView.findViewById(R.id.ascLayout);
        descName = sortSheetView.findViewById(R.id.descLayout);

        //Click listeners
        newFirst.setOnClickListener(v-> {
            new AudiosLoader(SORT_DATE_ASC).execute();
            bottomSheetDialog.dismiss();
        });
        oldFirst.setOnClickListener(v-> {
            new AudiosLoader(SORT_DATE_DESC).execute();
            bottomSheetDialog.dismiss();
        });
        ascName.setOnClickListener(v-> {
            new AudiosLoader(SORT_NAME_ASC).execute();
            bottomSheetDialog.dismiss();
        });
        descName.setOnClickListener(v-> {
            new AudiosLoader(SORT_NAME_DESC).execute();
            bottomSheetDialog.dismiss();
        });
        bottomSheetDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request code is handled; other codes do nothing here.
        switch (requestCode){
            case STORAGE_PERMISSIONS_CODE:{
                // An empty result array means the request was cancelled, and then nothing happens.
                if(grantResults.length>0){
                    // The indexes follow the order of storagePermissions: write first, then read.
                    boolean write = grantResults[0]== PackageManager.PERMISSION_GRANTED;
                    boolean read = grantResults[1]== PackageManager.PERMISSION_GRANTED;
                    if(write && read){
                        // Once both are granted, the load starts with the default title-ascending
                        // order.
                        new AudiosLoader(SORT_NAME_ASC).execute();
                    }
                    else {
                        Toast.makeText(context, "Please enable storage permission", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
    //endregion
    //region Create Option menu
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        //to show menu option in fragment
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        // menu_main is shared with other screens; this screen has no filter, so its search item is
        // hidden.
        menu.findItem(R.id.action_search).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    //endregion
    //endregion
    //region Audio loader thread
    private class AudiosLoader extends AsyncTask<String, String, List<ModelAudio>> {

        private Cursor cursor;
        List<ModelAudio> audioList;
        private int count = 0;
        private String sortBy;
        /**
         * sortBy is the ORDER BY clause; execute() arguments are ignored.
         */
        public AudiosLoader(String sortBy) {
            this.sortBy = sortBy;
        }
        @Override
        public List<ModelAudio> doInBackground(String... strings) {
            // From Android Q on, column 8 is RELATIVE_PATH; on older versions column 8 is DATA
            // again, so the full file path takes its place.
            String[] projection = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    ? new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.ALBUM_ID, MediaStore.MediaColumns.RELATIVE_PATH}
                    : new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.ALBUM_ID,MediaStore.Audio.AudioColumns.DATA};
            // No selection is given; the folder filter is applied in Java below.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,null, null, "" + sortBy);
            audioList = new ArrayList<>();
            while (cursor.moveToNext()) {
                // Columns 0 to 6 (id, title, artist, duration, album, data, size) and column 8
                // fill the model, and every other field is empty; a null column becomes the text
                // "null".
                ModelAudio modelAudio = new ModelAudio(
                        "" + cursor.getString(0),
                        "" + cursor.getString(1),
                        "" + cursor.getString(2),
                        "" + cursor.getString(3),
                        "" + cursor.getString(4),
                        "" + cursor.getString(5),
                        "" + cursor.getString(6),
                        "",
                        "",
                        "",
                        "",
                        ""+cursor.getString(8),
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        ""
                );
                Log.d("BucketIDs", "doInBackground: " + cursor.getString(8));
                // For DATA "/storage/emulated/0/Music/Rock/a.mp3" the folder name is "Rock" and
                // its parent is "/storage/emulated/0/Music", so the joined key is
                // "/storage/emulated/0/Music/Rock", the track's own directory path.
                String bucketName = new File(cursor.getString(5)).getParentFile().getName();
                String pathId = new File(cursor.getString(5)).getParentFile().getParent();
                Log.d("ABC_TAG", "doInBackground: "+pathId+"/"+bucketName);
                // Keep only the audios located directly in the selected folder
                if((pathId+"/"+bucketName).equals(bucket_id)){
                    audioList.add(modelAudio);
                }
            }
            // The cursor is closed only after every row has been checked against bucket_id.
            cursor.close();
            return audioList;
        }

        @Override
        protected void onPostExecute(List<ModelAudio> modelAudios) {
            super.onPostExecute(modelAudios);
            Log.d("ModelAudio_Size", "Count:" + modelAudios.size());
            try {
                // The playlist is built from the full displayed list in display order, so the
                // tapped position maps straight onto getMyPlaylist().
                adapterAudio = new AdapterAudio(context, modelAudios, (v, position) -> {
                    apAudios = new ArrayList<>();
                    for(int i=0;i<modelAudios.size();i++){
                        apAudios.add(ApAudio.createFromFilePath(
                                ""+modelAudios.get(i).get_ID(),
                                ""+modelAudios.get(i).getTITLE(),
                                ""+modelAudios.get(i).getDATA(),
                                ""+modelAudios.get(i).getRELATIVE_PATH())
                        );
                    }
                    // The playlist is set before it is read on the next line.
                    dashboardActivity.initPlaylist(apAudios);
                    dashboardActivity.apPlayerView.playAudio(dashboardActivity.apPlayerView.getMyPlaylist().get(position));
                    dashboardActivity.bs_playPauseBtn.setImageResource(R.drawable.ic_pause_custom);
                    // Runs after apAudios has been rebuilt, which recentPlayList depends on.
                    recentPlayList();
                });
                // Each load installs a new adapter, replacing the previous one.
                recyclerView.setAdapter(adapterAudio);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    //endregion
}

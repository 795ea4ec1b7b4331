/*
 * Lists the audio tracks of one album, given by id and name in the constructor, and connects them
 * to the DashboardActivity player. When the view is created and on each swipe refresh, it checks
 * both storage permissions and either requests them or starts an AudiosLoader. The loader queries
 * MediaStore on a background thread, keeps the rows whose album id matches, and hands them to an
 * AdapterAudio on the main thread. Tapping a track rebuilds the activity's playlist from the
 * loaded list, plays the tapped entry, switches the bottom-sheet button to pause and fills the
 * bottom-sheet list through recentPlayList. The sort dialog reloads the list in one of four
 * orders.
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

import java.util.ArrayList;
import java.util.List;

public class AudioAlbumDetailFragment extends Fragment {

    private static final String TAG = "AudioFolderDetail_TAG";
    /**
     * album_id is compared as a string with each row's ALBUM_ID column, and album_name becomes the
     * toolbar headline.
     */
    private String album_id, album_name;
    private Context context;
    private AdapterAudio adapterAudio;
    private AdapterAudioRecentPs adapterAudioRecentPs;
    private DashboardActivity dashboardActivity;

    private RecyclerView recyclerView;
    private ArrayList<ApAudio> apAudios;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * These are ORDER BY clauses for the MediaStore query; SORT_DATE_ASC holds DATE_ADDED DESC
     * (newest first) and SORT_DATE_DESC holds DATE_ADDED ASC.
     */
    private String SORT_NAME_ASC = MediaStore.Audio.Media.TITLE + " ASC";
    private String SORT_NAME_DESC = MediaStore.Audio.Media.TITLE + " DESC";
    private String SORT_DATE_ASC = MediaStore.Audio.Media.DATE_ADDED + " DESC";
    private String SORT_DATE_DESC = MediaStore.Audio.Media.DATE_ADDED + " ASC";

    // Order matches the grant results read in onRequestPermissionsResult
    private String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * The same code is matched in onRequestPermissionsResult to recognise this request.
     */
    private static final int STORAGE_PERMISSIONS_CODE = 101;

    public AudioAlbumDetailFragment() {
        // Required empty public constructor
    }

    /**
     * The activity passed here supplies the headline view, the player, the play/pause button and
     * the bottom-sheet list used below.
     */
    public AudioAlbumDetailFragment(String album_id, String album_name, DashboardActivity dashboardActivity) {
        this.album_id = album_id;
        this.album_name = album_name;
        Log.d(TAG, "AudioAlbumDetailFragment: " + album_id);
        Log.d(TAG, "AudioAlbumDetailFragment: " + album_name);
        this.dashboardActivity = dashboardActivity;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The loader, dialogs and permission checks all use this context, so they must run after
        // the fragment is attached.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_audio_album_detail, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        dashboardActivity.headlineTv.setText(album_name);


        // Loads at once when the view is created. The refresh handler repeats the check and hides
        // the spinner immediately, because the load it starts runs asynchronously.
        fn_checkpermission_A();
        swipeRefreshLayout.setOnRefreshListener(() -> {
            fn_checkpermission_A();
            swipeRefreshLayout.setRefreshing(false);
        });
        return view;
    }

    /**
     * Both write and read must be granted; if either is missing, both are requested and loading
     * waits for onRequestPermissionsResult, otherwise the list loads sorted by title ascending.
     */
    private void fn_checkpermission_A() {
        boolean iswriteExternalPermitted = false;
        boolean isreadExternalPermitted = false;
        int writeExternalpermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writeExternalpermission == PackageManager.PERMISSION_GRANTED) {
            iswriteExternalPermitted = true;
        } else {
            iswriteExternalPermitted = false;
        }
        int readExternalpermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (readExternalpermission == PackageManager.PERMISSION_GRANTED) {
            isreadExternalPermitted = true;
        } else {
            isreadExternalPermitted = false;
        }

        if (!(isreadExternalPermitted && iswriteExternalPermitted)) {
            requestStoragePermissions();
        } else {
            new AudiosLoader(SORT_NAME_ASC).execute();
        }

    }

    /**
     * Applies the same two-permission test as fn_checkpermission_A but returns the result instead
     * of acting on it.
     */
    private boolean checkStoragePermissions() {
        boolean Ispermitted = false;
        boolean writePermitted = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean readPermitted = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (writePermitted && readPermitted) {
            Ispermitted = true;
        } else {
            Ispermitted = false;
        }

        return Ispermitted;
    }

    private void requestStoragePermissions() {
        // Requesting through the fragment routes the answer to this fragment's
        // onRequestPermissionsResult.
        requestPermissions(storagePermissions, STORAGE_PERMISSIONS_CODE);
    }

    /**
     * Builds one bottom-sheet row per entry of apAudios, the playlist just built, filling only id,
     * title (twice), path and relative path, with every other field empty. Appending "" turns a
     * null value into the text "null". The adapter is replaced on every call.
     */
    private void recentPlayList() {
        List<ModelAudioRecentPs> modelAudioRecentListPs = new ArrayList<>();
        modelAudioRecentListPs.clear();
        for (int i = 0; i < apAudios.size(); i++) {
            modelAudioRecentListPs.add(new ModelAudioRecentPs(apAudios.get(i).getId() + "", apAudios.get(i).getTitle() + "",
                    "", "", "", apAudios.get(i).getPath() + "", "", apAudios.get(i).getTitle() + "",
                    "", "", "", "", "", "", "", "", "", "", "", "", apAudios.get(i).getRelPath()+""));
        }
        adapterAudioRecentPs = new AdapterAudioRecentPs(context, modelAudioRecentListPs,
                new RecyclerViewClickListener() {
                    @Override
                    public void onClick(View v, int position) {

                        // Tapping a bottom-sheet row rebuilds the playlist from these rows in the
                        // same order, so position indexes the matching track.
                        apAudios = new ArrayList<>();
                        for (int i = 0; i < modelAudioRecentListPs.size(); i++) {
                            apAudios.add(ApAudio.createFromFilePath(modelAudioRecentListPs.get(i).get_ID() + "",
                                    modelAudioRecentListPs.get(i).getTITLE() + "", modelAudioRecentListPs.get(i).getDATA() + "",
                                    modelAudioRecentListPs.get(i).getRELATIVE_PATH() + ""));
                        }
                        dashboardActivity.initPlaylist(apAudios);
                        dashboardActivity.apPlayerView.playAudio(dashboardActivity.apPlayerView.getMyPlaylist().get(position));
                        dashboardActivity.bs_playPauseBtn.setImageResource(R.drawable.ic_pause_custom);
                    }
                });
        dashboardActivity.bs_recyclerView.setAdapter(adapterAudioRecentPs);
    }

    private void showSortDialog() {
        // The sort sheet is inflated without a parent, and each option starts a fresh loader and
        // then closes the sheet.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context, R.style.SheetDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.bs_sort, null);
        bottomSheetDialog.setContentView(view);

        LinearLayout newLayout = view.findViewById(R.id.newLayout);
        LinearLayout oldLayout = view.findViewById(R.id.oldLayout);
        LinearLayout ascLayout = view.findViewById(R.id.ascLayout);
        LinearLayout descLayout = view.findViewById(R.id.descLayout);

        newLayout.setOnClickListener(v -> {
            // The "new" option orders by DATE_ADDED descending, which puts the most recently added
            // tracks first.
            new AudiosLoader(SORT_DATE_ASC).execute();
            bottomSheetDialog.dismiss();
        });
        oldLayout.setOnClickListener(v -> {
            new AudiosLoader(SORT_DATE_DESC).execute();
            bottomSheetDialog.dismiss();
        });
        ascLayout.setOnClickListener(v -> {
            new AudiosLoader(SORT_NAME_ASC).execute();
            bottomSheetDialog.dismiss();
        });
        descLayout.setOnClickListener(v -> {
            new AudiosLoader(SORT_NAME_DESC).execute();
            bottomSheetDialog.dismiss();
        });

        bottomSheetDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean iswriteExternalPermitted = false;
        boolean isreadExternalPermitted = false;
        switch (requestCode) {
            case STORAGE_PERMISSIONS_CODE:
                // An empty result array, which is possible when the request is interrupted, does
                // nothing; otherwise both grants are needed to load, and a refusal shows a toast
                // and leaves the list as it was.
                if (grantResults.length > 0) {
                    iswriteExternalPermitted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    isreadExternalPermitted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (iswriteExternalPermitted && isreadExternalPermitted) {
                        new AudiosLoader(SORT_NAME_ASC).execute();
                    } else {
                        Toast.makeText(context, "Please enable storage permission", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Each load creates a new task: doInBackground runs the query on a worker thread, and
     * onPostExecute builds the adapter on the main thread.
     */
    private class AudiosLoader extends AsyncTask<String, String, List<ModelAudio>> {

        List<ModelAudio> audioList;
        private int count = 0;
        private String sortBy;
        private Cursor cursor;

        public AudiosLoader(String sortBy) {
            this.sortBy = sortBy;
        }

        @Override
        public List<ModelAudio> doInBackground(String... args) {
            // Both projections have 15 columns; index 14 is RELATIVE_PATH from Q onward but DATA
            // again on older versions, so there the model's relative-path slot receives the file
            // path.
            String[] projection = {};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                projection = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.BOOKMARK, MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.DATE_MODIFIED,
                        MediaStore.Audio.Media.TITLE_KEY, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.RELATIVE_PATH,};
            } else {
                projection = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.BOOKMARK, MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.DATE_MODIFIED,
                        MediaStore.Audio.Media.TITLE_KEY, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.DATA};
            }

            // No selection is passed, so every audio file on external storage is read and the
            // album filter is applied in the loop below.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortBy + "");

            audioList = new ArrayList<>();
            while (cursor.moveToNext()) {
                try {

                    // Cursor indexes map as 0 id, 1 title, 2 artist, 3 duration, 4 album (used
                    // twice), 5 data, 6 size, 7 album id and 14 relative path; appending "" turns
                    // nulls into "null".
                    ModelAudio modelMusic = new ModelAudio(cursor.getString(0) + "", cursor.getString(1) + "", cursor.getString(2) + "",
                            cursor.getString(3) + "", cursor.getString(4) + "", cursor.getString(5) + "",
                            cursor.getString(6) + "", "", "", cursor.getString(7) + "",
                            cursor.getString(4) + "", cursor.getString(14) + "", "", "", "", "", "", "", "", "",
                            "", "", "", "");

                    Log.d("BucketIDs", "doInBackground: " + cursor.getString(8));
                    // A null album id makes equals throw, and that row is skipped through the
                    // catch below.
                    if (cursor.getString(7).equals(album_id)) {
                        audioList.add(modelMusic);
                    }

                } catch (Exception ex) {
                    // Any exception for a single row is logged and only that row is dropped; the
                    // loop continues.
                    Log.d("ALBUM_TAG", "2) doInBackground: " + ex.getMessage());
                }
            }
            cursor.close();
            return audioList;
        }

        @Override
        protected void onPostExecute(List<ModelAudio> audios) {
            super.onPostExecute(audios);
            Log.d("ModelAudio_Size", "Count:" + audios.size());
            try {
                // The click listener captures this load's list, so the playlist follows the order
                // shown, and position indexes it directly.
                adapterAudio = new AdapterAudio(context, audios,
                        new RecyclerViewClickListener() {
                            @Override
                            public void onClick(View v, int position) {

                                apAudios = new ArrayList<>();
                                for (int i = 0; i < audios.size(); i++) {
                                    apAudios.add(ApAudio.createFromFilePath(audios.get(i).get_ID() + "",
                                            audios.get(i).getTITLE() + "", audios.get(i).getDATA() + "",
                                            audios.get(i).getRELATIVE_PATH() + ""));
                                }
                                dashboardActivity.initPlaylist(apAudios);
                                dashboardActivity.apPlayerView.playAudio(dashboardActivity.apPlayerView.getMyPlaylist().get(position));
                                dashboardActivity.bs_playPauseBtn.setImageResource(R.drawable.ic_pause_custom);

                                // Must run after apAudios is rebuilt above, because recentPlayList
                                // reads it.
                                recentPlayList();
                            }
                        });

                recyclerView.setAdapter(adapterAudio);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);

        //Hide views from toolbar
        menu.findItem(R.id.action_search).setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No menu item is handled here, so every selection falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}

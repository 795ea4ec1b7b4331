/*
 * Shows recently played and most played audio as two lists read from a local EasyDB table, and
 * starts playback through the host DashboardActivity when an item is tapped. onCreateView opens
 * the table and wires the toggles. onResume or a swipe refresh calls checkpermission_v, which
 * resets both sections to the empty state and starts one MostAudiosLoader and one
 * RecentAudiosLoader. Each loader reads the table off the main thread and, in onPostExecute, shows
 * its own section again if rows came back. A tap turns the whole tapped list into the player's
 * playlist, plays the tapped index, and copies that playlist into the activity's bottom-sheet list
 * through recentPlayList. Loading waits for both storage permissions; if they are missing, a
 * refresh requests them and the result callback starts the loaders.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fennodex.avplayer.Constants;
import com.fennodex.avplayer.R;
import com.fennodex.avplayer.RecyclerViewClickListener;
import com.fennodex.avplayer.activities.DashboardActivity;
import com.fennodex.avplayer.adapters.AdapterAudioMost;
import com.fennodex.avplayer.adapters.AdapterAudioRecent;
import com.fennodex.avplayer.adapters.AdapterAudioRecentPs;
import com.fennodex.avplayer.models.ModelAudioMost;
import com.fennodex.avplayer.models.ModelAudioRecent;
import com.fennodex.avplayer.models.ModelAudioRecentPs;
import com.fennodex.customaudioplayer.model.ApAudio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import p32929.androideasysql_library.Column;
import p32929.androideasysql_library.EasyDB;

public class AudioRecMosFragment extends Fragment {

    /**
     * Set in onAttach. The database, adapters and permission checks all use it, so they must run
     * after the fragment is attached.
     */
    private Context context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private RecyclerView recentRv, mostRv;
    private TextView hideTv, recentLabelTv, mostLabelTv;
    private static final int STORAGE_PERMISSIONS_CODE = 101;
    private String[] storagePermissions;

    private RelativeLayout recentPlayedRl, mostPlayedRl, noVideosRl;
    /**
     * Starting states: recents in a single horizontal row and visible, most-played list visible.
     * isRecentsExpanded picks Grid or Linear whenever the recents loader is restarted.
     */
    private boolean isHidden = false, isRecentsExpanded = false, isMostExpanded = true;
    private SwipeRefreshLayout swipeRefreshLayout;

    private AdapterAudioRecent adapterAudioRecent;

    public AudioRecMosFragment() {
    }

    /**
     * Opened in onCreateView and read by both loaders on background threads.
     */
    private EasyDB easyDB;

    private AdapterAudioMost adapterAudioMost;
    private AdapterAudioRecentPs adapterAudioRecentPs;

    private DashboardActivity dashboardActivity;
    /**
     * Holds the activity whose player, play button and bottom-sheet list the tap handlers drive.
     */
    public AudioRecMosFragment(DashboardActivity dashboardActivity) {
        this.dashboardActivity = dashboardActivity;
    }

    /**
     * Playlist built by the last tap. recentPlayList reads this field, so every tap handler fills
     * it before calling that method.
     */
    private ArrayList<ApAudio> apAudios;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_rec_mos, container, false);

        recentRv = view.findViewById(R.id.recentRv);
        mostRv = view.findViewById(R.id.mostRv);
        hideTv = view.findViewById(R.id.hideTv);
        recentLabelTv = view.findViewById(R.id.recentLabelTv);
        mostLabelTv = view.findViewById(R.id.mostLabelTv);
        recentPlayedRl = view.findViewById(R.id.recentPlayedRl);
        mostPlayedRl = view.findViewById(R.id.mostPlayedRl);
        noVideosRl = view.findViewById(R.id.noVideosRl);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        // Both sections start hidden behind the empty-state view. A loader shows its section only
        // once it finds rows.
        recentPlayedRl.setVisibility(View.GONE);
        mostPlayedRl.setVisibility(View.GONE);

        noVideosRl.setVisibility(View.VISIBLE);

        // Declares eight text columns in this order. The loaders read them back by cursor position
        // 1 to 8 in the same order, so adding or reordering columns here changes what each
        // getString returns.
        easyDB = EasyDB.init(context, Constants.DB_AUDIO_NAME, Constants.DB_AUDIO_VERSION)
                .setTableName(Constants.TABLE_AUDIO_NAME)
                .addColumn(new Column("AudioId", new String[]{"text", "unique"}))
                .addColumn(new Column("AudioTitle", new String[]{"text", "not null"}))
                .addColumn(new Column("AudioPath", new String[]{"text", "not null"}))
                .addColumn(new Column("AudioProgress", new String[]{"text", "not null"}))
                .addColumn(new Column("AudioDuration", new String[]{"text", "not null"}))
                .addColumn(new Column("AudioPlayCount", new String[]{"text", "not null"}))
                .addColumn(new Column("LastPlayed", new String[]{"text", "not null"}))
                .addColumn(new Column("AudioRelativePath", new String[]{"text", "not null"}))
                .doneTableColumn();


        // Order matters: onRequestPermissionsResult reads result 0 as write and result 1 as read.
        storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        // Toggles only recentRv's visibility. The adapter and data are kept, so showing the list
        // again needs no reload.
        hideTv.setOnClickListener(v -> {
            isHidden = !isHidden;
            if (isHidden){
                hideTv.setText("Show");
                recentRv.setVisibility(View.GONE);
            }
            else {
                hideTv.setText("Hide");
                recentRv.setVisibility(View.VISIBLE);
            }
        });

        // Each toggle reloads the recents from the database rather than only swapping the layout
        // manager, because RecentAudiosLoader builds the layout manager and adapter together in
        // onPostExecute.
        recentLabelTv.setOnClickListener(v -> {
            isRecentsExpanded = !isRecentsExpanded;
            if (isRecentsExpanded){
                new RecentAudiosLoader("Grid").execute();

                recentLabelTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_gray, 0);
            }else {
                new RecentAudiosLoader("Linear").execute();
                recentLabelTv.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.ic_down_gray,0);
            }
        });

        // Unlike the recents label, this only changes visibility. MostAudiosLoader sets an adapter
        // on mostRv but never a layout manager.
        mostLabelTv.setOnClickListener(v -> {
            isMostExpanded = !isMostExpanded;
            if (isMostExpanded){
                mostLabelTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_gray, 0);
            }else {
                mostLabelTv.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.ic_up_gray,0);
            }
            mostRv.setVisibility(isMostExpanded ? View.VISIBLE : View.GONE);
        });

        swipeRefreshLayout.setOnRefreshListener(() -> {
            checkpermission_v();
            // The loaders run asynchronously, so the spinner stops at once rather than when the
            // data arrives.
            swipeRefreshLayout.setRefreshing(false);
        });

        return view;
    }


    /* Fetching Recent Played Audios */
    private class RecentAudiosLoader extends AsyncTask<String, String, ArrayList<ModelAudioRecent>> {
        /**
         * "Linear" selects a horizontal row; any other value, such as "Grid", takes the grid
         * branch.
         */
        String layoutType;

        public RecentAudiosLoader(String layoutType) {
            this.layoutType = layoutType;
        }

        @Override
        protected ArrayList<ModelAudioRecent> doInBackground(String... strings) {
            ArrayList<ModelAudioRecent> audioRecentList = new ArrayList<>();
            audioRecentList.clear();

            // Column 7 is LastPlayed, so rows come back ordered by that text value, and the list
            // keeps that order.
            Cursor cursor = easyDB.getAllDataOrderedBy(7,false);
            while (cursor.moveToNext()) {
                int _id = cursor.getInt(1);
                String title = cursor.getString(2);
                String data = cursor.getString(3);
                String progress = cursor.getString(4);
                String duration = cursor.getString(5);
                String playCount = cursor.getString(6);
                String lastPlayed = cursor.getString(7);
                String relativePath = cursor.getString(8);

                // Prefixing with "" turns a null column value into the text "null" instead of
                // passing null on.
                ModelAudioRecent modelAudioRecent = new ModelAudioRecent("" + _id, "" + title, "" + data,"" + relativePath, "" + progress
                        , "" + duration, "" + playCount, "" + lastPlayed);
                audioRecentList.add(modelAudioRecent);
            }
            cursor.close();
            return audioRecentList;
        }

        @Override
        protected void onPostExecute(ArrayList<ModelAudioRecent> audioRecentList) {
            super.onPostExecute(audioRecentList);
            Log.d("ModelAudioRecent_Size", "Count:" + audioRecentList.size());
            // Setting up recents list
            try {

                // An empty result hides only this section. noVideosRl stays as checkpermission_v
                // left it, so the empty view remains unless the other loader finds rows.
                if (audioRecentList.size() <= 0) {
                    recentPlayedRl.setVisibility(View.GONE);

                } else {
                    noVideosRl.setVisibility(View.GONE);
                    recentPlayedRl.setVisibility(View.VISIBLE);


                    if (layoutType.equals("Linear")) {
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

                        adapterAudioRecent = new AdapterAudioRecent(context, audioRecentList, recentPlayedRl, new RecyclerViewClickListener() {
                            @Override
                            public void onClick(View view, int position) {

                                // The playlist is built from the whole list in display order.
                                // After initPlaylist, the adapter position therefore also indexes
                                // the tapped audio in getMyPlaylist.
                                apAudios = new ArrayList<>();
                                for (int i = 0; i < audioRecentList.size(); i++) {
                                    apAudios.add(ApAudio.createFromFilePath(""+audioRecentList.get(i).getId(), ""+audioRecentList.get(i).getTitle(),
                                            ""+audioRecentList.get(i).getPath(), ""+audioRecentList.get(i).getRelativePath()));
                                }

                                dashboardActivity.initPlaylist(apAudios);

                                dashboardActivity.apPlayerView.playAudio(dashboardActivity.apPlayerView.getMyPlaylist().get(position));
                                dashboardActivity.bs_playPauseBtn.setImageResource(R.drawable.ic_pause_custom);
                                // Must follow the assignment of apAudios above, since
                                // recentPlayList reads that field.
                                recentPlayList();
                            }
                        });

                        recentRv.setLayoutManager(layoutManager);
                        recentRv.setAdapter(adapterAudioRecent);
                    } else {
                        // Fits as many 140 dp columns as the screen width allows. For example,
                        // 1080 px at density 2.75 gives about 392.7 dp, and 392.7 / 140 truncates
                        // to 2 columns.
                        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                        float density = displayMetrics.density;
                        float dpWidth = displayMetrics.widthPixels / density;
                        int columns = (int) (dpWidth / 140);

                        GridLayoutManager layoutManager = new GridLayoutManager(context, columns);
                        adapterAudioRecent = new AdapterAudioRecent(context, audioRecentList, recentPlayedRl, new RecyclerViewClickListener() {
                            @Override
                            public void onClick(View view, int position) {
                                apAudios = new ArrayList<>();
                                for (int i = 0; i < audioRecentList.size(); i++) {
                                    apAudios.add(ApAudio.createFromFilePath(""+audioRecentList.get(i).getId(), ""+audioRecentList.get(i).getTitle(),
                                            ""+audioRecentList.get(i).getPath(), ""+audioRecentList.get(i).getRelativePath()));
                                }

                                dashboardActivity.initPlaylist(apAudios);

                                dashboardActivity.apPlayerView.playAudio(dashboardActivity.apPlayerView.getMyPlaylist().get(position));
                                dashboardActivity.bs_playPauseBtn.setImageResource(R.drawable.ic_pause_custom);
                                recentPlayList();
                            }
                        });
                        recentRv.setLayoutManager(layoutManager);
                        recentRv.setAdapter(adapterAudioRecent);
                    }
                }
            } catch (Exception e) {
                // Any failure while building the views is only printed, and the section keeps
                // whatever state it had before.
                e.printStackTrace();
            }
        }
    }

    /* Fetching Most Played Audios */
    private class MostAudiosLoader extends AsyncTask<String, String, ArrayList<ModelAudioMost>> {
        @Override
        protected ArrayList<ModelAudioMost> doInBackground(String... strings) {
            ArrayList<ModelAudioMost> audioMostList = new ArrayList<>();
            audioMostList.clear();

            // Column 6 is AudioPlayCount, stored as text, so the rows come in text order and are
            // sorted by the count's number below. The row layout matches RecentAudiosLoader.
            Cursor cursor = easyDB.getAllDataOrderedBy(6,false);
            while (cursor.moveToNext()) {
                int _id = cursor.getInt(1);
                String title = cursor.getString(2);
                String data = cursor.getString(3);
                String progress = cursor.getString(4);
                String duration = cursor.getString(5);
                String playCount = cursor.getString(6);
                String lastPlayed = cursor.getString(7);
                String relativePath = cursor.getString(8);

                ModelAudioMost modelAudioMost = new ModelAudioMost("" + _id, "" + title, "" + data,"" + relativePath, "" + progress
                        , "" + duration, "" + playCount, "" + lastPlayed);
                audioMostList.add(modelAudioMost);
            }
            // Sorts by the parsed count, highest first, replacing the text order from the query:
            // counts "9", "10", "2" end up as 10, 9, 2. Collections.sort is stable, so equal
            // counts keep the cursor's order.
            Collections.sort(audioMostList, (a, b) -> Integer.compare(Integer.parseInt(b.getPlayCount()), Integer.parseInt(a.getPlayCount())));

            cursor.close();
            return audioMostList;
        }

        @Override
        protected void onPostExecute(ArrayList<ModelAudioMost> audioMostList) {
            super.onPostExecute(audioMostList);
            Log.d("ModelAudioMost_Size", "Count:" + audioMostList.size());
            // Setting up most played list
            try {

                if (audioMostList.size() <= 0) {
                    mostPlayedRl.setVisibility(View.GONE);

                } else {
                    noVideosRl.setVisibility(View.GONE);
                    mostPlayedRl.setVisibility(View.VISIBLE);

                    adapterAudioMost = new AdapterAudioMost(context, audioMostList, new RecyclerViewClickListener() {
                        @Override
                        public void onClick(View view, int position) {
                            // Same tap flow as the recents: the tapped list becomes the playlist,
                            // so position indexes it directly.
                            apAudios = new ArrayList<>();
                            for (int i = 0; i < audioMostList.size(); i++) {
                                apAudios.add(ApAudio.createFromFilePath(""+audioMostList.get(i).getId(), ""+audioMostList.get(i).getTitle(),
                                        ""+audioMostList.get(i).getPath(), ""+audioMostList.get(i).getRelativePath()));
                            }

                            dashboardActivity.initPlaylist(apAudios);

                            dashboardActivity.apPlayerView.playAudio(dashboardActivity.apPlayerView.getMyPlaylist().get(position));
                            dashboardActivity.bs_playPauseBtn.setImageResource(R.drawable.ic_pause_custom);
                            recentPlayList();
                        }
                    });

                    mostRv.setAdapter(adapterAudioMost);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets both sections to the empty state before the loaders report back, so a section whose
     * rows are gone stays hidden after the reload. The recents reload keeps the current Grid or
     * Linear choice.
     */
    private void checkpermission_v() {
        recentPlayedRl.setVisibility(View.GONE);
        mostPlayedRl.setVisibility(View.GONE);
        noVideosRl.setVisibility(View.VISIBLE);
        if (!checkStoragePermissions()) {
            requestStoragePermissions();
        } else {
            new MostAudiosLoader().execute();
            new RecentAudiosLoader(isRecentsExpanded ? "Grid" : "Linear").execute();
        }
    }
    
    /**
     * Copies the current apAudios into the bottom-sheet list model. Only id, title (passed twice),
     * path and relative path are filled; every other field is an empty string.
     */
    private void recentPlayList() {
        
        List<ModelAudioRecentPs> modelAudioRecentListPs = new ArrayList<>();
        
        // Forming audio list
        modelAudioRecentListPs.clear();
        for (int i = 0; i < apAudios.size(); i++) {
            modelAudioRecentListPs.add(new ModelAudioRecentPs(""+ apAudios.get(i).getId(),
                    ""+ apAudios.get(i).getTitle(), "", "", "",
                    ""+ apAudios.get(i).getPath(), "", ""+ apAudios.get(i).getTitle(),
                    "", "", "","", "", "",
                    "", "", "", "", "", "", ""+ apAudios.get(i).getRelPath()));
        }
        
        // Its taps rebuild the playlist from this same list and play by position. They don't call
        // recentPlayList again, because the bottom-sheet list already matches.
        adapterAudioRecentPs = new AdapterAudioRecentPs(context, modelAudioRecentListPs, new RecyclerViewClickListener() {
            @Override
            public void onClick(View view, int position) {
                apAudios = new ArrayList<>();
                for (int i = 0; i < modelAudioRecentListPs.size(); i++) {
                    apAudios.add(ApAudio.createFromFilePath(""+modelAudioRecentListPs.get(i).get_ID(), ""+modelAudioRecentListPs.get(i).getTITLE(),
                            ""+modelAudioRecentListPs.get(i).getDATA(), ""+modelAudioRecentListPs.get(i).getRELATIVE_PATH()));
                }

                dashboardActivity.initPlaylist(apAudios);

                dashboardActivity.apPlayerView.playAudio(dashboardActivity.apPlayerView.getMyPlaylist().get(position));
                dashboardActivity.bs_playPauseBtn.setImageResource(R.drawable.ic_pause_custom);
            }
        });
        dashboardActivity.bs_recyclerView.setAdapter(adapterAudioRecentPs);
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            // Runs on every resume, so the lists reload each time the fragment comes back. Only a
            // refresh asks for storage access. Any exception is dropped.
            if (checkStoragePermissions()) checkpermission_v();
        }catch (Exception e){

        }
    }

    /*Requesting Storage Permissions*/
    private boolean checkStoragePermissions() {
        // Both permissions must be granted; if either is missing, the method reports no access.
        boolean writeStorage = (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);

        boolean readStorage = (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);

        return writeStorage && readStorage;
    }

    private void requestStoragePermissions() {
        requestPermissions(storagePermissions, STORAGE_PERMISSIONS_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled request arrives with no results and is ignored here.
        if (requestCode == STORAGE_PERMISSIONS_CODE && grantResults.length > 0) {
            boolean writeStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean readStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;

            if (writeStorage && readStorage) {
                new MostAudiosLoader().execute();
                // Always starts the recents in Linear, whatever isRecentsExpanded holds.
                new RecentAudiosLoader("Linear").execute();
            } else {
                Toast.makeText(context, "Please enable storage permission", Toast.LENGTH_SHORT).show();
            }
        }
    }

}

package com.fennodex.avplayer.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fennodex.avplayer.R;
import com.fennodex.avplayer.activities.DashboardActivity;
import com.fennodex.avplayer.adapters.AdapterAudioFolder;
import com.fennodex.avplayer.models.ModelAudioFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the folders of external storage that hold audio, one entry per parent folder with an
 * audio count and a sample path.
 */
public class AudioFolderFragment extends Fragment {

    private static final String TAG = "AudioFolderFragment_TAG";
    private Context context;

    private RecyclerView foldersRv;
    private AdapterAudioFolder adapterAudioFolder;

    private SwipeRefreshLayout swipeRefreshLayout;

    private RelativeLayout noFoldersRl;

    private boolean isSearchCleared=false;

    private DashboardActivity dashboardActivity;

    /**
     * AdapterAudioFolder gets dashboardActivity only from here; the no-argument constructor leaves
     * it null.
     */
    public AudioFolderFragment(DashboardActivity dashboardActivity)
    {
        this.dashboardActivity=dashboardActivity;
    }

    public AudioFolderFragment()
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

        View view = inflater.inflate(R.layout.fragment_audio_folder, container, false);

        foldersRv=view.findViewById(R.id.foldersRv);
        noFoldersRl=view.findViewById(R.id.noFoldersRl);
        swipeRefreshLayout=view.findViewById(R.id.swipeRefreshLayout);

        // The empty-state view stays visible until the first load's onPostExecute chooses between
        // it and foldersRv.
        noFoldersRl.setVisibility(View.VISIBLE);

        new AsyncAudioFolderLoader().execute();

        swipeRefreshLayout.setOnRefreshListener(() -> {

            // Once set this stays true, so every later menu rebuild empties the search box.
            isSearchCleared=true;

            //Fresh request the option menu
            try {
                getActivity().invalidateOptionsMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }


            //load stuff code
            new AsyncAudioFolderLoader().execute();

            // The spinner stops at once while the folder load keeps running in the background.
            swipeRefreshLayout.setRefreshing(false);
        });
        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull  Menu menu, @NonNull  MenuInflater inflater)
    {
        //inflating menu
        inflater.inflate(R.menu.menu_main, menu);

        //SearchView
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {


                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try {

                    // Until the first load finishes, adapterAudioFolder is null; the exception is
                    // caught and only logged.
                    adapterAudioFolder.getFilter().filter(newText);

                }
                catch (Exception e)
                {
                    Log.d(TAG, "onQueryTextChange: "+e.getMessage());
                }

                return false;
            }
        });

        if (isSearchCleared)
        {
            searchView.setQuery("", false);
            searchView.clearFocus();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Builds the folder list off the main thread from one scan of all audios. A folder's id is
     * its parent path plus its name, the form AudioFolderDetailFragment matches against.
     */
    class AsyncAudioFolderLoader extends AsyncTask<String, String, List<ModelAudioFolder>> {

        @Override
        protected List<ModelAudioFolder> doInBackground(String... voids) {
            List<ModelAudioFolder> audioFolderArrayList = new ArrayList<>();
            // Both maps are keyed by folder id; the count map keeps first-seen order, and the
            // path map keeps the last audio path seen in each folder.
            Map<String, Integer> audioCountMap = new LinkedHashMap<>();
            Map<String, String> audioPathMap = new HashMap<>();

            String[] projection = new String[]{MediaStore.Audio.Media.DATA};
            try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null)) {

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        // For example, "/storage/emulated/0/Music/Rock/a.mp3" gives the folder id
                        // "/storage/emulated/0/Music/Rock".
                        File folder = new File(path).getParentFile();
                        String folderId = folder.getParent() + "/" + folder.getName();

                        Integer audioCount = audioCountMap.get(folderId);
                        audioCountMap.put(folderId, audioCount == null ? 1 : audioCount + 1);
                        audioPathMap.put(folderId, path);
                    }
                }
            }

            for (Map.Entry<String, Integer> entry : audioCountMap.entrySet()) {
                String folderId = entry.getKey();
                // The third argument is always empty; the adapter reads the last-open time itself.
                ModelAudioFolder audioFolder = new ModelAudioFolder("" + folderId, "" + new File(folderId).getName(), "", "" + audioPathMap.get(folderId), "" + entry.getValue());
                audioFolderArrayList.add(audioFolder);
            }

            return audioFolderArrayList;
        }

        @Override
        protected void onPostExecute(List<ModelAudioFolder> audioFolderList) {
            super.onPostExecute(audioFolderList);
            Log.d("ModelAudioFolder_Size", "Count:" + audioFolderList.size());

            try {
                // An empty result shows noFoldersRl and hides foldersRv; any other result
                // does the opposite.
                if (audioFolderList.size() > 0) {
                    noFoldersRl.setVisibility(View.GONE);
                    foldersRv.setVisibility(View.VISIBLE);
                } else {
                    noFoldersRl.setVisibility(View.VISIBLE);
                    foldersRv.setVisibility(View.GONE);
                }

                // A fresh adapter replaces the old one on every load, so an active search
                // is not reapplied.
                adapterAudioFolder=new AdapterAudioFolder(context,audioFolderList,dashboardActivity);
                foldersRv.setAdapter(adapterAudioFolder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}

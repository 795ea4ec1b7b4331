/*
 * Lists the device's audio albums from MediaStore in a RecyclerView, with a name-sort sheet, a
 * collapsible album section, pull-to-refresh and a search box that filters the list. Every load
 * runs a new AlbumLoader off the main thread: it queries album rows in the requested order, looks
 * up one track path per album, and then onPostExecute switches between the empty-state and list
 * layouts and installs a fresh AdapterAudioAlbum. The search listener needs adapterAudioAlbum,
 * which is only created when a load finishes, so typing before then is caught and logged. A
 * refresh sets isSearchCleared and rebuilds the options menu so the search box comes back empty.
 */
package com.fennodex.avplayer.fragments;

import android.content.Context;
import android.database.Cursor;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennodex.avplayer.R;
import com.fennodex.avplayer.activities.DashboardActivity;
import com.fennodex.avplayer.adapters.AdapterAudioAlbum;
import com.fennodex.avplayer.models.ModelAudioAlbum;

import java.util.ArrayList;
import java.util.List;

public class AudioAlbumFragment extends Fragment {
    //region Variables
    private static final String TAG = "AudioAlbumFragment_TAG";
    private RecyclerView albumRv;
    private RelativeLayout noAlbumsRl,albumsRl;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout sortLayout;
    private TextView albumsLabelTv;
    private Context context;
    private boolean isShown = true;
    private boolean isRecentsExpanded = false;
    /**
     * Starts true because the album list is visible when the view is first built; each tap on the
     * label flips it.
     */
    private boolean isAlbumsExpanded = true;
    private AdapterAudioAlbum adapterAudioAlbum;
    /**
     * These strings are passed as the ORDER BY argument of the ContentResolver query in
     * AlbumLoader.
     */
    private String SORT_NAME_ASC = MediaStore.Audio.Albums.ALBUM + " ASC";
    private String SORT_NAME_DESC = MediaStore.Audio.Albums.ALBUM + " DESC";
    private String SORT_DATE_ASC = MediaStore.Audio.Media.DATE_ADDED + " DESC";
    private String SORT_DATE_DESC = MediaStore.Audio.Media.DATE_ADDED + " ASC";
    private  DashboardActivity dashboardActivity;
    /**
     * Set by pull-to-refresh and read in onCreateOptionsMenu to empty the rebuilt search box.
     */
    private boolean isSearchCleared=false;
    //endregion

    //region Required methods
    public AudioAlbumFragment() {}
    /**
     * The activity is only passed on to each AdapterAudioAlbum; the no-argument constructor leaves
     * it null.
     */
    public AudioAlbumFragment(DashboardActivity dashboardActivity) {
        this.dashboardActivity = dashboardActivity;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for the sort sheet and for AlbumLoader's content resolver queries, so both need the
        // fragment to be attached.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_album, container, false);
        //region Initialise Views if any
        albumRv = view.findViewById(R.id.albumRv);
        noAlbumsRl = view.findViewById(R.id.noAlbumsRl);
        albumsRl = view.findViewById(R.id.albumsRl);
        albumsLabelTv = view.findViewById(R.id.albumsLabelTv);
        sortLayout = view.findViewById(R.id.sortLayout);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        //endregion

        //region Bind Data if any
        noAlbumsRl.setVisibility(View.VISIBLE);
        new AlbumLoader(SORT_NAME_ASC).execute();
        //endregion

        //region Click listeners
        sortLayout.setOnClickListener(v-> showSortDialog());
        albumsLabelTv.setOnClickListener(v-> {
            isAlbumsExpanded = !isAlbumsExpanded;
            if (isAlbumsExpanded) {
                albumsLabelTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_gray, 0);
            } else {
                albumsLabelTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_gray, 0);
            }
            // A down arrow marks the expanded state. The transition must begin before the
            // visibility change below so that the change animates, and it targets only albumRv.
            Transition transition = new Slide(Gravity.TOP);
            transition.setDuration(400);
            transition.addTarget(R.id.albumRv);
            TransitionManager.beginDelayedTransition((ViewGroup) albumRv.getParent(), transition);
            albumRv.setVisibility(isAlbumsExpanded ? View.VISIBLE : View.GONE);
        });
        swipeRefreshLayout.setOnRefreshListener(() -> {
            isSearchCleared = true;
            try {
                // Makes onCreateOptionsMenu run again, which sees isSearchCleared and clears the
                // query; if the fragment is detached, getActivity() gives null and the catch
                // absorbs the failure.
                getActivity().invalidateOptionsMenu();
            }catch (Exception e){
                e.printStackTrace();
            }
            // A refresh reloads by album name ascending, whatever sort was chosen before.
            new AlbumLoader(SORT_NAME_ASC).execute();
            // The spinner is hidden at once; it does not wait for the asynchronous load to finish.
            swipeRefreshLayout.setRefreshing(false);
        });
        //endregion
        return view;
    }
    /**
     * Reuses the shared bs_sort sheet but hides the date options, leaving only the two name
     * orders.
     */
    private void showSortDialog() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context,R.style.SheetDialog);
        View sortSheetView = LayoutInflater.from(context).inflate(R.layout.bs_sort,null);
        bottomSheetDialog.setContentView(sortSheetView);

        LinearLayout newFirst,oldFirst,ascName,descName;
        newFirst = sortSheetView.findViewById(R.id.newLayout);
        oldFirst = sortSheetView.findViewById(R.id.oldLayout);
        ascName = sortSheetView.findViewById(R.id.ascLayout);
        descName = sortSheetView.findViewById(R.id.descLayout);

        //Hide few options
        newFirst.setVisibility(View.GONE);
        oldFirst.setVisibility(View.GONE);

        //Click listeners
        ascName.setOnClickListener(v-> {
            // Each choice starts a new loader, whose onPostExecute replaces the current adapter.
            new AlbumLoader(SORT_NAME_ASC).execute();
            bottomSheetDialog.dismiss();
        });
        descName.setOnClickListener(v-> {
            new AlbumLoader(SORT_NAME_DESC).execute();
            bottomSheetDialog.dismiss();
        });

        bottomSheetDialog.show();
    }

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
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    // Filters on every keystroke; before any load has finished the adapter is
                    // null, and the exception is logged.
                    adapterAudioAlbum.getFilter().filter(newText);
                } catch (Exception e) {
                    Log.d(TAG, "onQueryTextChange: " + e.getMessage());
                }
                return false;
            }
        });
        // Only after a refresh: setQuery with submit false empties the box without triggering a
        // submit.
        if(isSearchCleared) {
            searchView.setQuery("",false);
            searchView.clearFocus();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    //endregion
    //endregion

    //region Async Task class to load data
    class AlbumLoader extends AsyncTask<String, String, List<ModelAudioAlbum>> {
        private Cursor cursor;
        /**
         * Filled by doInBackground; onPostExecute passes this field to the adapter, and it is the
         * same list as its parameter.
         */
        List<ModelAudioAlbum> albumList;
        private String sortBy;
        /**
         * sortBy is the ORDER BY clause; any arguments given to execute() are ignored.
         */
        public AlbumLoader(String sortBy) { this.sortBy = sortBy; }
        @Override
        protected List<ModelAudioAlbum> doInBackground(String... strings) {
            String[] projection = new String[]{
                    MediaStore.Audio.Albums._ID,
                    MediaStore.Audio.Albums.ALBUM,
                    MediaStore.Audio.Albums.ARTIST,
                    MediaStore.Audio.Albums.NUMBER_OF_SONGS,
                    MediaStore.Audio.Albums.ALBUM_ART
            };
            // There is no selection, so every album is returned, in the order given by sortBy.
            cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, null, null, "" + sortBy);
            albumList = new ArrayList<>();
            while (cursor.moveToNext()) {
                Log.d("AlbumIds_TAG", "doInBackground: "+cursor.getString(0));
                try {
                    // Concatenating with "" turns a null column into the text "null". An exception
                    // on one row is logged and only that album is skipped, so the rest of the list
                    // still loads.
                    ModelAudioAlbum modelAudioAlbum = new ModelAudioAlbum("" + cursor.getString(0), "" + cursor.getString(1), "" + cursor.getString(2), "" + cursor.getString(3), "" + cursor.getString(4), "",""+getPath(cursor.getString(0)));
                    albumList.add(modelAudioAlbum);
                } catch (Exception e) {
                    Log.d("ALBUM_TAG", "1) doInBackground: " + e.getMessage());
                }
            }
            // The cursor is closed only after the whole loop has finished.
            cursor.close();
            return albumList;
        }

        // Returns the file path of the last audio track found for the given album id
        private String getPath(String aidFetched) {
            // Stays empty when no track belongs to the album.
            String path="";
            String[] projection = new String[]{
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.ALBUM_ID
            };
            // Queries every audio track without a selection and matches the album id in Java, once
            // for each album row.
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
            while (cursor.moveToNext()) {
                String aid = cursor.getString(1);
                // aidFetched comes from a "" + concatenation, so it is never null, and a null
                // ALBUM_ID simply fails to match.
                if(aidFetched.equals(aid)){
                    path = cursor.getString(0);
                }
            }
            cursor.close();
            return path;
        }

        @Override
        protected void onPostExecute(List<ModelAudioAlbum> modelAudioAlbums) {
            super.onPostExecute(modelAudioAlbums);
            Log.d("ModelAudioAlbum_Size", "Count:" + albumList.size());
            try {
                // An empty result shows the empty-state layout and hides the album section;
                // otherwise the reverse.
                if (modelAudioAlbums.size() <= 0) {
                    noAlbumsRl.setVisibility(View.VISIBLE);
                    albumsRl.setVisibility(View.GONE);
                } else {
                    noAlbumsRl.setVisibility(View.GONE);
                    albumsRl.setVisibility(View.VISIBLE);
                }
                // A new adapter is built for each load, so later searches filter the latest list.
                adapterAudioAlbum = new AdapterAudioAlbum(context, albumList,dashboardActivity);
                albumRv.setAdapter(adapterAudioAlbum);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    //endregion
}

package com.fennodex.avplayer.filters;

import android.widget.Filter;

import com.fennodex.avplayer.adapters.AdapterAudioAlbum;
import com.fennodex.avplayer.models.ModelAudioAlbum;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the items whose album name contains the typed text, ignoring case. An empty text shows the
 * full list again.
 */
public class FilterAlbum extends Filter {

    private AdapterAudioAlbum adapter;
    private List<ModelAudioAlbum> filterList;

    public FilterAlbum(List<ModelAudioAlbum> filterList, AdapterAudioAlbum adapter) {
        this.filterList = filterList;
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        if (constraint != null && constraint.length() > 0) {
            //search text in upper case, to ignore case
            String query = constraint.toString().toUpperCase();
            List<ModelAudioAlbum> filteredModels = new ArrayList<>();
            for (int i = 0; i < filterList.size(); i++) {
                if (filterList.get(i).getAlbum().toUpperCase().contains(query)) {
                    filteredModels.add(filterList.get(i));
                }
            }
            results.count = filteredModels.size();
            results.values = filteredModels;
        } else {
            results.count = filterList.size();
            results.values = filterList;
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.albumList = (List<ModelAudioAlbum>) results.values;
        adapter.notifyDataSetChanged();
    }
}

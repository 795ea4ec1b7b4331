package com.fennodex.avplayer.filters;

import android.widget.Filter;

import com.fennodex.avplayer.adapters.AdapterVideo;
import com.fennodex.avplayer.models.ModelVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the items whose title contains the typed text, ignoring case. An empty text shows the
 * full list again.
 */
public class FilterVideo extends Filter {

    private AdapterVideo adapter;
    private List<ModelVideo> filterList;

    public FilterVideo(List<ModelVideo> filterList, AdapterVideo adapter) {
        this.filterList = filterList;
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        if (constraint != null && constraint.length() > 0) {
            //search text in upper case, to ignore case
            String query = constraint.toString().toUpperCase();
            List<ModelVideo> filteredModels = new ArrayList<>();
            for (int i = 0; i < filterList.size(); i++) {
                if (filterList.get(i).getTITLE().toUpperCase().contains(query)) {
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
        adapter.videoList = (List<ModelVideo>) results.values;
        adapter.notifyDataSetChanged();
    }
}

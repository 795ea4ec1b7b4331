package com.fennodex.avplayer.filters;

import android.widget.Filter;

import com.fennodex.avplayer.adapters.AdapterAudioRecentPs;
import com.fennodex.avplayer.models.ModelAudioRecentPs;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the items whose title contains the typed text, ignoring case. An empty text shows the
 * full list again.
 */
public class FilterAudioRecentPs extends Filter {

    private AdapterAudioRecentPs adapter;
    private List<ModelAudioRecentPs> filterList;

    public FilterAudioRecentPs(List<ModelAudioRecentPs> filterList, AdapterAudioRecentPs adapter) {
        this.filterList = filterList;
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        if (constraint != null && constraint.length() > 0) {
            //search text in upper case, to ignore case
            String query = constraint.toString().toUpperCase();
            List<ModelAudioRecentPs> filteredModels = new ArrayList<>();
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
        adapter.audioList = (List<ModelAudioRecentPs>) results.values;
        adapter.notifyDataSetChanged();
    }
}

package com.fennodex.avplayer.filters;

import android.widget.Filter;

import com.fennodex.avplayer.adapters.AdapterAudioRecent;
import com.fennodex.avplayer.models.ModelAudioRecent;

import java.util.ArrayList;

/**
 * Keeps the items whose title contains the typed text, ignoring case. An empty text shows the
 * full list again.
 */
public class FilterAudioRecent extends Filter {

    private AdapterAudioRecent adapter;
    private ArrayList<ModelAudioRecent> filterList;

    public FilterAudioRecent(ArrayList<ModelAudioRecent> filterList, AdapterAudioRecent adapter) {
        this.filterList = filterList;
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        if (constraint != null && constraint.length() > 0) {
            //search text in upper case, to ignore case
            String query = constraint.toString().toUpperCase();
            ArrayList<ModelAudioRecent> filteredModels = new ArrayList<>();
            for (int i = 0; i < filterList.size(); i++) {
                if (filterList.get(i).getTitle().toUpperCase().contains(query)) {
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
        adapter.audioRecentsList = (ArrayList<ModelAudioRecent>) results.values;
        adapter.notifyDataSetChanged();
    }
}

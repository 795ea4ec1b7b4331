package com.fennodex.avplayer.filters;

import android.widget.Filter;

import com.fennodex.avplayer.adapters.AdapterAudioMost;
import com.fennodex.avplayer.models.ModelAudioMost;

import java.util.ArrayList;

/**
 * Keeps the items whose title contains the typed text, ignoring case. An empty text shows the
 * full list again.
 */
public class FilterAudioMost extends Filter {

    private AdapterAudioMost adapter;
    private ArrayList<ModelAudioMost> filterList;

    public FilterAudioMost(ArrayList<ModelAudioMost> filterList, AdapterAudioMost adapter) {
        this.filterList = filterList;
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        if (constraint != null && constraint.length() > 0) {
            //search text in upper case, to ignore case
            String query = constraint.toString().toUpperCase();
            ArrayList<ModelAudioMost> filteredModels = new ArrayList<>();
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
        adapter.audioMostList = (ArrayList<ModelAudioMost>) results.values;
        adapter.notifyDataSetChanged();
    }
}

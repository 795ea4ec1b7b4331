package com.fennodex.avplayer.filters;

import android.widget.Filter;

import com.fennodex.avplayer.adapters.AdapterVideoFolder;
import com.fennodex.avplayer.models.ModelVideoFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the items whose folder name contains the typed text, ignoring case. An empty text shows the
 * full list again.
 */
public class FilterVideoFolder extends Filter {

    private AdapterVideoFolder adapter;
    private List<ModelVideoFolder> filterList;

    public FilterVideoFolder(List<ModelVideoFolder> filterList, AdapterVideoFolder adapter) {
        this.filterList = filterList;
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        if (constraint != null && constraint.length() > 0) {
            //search text in upper case, to ignore case
            String query = constraint.toString().toUpperCase();
            List<ModelVideoFolder> filteredModels = new ArrayList<>();
            for (int i = 0; i < filterList.size(); i++) {
                if (filterList.get(i).getFolderName().toUpperCase().contains(query)) {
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
        adapter.videoList = (List<ModelVideoFolder>) results.values;
        adapter.notifyDataSetChanged();
    }
}

package com.fennodex.avplayer.filters;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the items whose title contains the typed text, ignoring case. An empty text shows the
 * full list again. Each adapter's filter names the title and the list it shows.
 */
public abstract class TitleFilter<T> extends Filter {

    private List<T> filterList;

    protected TitleFilter(List<T> filterList) {
        this.filterList = filterList;
    }

    protected abstract String titleOf(T item);

    protected abstract void show(List<T> items);

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        if (constraint != null && constraint.length() > 0) {
            //search text in upper case, to ignore case
            String query = constraint.toString().toUpperCase();
            List<T> filteredModels = new ArrayList<>();
            for (int i = 0; i < filterList.size(); i++) {
                if (titleOf(filterList.get(i)).toUpperCase().contains(query)) {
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

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        show((List<T>) results.values);
    }
}

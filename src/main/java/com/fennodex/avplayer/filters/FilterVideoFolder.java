/*
 * Matches folder names through TitleFilter; show writes the matches into the adapter's videoList
 * and redraws all rows. With an empty query, the list passed to the constructor comes back
 * unchanged.
 */
package com.fennodex.avplayer.filters;

import com.fennodex.avplayer.adapters.AdapterVideoFolder;
import com.fennodex.avplayer.models.ModelVideoFolder;

import java.util.List;

/**
 * Filters the AdapterVideoFolder list by folder name.
 */
public class FilterVideoFolder extends TitleFilter<ModelVideoFolder> {

    private AdapterVideoFolder adapter;

    public FilterVideoFolder(List<ModelVideoFolder> filterList, AdapterVideoFolder adapter) {
        super(filterList);
        this.adapter = adapter;
    }

    @Override
    protected String titleOf(ModelVideoFolder item) {
        return item.getFolderName();
    }

    @Override
    protected void show(List<ModelVideoFolder> items) {
        adapter.videoList = items;
        adapter.notifyDataSetChanged();
    }
}

/*
 * Matches the query against getVideoTitle through TitleFilter; show swaps the result into the
 * adapter's videoList and calls notifyDataSetChanged, so every row is rebound; an empty query
 * restores the constructor's list.
 */
package com.fennodex.avplayer.filters;

import com.fennodex.avplayer.adapters.AdapterVideoContinue;
import com.fennodex.avplayer.models.ModelVideoContinue;

import java.util.List;

/**
 * Filters the AdapterVideoContinue list by title.
 */
public class FilterVideoContinue extends TitleFilter<ModelVideoContinue> {

    private AdapterVideoContinue adapter;

    public FilterVideoContinue(List<ModelVideoContinue> filterList, AdapterVideoContinue adapter) {
        super(filterList);
        this.adapter = adapter;
    }

    @Override
    protected String titleOf(ModelVideoContinue item) {
        return item.getVideoTitle();
    }

    @Override
    protected void show(List<ModelVideoContinue> items) {
        adapter.videoList = items;
        adapter.notifyDataSetChanged();
    }
}

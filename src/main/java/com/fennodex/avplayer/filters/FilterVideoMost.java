/*
 * Matches getVideoTitle values through TitleFilter; show sets the result as the adapter's
 * mostVideoList and calls notifyDataSetChanged. An empty query restores the constructor's list,
 * not a copy.
 */
package com.fennodex.avplayer.filters;

import com.fennodex.avplayer.adapters.AdapterVideoMost;
import com.fennodex.avplayer.models.ModelVideoMost;

import java.util.List;

/**
 * Filters the AdapterVideoMost list by title.
 */
public class FilterVideoMost extends TitleFilter<ModelVideoMost> {

    private AdapterVideoMost adapter;

    public FilterVideoMost(List<ModelVideoMost> filterList, AdapterVideoMost adapter) {
        super(filterList);
        this.adapter = adapter;
    }

    @Override
    protected String titleOf(ModelVideoMost item) {
        return item.getVideoTitle();
    }

    @Override
    protected void show(List<ModelVideoMost> items) {
        adapter.mostVideoList = items;
        adapter.notifyDataSetChanged();
    }
}

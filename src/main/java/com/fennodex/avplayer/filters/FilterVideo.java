/*
 * Feeds each video's title to TitleFilter; the published list replaces the adapter's videoList and
 * all rows redraw, and an empty query returns the list given to the constructor.
 */
package com.fennodex.avplayer.filters;

import com.fennodex.avplayer.adapters.AdapterVideo;
import com.fennodex.avplayer.models.ModelVideo;

import java.util.List;

/**
 * Filters the AdapterVideo list by title.
 */
public class FilterVideo extends TitleFilter<ModelVideo> {

    private AdapterVideo adapter;

    public FilterVideo(List<ModelVideo> filterList, AdapterVideo adapter) {
        super(filterList);
        this.adapter = adapter;
    }

    @Override
    protected String titleOf(ModelVideo item) {
        return item.getTITLE();
    }

    @Override
    protected void show(List<ModelVideo> items) {
        adapter.videoList = items;
        adapter.notifyDataSetChanged();
    }
}

/*
 * Runs TitleFilter over each item's getTITLE value; show replaces the adapter's audioList with the
 * matches and refreshes every row, while an empty query puts back the constructor's list itself.
 */
package com.fennodex.avplayer.filters;

import com.fennodex.avplayer.adapters.AdapterAudioRecentPs;
import com.fennodex.avplayer.models.ModelAudioRecentPs;

import java.util.List;

/**
 * Filters the AdapterAudioRecentPs list by title.
 */
public class FilterAudioRecentPs extends TitleFilter<ModelAudioRecentPs> {

    private AdapterAudioRecentPs adapter;

    public FilterAudioRecentPs(List<ModelAudioRecentPs> filterList, AdapterAudioRecentPs adapter) {
        super(filterList);
        this.adapter = adapter;
    }

    @Override
    protected String titleOf(ModelAudioRecentPs item) {
        return item.getTITLE();
    }

    @Override
    protected void show(List<ModelAudioRecentPs> items) {
        adapter.audioList = items;
        adapter.notifyDataSetChanged();
    }
}

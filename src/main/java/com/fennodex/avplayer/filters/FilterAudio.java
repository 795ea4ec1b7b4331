/*
 * Gives TitleFilter each audio's title to match; show puts the matching list into the adapter's
 * audioList and redraws all rows, and clearing the query restores the exact list passed to the
 * constructor.
 */
package com.fennodex.avplayer.filters;

import com.fennodex.avplayer.adapters.AdapterAudio;
import com.fennodex.avplayer.models.ModelAudio;

import java.util.List;

/**
 * Filters the AdapterAudio list by title.
 */
public class FilterAudio extends TitleFilter<ModelAudio> {

    private AdapterAudio adapter;

    public FilterAudio(List<ModelAudio> filterList, AdapterAudio adapter) {
        super(filterList);
        this.adapter = adapter;
    }

    @Override
    protected String titleOf(ModelAudio item) {
        return item.getTITLE();
    }

    @Override
    protected void show(List<ModelAudio> items) {
        adapter.audioList = items;
        adapter.notifyDataSetChanged();
    }
}

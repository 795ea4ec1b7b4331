/*
 * Plugs album names into TitleFilter, which calls titleOf for each item; show receives the result,
 * swaps it into the adapter's albumList and redraws every row. An empty query hands back
 * filterList, the list given here.
 */
package com.fennodex.avplayer.filters;

import com.fennodex.avplayer.adapters.AdapterAudioAlbum;
import com.fennodex.avplayer.models.ModelAudioAlbum;

import java.util.List;

/**
 * Filters the AdapterAudioAlbum list by album name.
 */
public class FilterAlbum extends TitleFilter<ModelAudioAlbum> {

    private AdapterAudioAlbum adapter;

    public FilterAlbum(List<ModelAudioAlbum> filterList, AdapterAudioAlbum adapter) {
        super(filterList);
        this.adapter = adapter;
    }

    @Override
    protected String titleOf(ModelAudioAlbum item) {
        return item.getAlbum();
    }

    @Override
    protected void show(List<ModelAudioAlbum> items) {
        adapter.albumList = items;
        adapter.notifyDataSetChanged();
    }
}

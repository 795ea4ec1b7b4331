/*
 * Matches titles through TitleFilter and sets the result as the adapter's audioRecentsList before
 * redrawing. The ArrayList cast in show holds: an empty query returns the ArrayList given to the
 * constructor, and any other query builds a new ArrayList.
 */
package com.fennodex.avplayer.filters;

import com.fennodex.avplayer.adapters.AdapterAudioRecent;
import com.fennodex.avplayer.models.ModelAudioRecent;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters the AdapterAudioRecent list by title.
 */
public class FilterAudioRecent extends TitleFilter<ModelAudioRecent> {

    private AdapterAudioRecent adapter;

    public FilterAudioRecent(ArrayList<ModelAudioRecent> filterList, AdapterAudioRecent adapter) {
        super(filterList);
        this.adapter = adapter;
    }

    @Override
    protected String titleOf(ModelAudioRecent item) {
        return item.getTitle();
    }

    @Override
    protected void show(List<ModelAudioRecent> items) {
        adapter.audioRecentsList = (ArrayList<ModelAudioRecent>) items;
        adapter.notifyDataSetChanged();
    }
}

/*
 * Matches titles through TitleFilter and hands the result to the adapter's audioMostList. The cast
 * in show holds because performFiltering returns either the ArrayList passed here or a new
 * ArrayList of matches.
 */
package com.fennodex.avplayer.filters;

import com.fennodex.avplayer.adapters.AdapterAudioMost;
import com.fennodex.avplayer.models.ModelAudioMost;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters the AdapterAudioMost list by title.
 */
public class FilterAudioMost extends TitleFilter<ModelAudioMost> {

    private AdapterAudioMost adapter;

    public FilterAudioMost(ArrayList<ModelAudioMost> filterList, AdapterAudioMost adapter) {
        super(filterList);
        this.adapter = adapter;
    }

    @Override
    protected String titleOf(ModelAudioMost item) {
        return item.getTitle();
    }

    @Override
    protected void show(List<ModelAudioMost> items) {
        adapter.audioMostList = (ArrayList<ModelAudioMost>) items;
        adapter.notifyDataSetChanged();
    }
}

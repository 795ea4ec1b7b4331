/*
 * Matches the query against each folder's name through TitleFilter; show sets the result as the
 * adapter's audioFolderList and calls notifyDataSetChanged, and an empty query brings back the
 * constructor's list unfiltered.
 */
package com.fennodex.avplayer.filters;

import com.fennodex.avplayer.adapters.AdapterAudioFolder;
import com.fennodex.avplayer.models.ModelAudioFolder;

import java.util.List;

/**
 * Filters the AdapterAudioFolder list by folder name.
 */
public class FilterAudioFolder extends TitleFilter<ModelAudioFolder> {

    private AdapterAudioFolder adapter;

    public FilterAudioFolder(List<ModelAudioFolder> filterList, AdapterAudioFolder adapter) {
        super(filterList);
        this.adapter = adapter;
    }

    @Override
    protected String titleOf(ModelAudioFolder item) {
        return item.getFolderName();
    }

    @Override
    protected void show(List<ModelAudioFolder> items) {
        adapter.audioFolderList = items;
        adapter.notifyDataSetChanged();
    }
}

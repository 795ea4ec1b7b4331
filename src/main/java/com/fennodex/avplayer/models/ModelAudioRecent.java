package com.fennodex.avplayer.models;

/**
 * One row of the recent-audios table, in the shape of a most-played one.
 */
public class ModelAudioRecent extends ModelAudioMost {

    public ModelAudioRecent(String id, String title, String path, String relativePath, String progress, String duration, String playCount, String lastPlayed) {
        super(id, title, path, relativePath, progress, duration, playCount, lastPlayed);
    }
}

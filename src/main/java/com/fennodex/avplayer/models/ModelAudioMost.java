/*
 * Holds eight values of one audio entry: the constructor parses the id text into an int and stores
 * the other seven strings as given, and each getter returns its field. The fields have package
 * access, so other classes in models can read them directly.
 */
package com.fennodex.avplayer.models;

/**
 * One row of the recent-audios table. Every value but the id is kept as text.
 */
public class ModelAudioMost {
    int id;
    String title;
    String path;
    String relativePath;
    String progress;
    String duration;
    String playCount;
    String lastPlayed;

    public ModelAudioMost(String id, String title, String path, String relativePath, String progress, String duration, String playCount, String lastPlayed) {
        // Integer.parseInt throws NumberFormatException on null, empty or non-decimal text: "12"
        // gives 12, while "12a" fails.
        this.id = Integer.parseInt(id);
        this.title = title;
        this.path = path;
        this.relativePath = relativePath;
        this.progress = progress;
        this.duration = duration;
        this.playCount = playCount;
        this.lastPlayed = lastPlayed;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public String getProgress() {
        return progress;
    }

    public String getDuration() {
        return duration;
    }

    public String getPlayCount() {
        return playCount;
    }

    public String getLastPlayed() {
        return lastPlayed;
    }
}

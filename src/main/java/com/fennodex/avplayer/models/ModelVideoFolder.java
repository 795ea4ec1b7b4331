/*
 * Holds five string values for one folder, set only by the constructor and read through the
 * getters; with no setters, nothing outside this package can change them after construction.
 */
package com.fennodex.avplayer.models;

/**
 * One video folder (bucket). The video count is kept as text.
 */
public class ModelVideoFolder {
    String folderId;
    String folderName;
    String lastOpen;
    String path;
    String videoCount;

    /**
     * Stores each argument as given, with no null or format checks, so a missing value comes back
     * unchanged from its getter.
     */
    public ModelVideoFolder(String folderId, String folderName, String lastOpen, String path, String videoCount) {
        this.folderId = folderId;
        this.folderName = folderName;
        this.lastOpen = lastOpen;
        this.path = path;
        this.videoCount = videoCount;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getLastOpen() {
        return lastOpen;
    }

    public String getPath() {
        return path;
    }

    public String getVideoCount() {
        return videoCount;
    }
}

package com.fennodex.avplayer.models;

/**
 * One audio folder: the id is the folder's full path. The count of its audios is kept as text.
 */
public class ModelAudioFolder {
    String folderId;
    String folderName;
    String lastOpen;
    String path;
    String videoCount;

    public ModelAudioFolder(String folderId, String folderName, String lastOpen, String path, String videoCount) {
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

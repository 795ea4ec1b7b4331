package com.fennodex.avplayer.models;

/**
 * One audio folder, in the shape of a video folder: the id is the folder's full path and the
 * count of its audios is kept as text.
 */
public class ModelAudioFolder extends ModelVideoFolder {

    public ModelAudioFolder(String folderId, String folderName, String lastOpen, String path, String videoCount) {
        super(folderId, folderName, lastOpen, path, videoCount);
    }
}

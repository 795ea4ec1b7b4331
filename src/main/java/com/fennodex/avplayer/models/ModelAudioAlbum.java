/*
 * Carries one album entry as seven String values set by the constructor and exposed through getter
 * and setter pairs. It implements Serializable, and since every field is a String, the whole
 * object can be written and read with Java serialization. No value is checked or converted.
 */
package com.fennodex.avplayer.models;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding, removing
 * or renaming a field changes it, and copies serialized earlier then fail to read back with
 * InvalidClassException.
 */
public class ModelAudioAlbum implements Serializable {
    String albumId;
    String album;
    String albumArtist;
    /**
     * A count kept as text: "12" compares below "9" as Strings, so numeric ordering needs
     * Integer.parseInt first.
     */
    String tracksCount;
    String albumArt;
    String lastOpen;

    String path;

    public ModelAudioAlbum(String albumId, String album, String albumArtist, String tracksCount, String albumArt, String lastOpen, String path) {
        this.albumId = albumId;
        this.album = album;
        this.albumArtist = albumArtist;
        this.tracksCount = tracksCount;
        this.albumArt = albumArt;
        this.lastOpen = lastOpen;
        this.path = path;
    }


    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getAlbumArtist() {
        return albumArtist;
    }

    public void setAlbumArtist(String albumArtist) {
        this.albumArtist = albumArtist;
    }

    public String getTracksCount() {
        return tracksCount;
    }

    public void setTracksCount(String tracksCount) {
        this.tracksCount = tracksCount;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

    public String getLastOpen() {
        return lastOpen;
    }

    public void setLastOpen(String lastOpen) {
        this.lastOpen = lastOpen;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

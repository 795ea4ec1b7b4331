/*
 * Holds a reduced audio record of eight String values: id, title, artist, duration, album, data,
 * size and album id. The single constructor sets all eight, which are then read or replaced
 * through the getters and setters with no checks or conversion.
 */
package com.fennodex.avplayer.models;

public class ModelAudioTe {

    /**
     * Declared above the fields, which Java allows; the assignments still target the fields below.
     * ALBUM_ID is the eighth and last argument, directly after SIZE. There is no no-argument
     * constructor.
     */
    public ModelAudioTe(String _ID, String TITLE, String ARTIST, String DURATION, String ALBUM, String DATA, String SIZE, String ALBUM_ID) {
        this._ID = _ID;
        this.TITLE = TITLE;
        this.ARTIST = ARTIST;
        this.DURATION = DURATION;
        this.ALBUM = ALBUM;
        this.DATA = DATA;
        this.SIZE = SIZE;
        this.ALBUM_ID = ALBUM_ID;
    }

    String _ID;
    String TITLE;
    String ARTIST;
    String DURATION;
    String ALBUM;
    String DATA;
    String SIZE;
    /**
     * ALBUM_ID is the only field here besides the seven that also open ModelAudioRecentPs.
     */
    String ALBUM_ID;

    public String get_ID() {
        return _ID;
    }

    public void set_ID(String _ID) {
        this._ID = _ID;
    }

    public String getTITLE() {
        return TITLE;
    }

    public void setTITLE(String TITLE) {
        this.TITLE = TITLE;
    }

    public String getARTIST() {
        return ARTIST;
    }

    public void setARTIST(String ARTIST) {
        this.ARTIST = ARTIST;
    }

    public String getDURATION() {
        return DURATION;
    }

    public void setDURATION(String DURATION) {
        this.DURATION = DURATION;
    }

    public String getALBUM() {
        return ALBUM;
    }

    public void setALBUM(String ALBUM) {
        this.ALBUM = ALBUM;
    }

    public String getDATA() {
        return DATA;
    }

    public void setDATA(String DATA) {
        this.DATA = DATA;
    }

    public String getSIZE() {
        return SIZE;
    }

    public void setSIZE(String SIZE) {
        this.SIZE = SIZE;
    }

    public String getALBUM_ID() {
        return ALBUM_ID;
    }

    public void setALBUM_ID(String ALBUM_ID) {
        // Replaces the album id alone, without updating ALBUM to match.
        this.ALBUM_ID = ALBUM_ID;
    }
}

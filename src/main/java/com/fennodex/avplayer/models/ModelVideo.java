/*
 * Holds one video's attributes as 22 String values, including HEIGHT and WIDTH, all kept as
 * unparsed text. Instances come either from the full constructor, which sets every field, or from
 * the no-argument constructor, which leaves every field null until its setter is called. Getters
 * return exactly what was stored. There are no checks between related fields.
 */
package com.fennodex.avplayer.models;

public class ModelVideo {

    String _ID;
    String ARTIST;
    String TITLE;
    String DATA;
    String DISPLAY_NAME;
    String DURATION;
    String DESCRIPTION;
    String ALBUM;
    String CATEGORY;
    String BOOKMARK;
    String CONTENT_TYPE;
    String BUCKET_DISPLAY_NAME;
    String DATE_TAKEN;
    String DATE_ADDED;
    String DATE_MODIFIED;
    String DEFAULT_SORT_ORDER;
    /**
     * HEIGHT and WIDTH are text, so an aspect ratio needs both values parsed and divided as
     * floating point. For "1920" wide and "1080" high, 1920.0 / 1080 gives about 1.78, while
     * integer division gives 1.
     */
    String HEIGHT;
    String WIDTH;
    String MIME_TYPE;
    String DOCUMENT_ID;

    String SIZE;
    String RELATIVE_PATH;

    /**
     * Every field starts null, so values must be filled through the setters before any getter is
     * relied on.
     */
    public ModelVideo() {
    }

    /**
     * Here ARTIST comes before TITLE, the reverse of the audio models. HEIGHT precedes WIDTH, and
     * SIZE and RELATIVE_PATH are the last two. All arguments are Strings, so a swapped pair still
     * compiles and lands in the wrong fields.
     */
    public ModelVideo(String _ID, String ARTIST, String TITLE, String DATA, String DISPLAY_NAME, String DURATION, String DESCRIPTION, String ALBUM, String CATEGORY, String BOOKMARK, String CONTENT_TYPE, String BUCKET_DISPLAY_NAME, String DATE_TAKEN, String DATE_ADDED, String DATE_MODIFIED, String DEFAULT_SORT_ORDER, String HEIGHT, String WIDTH, String MIME_TYPE, String DOCUMENT_ID, String SIZE, String RELATIVE_PATH) {
        this._ID = _ID;
        this.ARTIST = ARTIST;
        this.TITLE = TITLE;
        this.DATA = DATA;
        this.DISPLAY_NAME = DISPLAY_NAME;
        this.DURATION = DURATION;
        this.DESCRIPTION = DESCRIPTION;
        this.ALBUM = ALBUM;
        this.CATEGORY = CATEGORY;
        this.BOOKMARK = BOOKMARK;
        this.CONTENT_TYPE = CONTENT_TYPE;
        this.BUCKET_DISPLAY_NAME = BUCKET_DISPLAY_NAME;
        this.DATE_TAKEN = DATE_TAKEN;
        this.DATE_ADDED = DATE_ADDED;
        this.DATE_MODIFIED = DATE_MODIFIED;
        this.DEFAULT_SORT_ORDER = DEFAULT_SORT_ORDER;
        this.HEIGHT = HEIGHT;
        this.WIDTH = WIDTH;
        this.MIME_TYPE = MIME_TYPE;
        this.DOCUMENT_ID = DOCUMENT_ID;
        this.SIZE = SIZE;
        this.RELATIVE_PATH = RELATIVE_PATH;
    }

    /**
     * The accessors for RELATIVE_PATH and SIZE sit first in the class, ahead of _ID. Their
     * position has no effect on behaviour.
     */
    public String getRELATIVE_PATH() {
        return RELATIVE_PATH;
    }

    public void setRELATIVE_PATH(String RELATIVE_PATH) {
        this.RELATIVE_PATH = RELATIVE_PATH;
    }

    public String getSIZE() {
        return SIZE;
    }

    public void setSIZE(String SIZE) {
        this.SIZE = SIZE;
    }

    public String get_ID() {
        return _ID;
    }

    public void set_ID(String _ID) {
        this._ID = _ID;
    }

    public String getARTIST() {
        return ARTIST;
    }

    public void setARTIST(String ARTIST) {
        this.ARTIST = ARTIST;
    }

    public String getTITLE() {
        return TITLE;
    }

    public void setTITLE(String TITLE) {
        this.TITLE = TITLE;
    }

    public String getDATA() {
        return DATA;
    }

    public void setDATA(String DATA) {
        this.DATA = DATA;
    }

    public String getDISPLAY_NAME() {
        return DISPLAY_NAME;
    }

    public void setDISPLAY_NAME(String DISPLAY_NAME) {
        this.DISPLAY_NAME = DISPLAY_NAME;
    }

    public String getDURATION() {
        return DURATION;
    }

    public void setDURATION(String DURATION) {
        this.DURATION = DURATION;
    }

    public String getDESCRIPTION() {
        return DESCRIPTION;
    }

    public void setDESCRIPTION(String DESCRIPTION) {
        this.DESCRIPTION = DESCRIPTION;
    }

    public String getALBUM() {
        return ALBUM;
    }

    public void setALBUM(String ALBUM) {
        this.ALBUM = ALBUM;
    }

    public String getCATEGORY() {
        return CATEGORY;
    }

    public void setCATEGORY(String CATEGORY) {
        this.CATEGORY = CATEGORY;
    }

    public String getBOOKMARK() {
        return BOOKMARK;
    }

    public void setBOOKMARK(String BOOKMARK) {
        this.BOOKMARK = BOOKMARK;
    }

    public String getCONTENT_TYPE() {
        return CONTENT_TYPE;
    }

    public void setCONTENT_TYPE(String CONTENT_TYPE) {
        this.CONTENT_TYPE = CONTENT_TYPE;
    }

    public String getBUCKET_DISPLAY_NAME() {
        return BUCKET_DISPLAY_NAME;
    }

    public void setBUCKET_DISPLAY_NAME(String BUCKET_DISPLAY_NAME) {
        this.BUCKET_DISPLAY_NAME = BUCKET_DISPLAY_NAME;
    }

    public String getDATE_TAKEN() {
        return DATE_TAKEN;
    }

    public void setDATE_TAKEN(String DATE_TAKEN) {
        this.DATE_TAKEN = DATE_TAKEN;
    }

    public String getDATE_ADDED() {
        return DATE_ADDED;
    }

    public void setDATE_ADDED(String DATE_ADDED) {
        this.DATE_ADDED = DATE_ADDED;
    }

    public String getDATE_MODIFIED() {
        return DATE_MODIFIED;
    }

    public void setDATE_MODIFIED(String DATE_MODIFIED) {
        this.DATE_MODIFIED = DATE_MODIFIED;
    }

    public String getDEFAULT_SORT_ORDER() {
        return DEFAULT_SORT_ORDER;
    }

    public void setDEFAULT_SORT_ORDER(String DEFAULT_SORT_ORDER) {
        this.DEFAULT_SORT_ORDER = DEFAULT_SORT_ORDER;
    }

    public String getHEIGHT() {
        return HEIGHT;
    }

    public void setHEIGHT(String HEIGHT) {
        this.HEIGHT = HEIGHT;
    }

    public String getWIDTH() {
        return WIDTH;
    }

    /**
     * Changing WIDTH alone leaves HEIGHT as it was, so any ratio computed later uses the new width
     * with the old height.
     */
    public void setWIDTH(String WIDTH) {
        this.WIDTH = WIDTH;
    }

    public String getMIME_TYPE() {
        return MIME_TYPE;
    }

    public void setMIME_TYPE(String MIME_TYPE) {
        this.MIME_TYPE = MIME_TYPE;
    }

    public String getDOCUMENT_ID() {
        return DOCUMENT_ID;
    }

    /**
     * As with the other setters, it accepts null, and getDOCUMENT_ID then returns null.
     */
    public void setDOCUMENT_ID(String DOCUMENT_ID) {
        this.DOCUMENT_ID = DOCUMENT_ID;
    }
}

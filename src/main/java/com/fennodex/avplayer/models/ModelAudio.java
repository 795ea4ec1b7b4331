/*
 * Holds one audio item's attributes as 24 String values. The constructor fills them all at once,
 * and the getter and setter pairs then read or replace them one at a time. Nothing is parsed,
 * validated or derived: numbers, dates and paths stay as text, and any of them may be null. The
 * class keeps no other state and has no no-argument constructor. It does not override equals or
 * hashCode, so two instances holding identical values are still unequal, and list lookups by value
 * will not match them.
 */
package com.fennodex.avplayer.models;

public class ModelAudio {

    /**
     * The fields are package-private, so any class in com.fennodex.avplayer.models can read or change
     * them without going through the setters.
     */
    String _ID;
    String TITLE;

    String ARTIST;

    /**
     * DURATION is held as text, so a caller needing a number must parse it, and Long.parseLong
     * throws NumberFormatException on null or non-digit text. Comparing two durations as Strings
     * is lexicographic, so "9000" sorts after "10000".
     */
    String DURATION;
    String ALBUM;
    String DATA;
    /**
     * SIZE has the same text rule as DURATION. Summing sizes means parsing each one first, because
     * "+" on two Strings concatenates them: "10" + "20" gives "1020", not 30.
     */
    String SIZE;

    String BUCKET_ID;
    String BUCKET_DISPLAY_NAME;
    String ALBUM_ID;
    String ALBUM_NAME;

    String RELATIVE_PATH;

    String DISPLAY_NAME;
    String DESCRIPTION;
    String CATEGORY;
    String BOOKMARK;
    String CONTENT_TYPE;

    String DATE_TAKEN;
    String DATE_ADDED;
    String ALBUM_ART;
    String DATE_MODIFIED;
    String DEFAULT_SORT_ORDER;
    String MIME_TYPE;
    String DOCUMENT_ID;

    /**
     * Every argument is a String and they are matched by position, so passing two of them in
     * swapped order still compiles and silently stores each value in the other field. This order
     * also differs from the constructors of the other audio models in this package, so arguments
     * cannot be copied across by position.
     */
    public ModelAudio(String _ID, String TITLE, String ARTIST, String DURATION, String ALBUM, String DATA, String SIZE, String BUCKET_ID, String BUCKET_DISPLAY_NAME, String ALBUM_ID, String ALBUM_NAME, String RELATIVE_PATH, String DISPLAY_NAME, String DESCRIPTION, String CATEGORY, String BOOKMARK, String CONTENT_TYPE, String DATE_TAKEN, String DATE_ADDED, String ALBUM_ART, String DATE_MODIFIED, String DEFAULT_SORT_ORDER, String MIME_TYPE, String DOCUMENT_ID) {
        // Each argument is stored as given, without trimming or null checks, so a null or empty
        // argument stays null or empty in the field.
        this._ID = _ID;
        this.TITLE = TITLE;
        this.ARTIST = ARTIST;
        this.DURATION = DURATION;
        this.ALBUM = ALBUM;
        this.DATA = DATA;
        this.SIZE = SIZE;
        this.BUCKET_ID = BUCKET_ID;
        this.BUCKET_DISPLAY_NAME = BUCKET_DISPLAY_NAME;
        this.ALBUM_ID = ALBUM_ID;
        this.ALBUM_NAME = ALBUM_NAME;
        this.RELATIVE_PATH = RELATIVE_PATH;
        this.DISPLAY_NAME = DISPLAY_NAME;
        this.DESCRIPTION = DESCRIPTION;
        this.CATEGORY = CATEGORY;
        this.BOOKMARK = BOOKMARK;
        this.CONTENT_TYPE = CONTENT_TYPE;
        this.DATE_TAKEN = DATE_TAKEN;
        this.DATE_ADDED = DATE_ADDED;
        this.ALBUM_ART = ALBUM_ART;
        this.DATE_MODIFIED = DATE_MODIFIED;
        this.DEFAULT_SORT_ORDER = DEFAULT_SORT_ORDER;
        this.MIME_TYPE = MIME_TYPE;
        this.DOCUMENT_ID = DOCUMENT_ID;
    }

    /**
     * Returns the stored reference unchanged. If no setter has been called since construction, it
     * is exactly the constructor's _ID argument.
     */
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

    /**
     * Replaces only this one field. A new DURATION is not checked against DATA, SIZE or any other
     * value already held.
     */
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

    public String getBUCKET_ID() {
        return BUCKET_ID;
    }

    public void setBUCKET_ID(String BUCKET_ID) {
        this.BUCKET_ID = BUCKET_ID;
    }

    public String getBUCKET_DISPLAY_NAME() {
        return BUCKET_DISPLAY_NAME;
    }

    public void setBUCKET_DISPLAY_NAME(String BUCKET_DISPLAY_NAME) {
        this.BUCKET_DISPLAY_NAME = BUCKET_DISPLAY_NAME;
    }

    public String getALBUM_ID() {
        return ALBUM_ID;
    }

    public void setALBUM_ID(String ALBUM_ID) {
        this.ALBUM_ID = ALBUM_ID;
    }

    public String getALBUM_NAME() {
        return ALBUM_NAME;
    }

    public void setALBUM_NAME(String ALBUM_NAME) {
        this.ALBUM_NAME = ALBUM_NAME;
    }

    public String getRELATIVE_PATH() {
        return RELATIVE_PATH;
    }

    public void setRELATIVE_PATH(String RELATIVE_PATH) {
        this.RELATIVE_PATH = RELATIVE_PATH;
    }

    public String getDISPLAY_NAME() {
        return DISPLAY_NAME;
    }

    public void setDISPLAY_NAME(String DISPLAY_NAME) {
        this.DISPLAY_NAME = DISPLAY_NAME;
    }

    public String getDESCRIPTION() {
        return DESCRIPTION;
    }

    public void setDESCRIPTION(String DESCRIPTION) {
        this.DESCRIPTION = DESCRIPTION;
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

    public String getDATE_TAKEN() {
        return DATE_TAKEN;
    }

    public void setDATE_TAKEN(String DATE_TAKEN) {
        this.DATE_TAKEN = DATE_TAKEN;
    }

    public String getDATE_ADDED() {
        return DATE_ADDED;
    }

    /**
     * Date fields are text too, so ordering them with String comparison is only numerically
     * correct while both values have the same number of digits.
     */
    public void setDATE_ADDED(String DATE_ADDED) {
        this.DATE_ADDED = DATE_ADDED;
    }

    public String getALBUM_ART() {
        return ALBUM_ART;
    }

    public void setALBUM_ART(String ALBUM_ART) {
        this.ALBUM_ART = ALBUM_ART;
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
     * Like every setter in this class, it accepts null, and the matching getter later hands that
     * null back unchanged.
     */
    public void setDOCUMENT_ID(String DOCUMENT_ID) {
        this.DOCUMENT_ID = DOCUMENT_ID;
    }
}

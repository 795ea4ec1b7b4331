/*
 * Names and schema versions for the two recent-items databases; the video values configure the
 * EasyDB table that PlayActivity opens.
 */
package com.fennodex.avplayer;

public class Constants {
    /*Video DataBase*/
    public static final String DB_VIDEO_NAME = "RecentVideosDB";
    public static final int DB_VIDEO_VERSION = 4;
    public static final String TABLE_VIDEO_NAME = "RecentVideosTable";

    /*Audio DataBase*/
    public static final String DB_AUDIO_NAME = "RecentAudiosDB";
    public static final int DB_AUDIO_VERSION = 5;
    public static final String TABLE_AUDIO_NAME = "RecentAudiosTable";
}

/*
 * Holds six String values describing a video together with a progress value and a duration. The
 * constructor sets all six, and each getter and setter pair reads or replaces one field. Nothing
 * is parsed or validated.
 */
package com.fennodex.avplayer.models;

public class ModelVideoContinue {
     String videoId;
     String videoTitle;
     String videoPath;
     /**
      * Both videoProgress and videoDuration are text. For a fraction, parse both and divide as
      * floating point: "30" over "120" gives 0.25, whereas integer division gives 0, and a
      * duration of "0" divides by zero.
      */
     String videoProgress;
     String videoDuration;
     String relativePath;

    /**
     * relativePath is the sixth and last argument. There is no no-argument constructor.
     */
    public ModelVideoContinue(String videoId, String videoTitle, String videoPath, String videoProgress, String videoDuration, String relativePath) {
        this.videoId = videoId;
        this.videoTitle = videoTitle;
        this.videoPath = videoPath;
        this.videoProgress = videoProgress;
        this.videoDuration = videoDuration;
        this.relativePath = relativePath;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoProgress() {
        return videoProgress;
    }

    public void setVideoProgress(String videoProgress) {
        this.videoProgress = videoProgress;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    /**
     * Updating the duration does not adjust videoProgress.
     */
    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }
}

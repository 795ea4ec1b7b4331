/*
 * Holds seven String values for a video: id, title, path, progress, duration, a played count and a
 * relative path. The constructor sets all seven, and the getters and setters read or replace them
 * as stored text with no checks. The first five fields match ModelVideoContinue's in name and
 * order.
 */
package com.fennodex.avplayer.models;

public class ModelVideoMost {
     String videoId;
     String videoTitle;
     String videoPath;
     String videoProgress;
     String videoDuration;
     /**
      * playedCount is text, so sorting instances by it without parsing is lexicographic: "10"
      * sorts before "9". Integer.parseInt restores numeric order but throws on null.
      */
     String playedCount;
     String videoRelativePath;

    /**
     * playedCount is passed sixth and videoRelativePath last. That field's name differs from
     * ModelVideoContinue's relativePath, so copying between the two types must map it by hand.
     */
    public ModelVideoMost(String videoId, String videoTitle, String videoPath, String videoProgress, String videoDuration, String playedCount, String videoRelativePath) {
        this.videoId = videoId;
        this.videoTitle = videoTitle;
        this.videoPath = videoPath;
        this.videoProgress = videoProgress;
        this.videoDuration = videoDuration;
        this.playedCount = playedCount;
        this.videoRelativePath = videoRelativePath;
    }

    public String getVideoRelativePath() {
        return videoRelativePath;
    }

    public void setVideoRelativePath(String videoRelativePath) {
        this.videoRelativePath = videoRelativePath;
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

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getPlayedCount() {
        return playedCount;
    }

    /**
     * Replaces the count as given. Nothing here increments it, so a caller adding a play must
     * parse the old value, add one and store the result back as text.
     */
    public void setPlayedCount(String playedCount) {
        this.playedCount = playedCount;
    }
}

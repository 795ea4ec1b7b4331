// Stand-in for the MKPlayer library: the video player of the play screens, handing on to Android's VideoView.
package com.khizar1556.mkvideoplayer;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.io.File;

public class MKPlayer {

    public interface OnInfoListener {
        void onInfo(int what, int extra);
    }

    public interface OnErrorListener {
        void onError(int what, int extra);
    }

    public interface playerCallbacks {
        void onNextClick();

        void onPreviousClick();
    }

    private final Activity activity;
    private final VideoView videoView;

    /**
     * Puts a VideoView behind the activity's own layout, so the layout's buttons stay on top.
     */
    public MKPlayer(Activity activity) {
        this.activity = activity;
        videoView = new VideoView(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(videoView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public MKPlayer onComplete(Runnable callback) {
        videoView.setOnCompletionListener(mp -> callback.run());
        return this;
    }

    public MKPlayer onInfo(OnInfoListener listener) {
        videoView.setOnInfoListener((mp, what, extra) -> {
            listener.onInfo(what, extra);
            return false;
        });
        return this;
    }

    /**
     * The listener handles the error, so the VideoView shows no dialog of its own.
     */
    public MKPlayer onError(OnErrorListener listener) {
        videoView.setOnErrorListener((mp, what, extra) -> {
            listener.onError(what, extra);
            return true;
        });
        return this;
    }

    public void setPlayerCallbacks(playerCallbacks callbacks) {
        // The VideoView has no next or previous buttons, so these are never called.
    }

    /**
     * A path starting with "/" is a file; anything else is parsed as a URI (content://, http://).
     */
    public void play(String path) {
        videoView.setVideoURI(path.startsWith("/") ? Uri.fromFile(new File(path)) : Uri.parse(path));
        videoView.start();
    }

    public void setTitle(String title) {
        activity.setTitle(title);
    }

    public void seekTo(int ms, boolean showControls) {
        videoView.seekTo(ms);
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public int getDuration() {
        return videoView.getDuration();
    }

    public void onPause() {
        videoView.pause();
    }

    public void onResume() {
        videoView.start();
    }

    public void onDestroy() {
        videoView.stopPlayback();
        ((ViewGroup) videoView.getParent()).removeView(videoView);
    }

    /**
     * Always false: there is no full-screen mode to leave, so the activity handles back.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // The VideoView fills the content and lays itself out again.
    }
}

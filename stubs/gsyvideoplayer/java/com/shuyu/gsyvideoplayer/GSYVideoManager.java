package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Stand-in for the video player library's manager: remembers the one player that plays and the
 * full-screen copy, and follows the screen's pause, resume and release.
 */
public class GSYVideoManager {
    private static StandardGSYVideoPlayer current;
    private static StandardGSYVideoPlayer full;
    private static boolean pausedByScreen;

    /**
     * For the player: only one plays at a time, so a new one releases the last.
     */
    public static void setCurrent(StandardGSYVideoPlayer player) {
        if (current != null && current != player) {
            current.releasePlayback();
        }
        current = player;
    }

    /**
     * For the player's startWindowFullscreen.
     */
    public static void setFull(StandardGSYVideoPlayer player) {
        full = player;
    }

    public static void onPause() {
        pausedByScreen = current != null && current.pausePlayback();
    }

    /**
     * Resumes only what onPause paused. seek is not used: the paused player keeps its position.
     */
    public static void onResume(boolean seek) {
        if (pausedByScreen && current != null) {
            current.resumePlayback();
        }
        pausedByScreen = false;
    }

    public static void releaseAllVideos() {
        if (current != null) {
            current.releasePlayback();
        }
        current = null;
        full = null;
        pausedByScreen = false;
    }

    /**
     * True when a player was full screen and has left it. The copy knows its own parent, so the
     * context is not needed.
     */
    public static boolean backFromWindowFull(Context context) {
        if (full == null) {
            return false;
        }
        StandardGSYVideoPlayer player = full;
        full = null;
        player.quitFullscreen();
        return true;
    }
}

package com.shuyu.gsyvideoplayer.player;

/**
 * Stand-in for the video player library's decoder choice. The stand-in player always decodes
 * with android.media.MediaPlayer, so the choice is only kept.
 */
public class PlayerFactory {
    private static Class<?> playManager;

    public static void setPlayManager(Class<?> manager) {
        playManager = manager;
    }
}

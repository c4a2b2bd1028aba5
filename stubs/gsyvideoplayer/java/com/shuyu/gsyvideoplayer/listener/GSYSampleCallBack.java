package com.shuyu.gsyvideoplayer.listener;

/**
 * Stand-in for the video player library's callback, with empty bodies. The stand-in player
 * passes its title and itself as objects.
 */
public class GSYSampleCallBack {
    public void onPrepared(String url, Object... objects) {
    }

    public void onEnterFullscreen(String url, Object... objects) {
    }

    public void onQuitFullscreen(String url, Object... objects) {
    }
}

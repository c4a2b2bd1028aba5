package com.shuyu.gsyvideoplayer.player;

/**
 * Stand-in for the video player library's ijk decoder, named only as a choice for PlayerFactory.
 */
public class IjkPlayerManager {
}

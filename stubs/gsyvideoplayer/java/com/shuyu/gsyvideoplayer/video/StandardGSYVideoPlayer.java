/*
 * A plain FrameLayout player: a SurfaceView, a box for the thumb, and text buttons for back,
 * title, play and full screen. Tapping play creates an android.media.MediaPlayer that prepares
 * asynchronously and starts itself, and GSYVideoManager keeps that one current player to pause,
 * resume or release it. Full screen adds a new instance over the activity's content and moves the
 * MediaPlayer to it until quitFullscreen hands it back.
 */
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;

import java.util.Objects;

/**
 * Stand-in for the video player library's list player: a thumb, a title and the words 返回,
 * 播放 and 全屏 over a SurfaceView. Nothing plays until 播放 is tapped; then
 * android.media.MediaPlayer plays the url.
 */
public class StandardGSYVideoPlayer extends FrameLayout {
    private static final int WRAP = LayoutParams.WRAP_CONTENT;
    private final SurfaceView surface;
    private final FrameLayout thumbBox;
    private final TextView backView;
    private final TextView titleView;
    private final TextView startView;
    private final TextView fullView;
    private View thumb;
    private String url;
    private String title;
    private GSYSampleCallBack callBack;
    private MediaPlayer media;
    private boolean ready;
    // On a full-screen copy: the player it was opened from.
    private StandardGSYVideoPlayer from;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        // A FrameLayout's children fill it unless given other parameters.
        addView(surface = new SurfaceView(context));
        addView(thumbBox = new FrameLayout(context));
        LinearLayout bar = new LinearLayout(context);
        bar.addView(backView = word("返回"));
        bar.addView(titleView = word(""), new LinearLayout.LayoutParams(0, WRAP, 1));
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, WRAP, Gravity.TOP));
        addView(startView = word("▶ 播放"), new LayoutParams(WRAP, WRAP, Gravity.CENTER));
        addView(fullView = word("全屏"), new LayoutParams(WRAP, WRAP, Gravity.BOTTOM | Gravity.END));
        startView.setOnClickListener(v -> toggle());
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (media != null) {
                    media.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (media != null) {
                    media.setDisplay(null);
                }
            }
        });
    }

    private TextView word(String text) {
        TextView view = new TextView(getContext());
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0x80000000);
        view.setText(text);
        return view;
    }

    public void setThumbImageView(View view) {
        thumbBox.removeAllViews();
        thumbBox.addView(thumb = view);
    }

    public View getThumbImageView() {
        return thumb;
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    public View getBackButton() {
        return backView;
    }

    public View getFullscreenButton() {
        return fullView;
    }

    /**
     * For GSYVideoOptionBuilder.build. A rebound row with another url drops what it was playing.
     */
    public void setUp(String url, String title, GSYSampleCallBack callBack) {
        if (!Objects.equals(url, this.url)) {
            releasePlayback();
        }
        this.url = url;
        this.title = title;
        this.callBack = callBack;
        titleView.setText(title);
    }

    /**
     * Adds a copy of this player over the activity's content; a video this player holds moves to
     * the copy. The bar flags are not used: the copy covers the whole content view.
     */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        StandardGSYVideoPlayer full = new StandardGSYVideoPlayer(context);
        full.setUp(url, title, callBack);
        full.from = this;
        full.setClickable(true);
        View.OnClickListener back = v -> GSYVideoManager.backFromWindowFull(v.getContext());
        full.backView.setOnClickListener(back);
        full.fullView.setOnClickListener(back);
        full.fullView.setText("退出全屏");
        ((ViewGroup) ((Activity) context).findViewById(android.R.id.content)).addView(full, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        handTo(full);
        GSYVideoManager.setFull(full);
        if (callBack != null) {
            callBack.onEnterFullscreen(url, title, full);
        }
        return full;
    }

    /**
     * For GSYVideoManager: removes this full-screen copy and hands its video back.
     */
    public void quitFullscreen() {
        handTo(from);
        ((ViewGroup) getParent()).removeView(this);
        if (callBack != null) {
            callBack.onQuitFullscreen(url, title, this);
        }
    }

    /**
     * For GSYVideoManager (so are the next two): true when this pauses a playing video.
     */
    public boolean pausePlayback() {
        if (ready && media.isPlaying()) {
            media.pause();
            show();
            return true;
        }
        return false;
    }

    public void resumePlayback() {
        if (ready) {
            media.start();
            show();
        }
    }

    public void releasePlayback() {
        if (media != null) {
            media.release();
            media = null;
        }
        ready = false;
        show();
    }

    private void toggle() {
        if (media == null) {
            MediaPlayer mp = new MediaPlayer();
            attach(mp, false);
            try {
                mp.setDataSource(getContext(), Uri.parse(url));
                mp.prepareAsync();
            } catch (Exception e) { // IOException, or a url the player can't take
                e.printStackTrace();
                releasePlayback();
            }
        } else if (!pausePlayback()) {
            resumePlayback();
        }
    }

    private void handTo(StandardGSYVideoPlayer other) {
        if (media != null) {
            MediaPlayer mp = media;
            media = null;
            other.attach(mp, ready);
        }
    }

    /**
     * Makes this player the owner of mp and the one GSYVideoManager holds.
     */
    private void attach(MediaPlayer mp, boolean ready) {
        media = mp;
        this.ready = ready;
        mp.setOnPreparedListener(p -> {
            this.ready = true;
            p.start();
            show();
            if (callBack != null) {
                callBack.onPrepared(url, title, this);
            }
        });
        mp.setOnCompletionListener(p -> releasePlayback());
        mp.setOnErrorListener((p, what, extra) -> {
            releasePlayback();
            return true;
        });
        Surface s = surface.getHolder().getSurface();
        mp.setDisplay(s != null && s.isValid() ? surface.getHolder() : null);
        GSYVideoManager.setCurrent(this);
        show();
    }

    private void show() {
        thumbBox.setVisibility(ready ? GONE : VISIBLE);
        startView.setText(media == null ? "▶ 播放" : !ready ? "加载中" : media.isPlaying() ? "暂停" : "▶ 播放");
    }
}

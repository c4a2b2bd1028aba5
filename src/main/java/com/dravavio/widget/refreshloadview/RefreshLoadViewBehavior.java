package com.dravavio.widget.refreshloadview;

/**
 * Decides, from the vertical finger positions RefreshLoadView feeds in, when a drag is taken over
 * and when its release starts a refresh or a load-more. Free of views so it can be driven directly.
 * While a refresh or a load runs, no drag is taken over, so neither starts twice before its
 * complete call.
 */
public class RefreshLoadViewBehavior {

    public interface OnRefreshLoadListener {
        void onRefresh();

        void onLoadmore();
    }

    private final float touchSlop;
    private final float threshold;
    private OnRefreshLoadListener listener;
    private boolean loadmoreEnabled = true;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    /**
     * 1 while pulling down, -1 while pulling up, 0 when no drag is taken over.
     */
    private int direction;

    /**
     * touchSlop: the move in px before a drag counts; threshold: the drag in px that a release
     * must reach to start a refresh or a load.
     */
    public RefreshLoadViewBehavior(float touchSlop, float threshold) {
        this.touchSlop = touchSlop;
        this.threshold = threshold;
    }

    public void setOnRefreshLoadListener(OnRefreshLoadListener listener) {
        this.listener = listener;
    }

    public void setLoadmoreEnabled(boolean loadmoreEnabled) {
        this.loadmoreEnabled = loadmoreEnabled;
    }

    public void completeRefresh() {
        refreshing = false;
    }

    public void completeLoadmore() {
        loading = false;
    }

    public void onDown(float y) {
        downY = y;
        direction = 0;
    }

    /**
     * Returns whether the drag is (now) taken over: a pull down past the slop while the child
     * cannot scroll up, or a pull up while it cannot scroll down and load-more is enabled. Once
     * taken over, the direction holds until the finger lifts.
     */
    public boolean onMove(float y, boolean childCanScrollUp, boolean childCanScrollDown) {
        if (direction == 0 && !refreshing && !loading) {
            float dy = y - downY;
            if (dy > touchSlop && !childCanScrollUp) {
                direction = 1;
            } else if (dy < -touchSlop && !childCanScrollDown && loadmoreEnabled) {
                direction = -1;
            }
        }
        return direction != 0;
    }

    /**
     * The child's visual offset in px for the finger at y: half the drag, never past its start.
     */
    public float getOffset(float y) {
        float dy = y - downY;
        return (direction > 0 ? Math.max(0, dy) : direction < 0 ? Math.min(0, dy) : 0) / 2;
    }

    /**
     * Ends the drag. A taken-over drag of at least threshold calls onRefresh or onLoadmore; the
     * running flag is set first, so a listener may complete synchronously.
     */
    public void onUp(float y) {
        float dy = y - downY;
        int ended = direction;
        direction = 0;
        if (ended > 0 && dy >= threshold) {
            refreshing = true;
            if (listener != null) {
                listener.onRefresh();
            }
        } else if (ended < 0 && -dy >= threshold) {
            loading = true;
            if (listener != null) {
                listener.onLoadmore();
            }
        }
    }

    public void onCancel() {
        direction = 0;
    }
}

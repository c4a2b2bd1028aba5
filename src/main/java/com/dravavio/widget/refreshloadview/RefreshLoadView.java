package com.dravavio.widget.refreshloadview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh and pull-to-load-more around exactly one scrolling child (e.g. a RecyclerView).
 * A pull of 64dp past the child's top or bottom edge triggers the listener; the child follows
 * the finger at half speed and springs back on release. RefreshLoadViewBehavior makes the calls.
 */
public class RefreshLoadView extends FrameLayout {

    private final RefreshLoadViewBehavior behavior;

    public RefreshLoadView(Context context) {
        this(context, null);
    }

    public RefreshLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        behavior = new RefreshLoadViewBehavior(ViewConfiguration.get(context).getScaledTouchSlop(),
                64 * getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshLoadListener(RefreshLoadViewBehavior.OnRefreshLoadListener listener) {
        behavior.setOnRefreshLoadListener(listener);
    }

    public void setLoadmoreEnabled(boolean enabled) {
        behavior.setLoadmoreEnabled(enabled);
    }

    public void completeRefresh() {
        behavior.completeRefresh();
    }

    public void completeLoadmore() {
        behavior.completeLoadmore();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                behavior.onDown(ev.getY());
                return false;
            case MotionEvent.ACTION_MOVE:
                return takeOver(ev);
            default:
                return false;
        }
    }

    /**
     * Also reached when no child consumed the down, so the drag is followed here from the start.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View child = getChildAt(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                behavior.onDown(ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (takeOver(ev)) {
                    child.setTranslationY(behavior.getOffset(ev.getY()));
                }
                break;
            case MotionEvent.ACTION_UP:
                release(child);
                behavior.onUp(ev.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
                release(child);
                behavior.onCancel();
                break;
        }
        return true;
    }

    private boolean takeOver(MotionEvent ev) {
        View child = getChildAt(0);
        return child != null && behavior.onMove(ev.getY(), child.canScrollVertically(-1), child.canScrollVertically(1));
    }

    private void release(View child) {
        if (child != null) {
            child.animate().translationY(0).setDuration(200).start();
        }
    }
}

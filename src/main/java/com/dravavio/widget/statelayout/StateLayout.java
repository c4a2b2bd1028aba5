package com.dravavio.widget.statelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stacks state views (content, error, ...) as direct children told apart by their tags; one is
 * shown at a time.
 */
public class StateLayout extends FrameLayout {

    public StateLayout(Context context) {
        this(context, null);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the direct children whose tag equals the given one and sets every other child GONE.
     */
    public void showView(String tag) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(tag.equals(child.getTag()) ? VISIBLE : GONE);
        }
    }
}

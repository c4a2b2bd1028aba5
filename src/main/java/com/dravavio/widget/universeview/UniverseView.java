/*
 * Builds a centred vertical column in code: a fixed message TextView, then an AppCompatButton
 * below it. The button is kept in a field typed as TextView, which AppCompatButton extends, and
 * getPositiveView hands it out so the caller can attach a click listener.
 */
package com.dravavio.widget.universeview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Error view: a centred failure message above a retry button. The caller hooks the button up
 * through getPositiveView.
 */
public class UniverseView extends LinearLayout {

    private final TextView positiveView;

    public UniverseView(Context context) {
        this(context, null);
    }

    public UniverseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        TextView messageView = new TextView(context);
        messageView.setText("加载失败");
        messageView.setTextColor(Color.parseColor("#666666"));
        messageView.setTextSize(15);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Stored as a TextView, so callers see only TextView methods unless they cast.
        positiveView = new AppCompatButton(context);
        positiveView.setText("重试");
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A 16dp gap between message and button, scaled by display density.
        params.topMargin = (int) (16 * getResources().getDisplayMetrics().density);
        addView(positiveView, params);
    }

    public TextView getPositiveView() {
        return positiveView;
    }
}

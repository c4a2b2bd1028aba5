/*
 * Builds a horizontal row in code: a title TextView that takes all width left over, then a content
 * TextView at the right end. The title is read once from XML attributes, and only the content text
 * can change afterwards, through setContent.
 */
package com.dravavio.widget.settingview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravavio.widget.R;

/**
 * Clickable settings row: the title from android:title on the left, a content text on the right.
 */
public class SettingView extends LinearLayout {

    private final TextView contentView;

    public SettingView(Context context) {
        this(context, null);
    }

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        // 16dp in pixels, truncated to int; at density 2 this is 32.
        int dp16 = (int) (16 * getResources().getDisplayMetrics().density);
        // Keeps a minHeight given in XML; otherwise a row of 52dp.
        if (getMinimumHeight() == 0) {
            // At density 2 this gives 32 * 13 / 4 = 104 px.
            setMinimumHeight(dp16 * 13 / 4);
        }

        TextView titleView = new TextView(context);
        // The array must be read before recycle returns it to the system.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SettingView);
        titleView.setText(array.getText(R.styleable.SettingView_android_title));
        array.recycle();
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(15);
        // Zero width with weight 1 gives the title the space the content view leaves, pushing the
        // content to the right edge.
        LayoutParams titleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        titleParams.leftMargin = dp16;
        addView(titleView, titleParams);

        contentView = new TextView(context);
        contentView.setTextColor(Color.parseColor("#999999"));
        contentView.setTextSize(14);
        LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentParams.rightMargin = dp16;
        addView(contentView, contentParams);
    }

    public void setContent(CharSequence content) {
        // The title cannot be changed after construction; only this text can.
        contentView.setText(content);
    }
}

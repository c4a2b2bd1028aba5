/*
 * Builds a title bar from an inflated layout holding a navigation icon, a title, a subtitle and a
 * container of action views, and configures it from XML attributes when constructed. The
 * constructors chain into initAttributeSet, which inflates the layout, captures its child views
 * and then applies each attribute through the same public setters callers use later. Passing a
 * null title, subtitle or drawable hides the matching view as GONE, and a non-null one shows it
 * again through the visibility helpers at the bottom. Action views are added, found, hidden, shown
 * and removed by their tag.
 */
package com.dravavio.widget.titlebar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.dravavio.widget.R;

public class TitleBar extends FrameLayout {

    private ImageView navigationView;
    private TextView subTitleView;
    private TextView titleView;
    private ViewGroup actionLayout;
    /**
     * Style resource applied to text actions added later by addActionText; null when the XML
     * attribute is absent, in which case text actions keep the TextView defaults.
     */
    Integer actionTextAppearance;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after super so getContext() is usable; every child view field stays null until this
        // returns.
        initAttributeSet(attrs);
    }

    private void initAttributeSet(AttributeSet attrs) {
        // Reads only the TitleBar styleable from the XML attributes; the array is recycled once
        // every value below has been read.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.TitleBar);
        // Inflation must come first, because each setter below writes to the child views this call
        // looks up.
        initChildView(R.layout.layout_title_bar);
        // A missing icon attribute yields resource id 0, which setNavigationIcon treats as no
        // drawable, so the navigation view starts out GONE.
        setNavigationIcon(array.getResourceId(R.styleable.TitleBar_navigationIcon, 0));
        //title
        setTitle(array.getText(R.styleable.TitleBar_titleText));
        // Appearance is applied before size and color, so explicit size and color attributes
        // override whatever the appearance sets; the subtitle block follows the same order.
        if (array.hasValue(R.styleable.TitleBar_titleTextAppearance)) {
            setTitleTextAppearance(array.getResourceId(R.styleable.TitleBar_titleTextAppearance, 0));
        }
        if (array.hasValue(R.styleable.TitleBar_titleTextSize)) {
            // getDimension returns pixels, which matches the pixel unit setTitleTextSize uses,
            // e.g. 18sp at a scaled density of 3 arrives as 54.
            setTitleTextSize(array.getDimension(R.styleable.TitleBar_titleTextSize, 0));
        }
        if (array.hasValue(R.styleable.TitleBar_titleTextColor)) {
            setTitleTextColor(array.getColorStateList(R.styleable.TitleBar_titleTextColor));
        }

        //sub title
        setSubTitle(array.getText(R.styleable.TitleBar_subTitleText));
        if (array.hasValue(R.styleable.TitleBar_subTitleTextAppearance)) {
            setSubTitleTextAppearance(array.getResourceId(R.styleable.TitleBar_subTitleTextAppearance, 0));
        }
        if (array.hasValue(R.styleable.TitleBar_subTitleTextSize)) {
            setSubTitleTextSize(array.getDimension(R.styleable.TitleBar_subTitleTextSize, 0));
        }
        if (array.hasValue(R.styleable.TitleBar_subTitleTextColor)) {
            setSubTitleTextColor(array.getColorStateList(R.styleable.TitleBar_subTitleTextColor));
        }

        //action menu
        if (array.hasValue(R.styleable.TitleBar_actionTextAppearance)) {
            // Only stored here because no text action exists yet; addActionText applies it to each
            // one created later.
            actionTextAppearance = array.getResourceId(R.styleable.TitleBar_actionTextAppearance, 0);
        }
        array.recycle();
    }

    private void initChildView(int layoutId) {
        // Inflated with a null parent and then added with explicit MATCH_PARENT params, so the
        // layout root fills the bar whatever params its XML declares.
        addView(LayoutInflater.from(getContext()).inflate(layoutId, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // An id absent from the layout leaves its field null; the text and drawable helpers return
        // early on a null view.
        navigationView = findViewById(R.id.navigationView);
        titleView = findViewById(R.id.titleView);
        subTitleView = findViewById(R.id.subTitleView);
        actionLayout = findViewById(R.id.actionLayout);
    }

    /**
     * The new TextView wraps its width and fills the container's height; its tag is the key that
     * getActionView and the remove, hide and show methods use. Nothing is added when the layout
     * has no action container.
     */
    public void addActionText(CharSequence title, String tag) {
        if (actionLayout != null) {
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setTag(tag);
            textView.setText(title);
            if (actionTextAppearance != null) {
                TextViewCompat.setTextAppearance(textView, actionTextAppearance);
            }
            actionLayout.addView(textView);
        }
    }
    public void addActionIcon(@DrawableRes int iconResId, String tag) {
        if (actionLayout != null) {
            ImageView imageView = new ImageView(getContext());
            // LayoutParams here resolves to FrameLayout.LayoutParams, wrapping both dimensions.
            imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            imageView.setTag(tag);
            imageView.setImageResource(iconResId);
            actionLayout.addView(imageView);
        }
    }

    /**
     * Only the first child whose tag equals the given one is removed; an unknown or null tag does
     * nothing.
     */
    public void removeActionView(String tag) {
        View child = getActionView(tag);
        if (child != null) {
            actionLayout.removeView(child);
        }
    }

    /**
     * GONE also frees the action's space in the container; showActionView reverses it.
     */
    public void hideActionView(String tag) {
        View child = getActionView(tag);
        if (child != null) {
            child.setVisibility(GONE);
        }
    }

    public void showActionView(String tag) {
        View child = getActionView(tag);
        if (child != null) {
            child.setVisibility(VISIBLE);
        }
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ImageView getNavigationView() {
        return navigationView;
    }

    /**
     * Linear scan of the action container using equals, so a String tag matches by value; with
     * duplicate tags the one added first is returned. A null tag returns null without scanning.
     */
    public View getActionView(Object tag) {
        if (tag == null) {
            return null;
        }
        for (int i = 0 ; i < actionLayout.getChildCount() ; i++) {
            View child = actionLayout.getChildAt(i);
            if (tag.equals(child.getTag())) {
                return child;
            }
        }
        return null;
    }

    /**
     * Resource id 0 means no icon and hides the navigation view; a non-zero id is resolved through
     * ContextCompat and makes the view visible.
     */
    public void setNavigationIcon(@DrawableRes int resId) {
        Drawable drawable = null;
        if (resId != 0) {
            drawable = ContextCompat.getDrawable(getContext(), resId);
        }
        setDrawableToView(navigationView, drawable, GONE);
    }

    public void setNavigationDrawable(Drawable drawable) {
        setDrawableToView(navigationView, drawable, GONE);
    }

    /**
     * A null title hides the title view as GONE; any non-null text, even an empty one, is set and
     * makes the view visible again.
     */
    public void setTitle(CharSequence title) {
        setTextToView(titleView, title, GONE);
    }

    public void setTitleTextColor(@ColorInt int textColor) {
        setTitleTextColor(ColorStateList.valueOf(textColor));
    }

    public void setTitleTextColor(ColorStateList colors) {
        titleView.setTextColor(colors);
    }

    public void setTitleTextAppearance(@StyleRes int appearance) {
        TextViewCompat.setTextAppearance(titleView, appearance);
    }

    /**
     * The size is taken in raw pixels, not sp, so a value from code has to be in pixels, e.g. via
     * dp2px.
     */
    public void setTitleTextSize(float size) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setSubTitle(CharSequence subTitle) {
        setTextToView(subTitleView, subTitle, GONE);
    }

    public void setSubTitleTextColor(@ColorInt int textColor) {
        setSubTitleTextColor(ColorStateList.valueOf(textColor));
    }

    public void setSubTitleTextColor(ColorStateList colors) {
        subTitleView.setTextColor(colors);
    }

    public void setSubTitleTextAppearance(@StyleRes int appearance) {
        TextViewCompat.setTextAppearance(subTitleView, appearance);
    }

    public void setSubTitleTextSize(float size) {
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Uses the system display density rather than this view's context, and adds 0.5 so positive
     * values round to nearest: 10dp at density 2.75 is 27.5 + 0.5, truncated to 28.
     */
    int dp2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Inverse of dp2px with the same rounding: 28px at density 2.75 is about 10.18, plus 0.5,
     * truncated to 10.
     */
    int px2dp(float pxValue) {
        return (int) (pxValue / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Shared by the title and subtitle setters: null text hides the view with the given
     * visibility, otherwise the text is set and the view shown.
     */
    protected void setTextToView(TextView textView, CharSequence text, int visibility) {
        if (textView == null) {
            return;
        }
        if (text == null) {
            invisibleViewWithAllParent(textView, visibility);
        } else {
            textView.setText(text);
            visibleViewWithAllParent(textView);
        }
    }

    protected void setDrawableToView(ImageView imageView, Drawable drawable, int visibility) {
        if (imageView == null) {
            return;
        }
        if (drawable == null) {
            invisibleViewWithAllParent(imageView, visibility);
        } else {
            imageView.setImageDrawable(drawable);
            visibleViewWithAllParent(imageView);
        }
    }

    /**
     * For a plain view only that view's visibility changes. For a group, the loop stops at the
     * first VISIBLE child; if it reaches the last index with none visible, the group takes the
     * given visibility and the same check runs on its parent. A group with no children is left
     * unchanged, and a null view ends the recursion.
     */
    protected void invisibleViewWithAllParent(View view, int visibility) {
        if (view == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int i;
            for (i = 0; i < viewGroup.getChildCount(); i++) {
                if (viewGroup.getChildAt(i).getVisibility() == VISIBLE) {
                    break;
                }
                // Reached only when every child up to and including index i is not VISIBLE, since
                // any VISIBLE one breaks out first.
                if (i == viewGroup.getChildCount() - 1) {
                    viewGroup.setVisibility(visibility);
                    invisibleViewWithAllParent((ViewGroup) viewGroup.getParent(), visibility);
                }
            }
        } else {
            view.setVisibility(visibility);
        }
    }

    /**
     * A group climbs its parents, making each VISIBLE until it meets one already VISIBLE or a view
     * with no parent; a plain view with a parent is simply made VISIBLE. A view with no parent is
     * left unchanged.
     */
    protected void visibleViewWithAllParent(View view) {
        if (view.getParent() == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            // Stopping at the first visible group ends the climb; ancestors above it are not
            // touched.
            if (viewGroup.getVisibility() == VISIBLE) {
                return;
            }
            viewGroup.setVisibility(VISIBLE);
            visibleViewWithAllParent((ViewGroup) viewGroup.getParent());
        } else {
            view.setVisibility(VISIBLE);
        }
    }
}

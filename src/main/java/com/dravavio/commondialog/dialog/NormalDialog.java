/*
 * Collects dialog settings through chained setters that only store fields, then lets
 * BaseDialog.show inflate the layout chosen by getLayoutId on the first show and call onBindView
 * on every show. onBindView copies the stored title, content and button texts into the views and
 * rewires both buttons through bindButton, so a setter called between two shows appears on the
 * next show.
 */
package com.dravavio.commondialog.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.dravavio.commondialog.dialog.base.BaseDialog;
import com.dravavio.widget.R;

/**
 * Title, content and two buttons. The default layout stacks the positive button above the
 * negative one; setXQLayoutStyle puts them side by side. A button without a listener just
 * dismisses.
 */
public class NormalDialog extends BaseDialog {

    private int layoutId = R.layout.dialog_normal;
    private CharSequence title;
    private CharSequence content;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private OnDialogClickListener positiveListener;
    private OnDialogClickListener negativeListener;

    public NormalDialog(Context context) {
        super(context);
    }

    /**
     * Stored in BaseDialog's field and applied to the window on each show, not at once.
     */
    public NormalDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public NormalDialog setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public NormalDialog setContent(CharSequence content) {
        this.content = content;
        return this;
    }

    public NormalDialog setPositiveText(CharSequence positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public NormalDialog setPositiveListener(OnDialogClickListener positiveListener) {
        this.positiveListener = positiveListener;
        return this;
    }

    public NormalDialog setNegativeText(CharSequence negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public NormalDialog setNegativeListener(OnDialogClickListener negativeListener) {
        this.negativeListener = negativeListener;
        return this;
    }

    /**
     * Switches to dialog_normal_xq; takes effect if called before the first show.
     */
    public NormalDialog setXQLayoutStyle() {
        layoutId = R.layout.dialog_normal_xq;
        return this;
    }

    @Override
    protected int getLayoutId() {
        return layoutId;
    }

    @Override
    protected void onBindView(Dialog dialog) {
        // Both layouts need TextViews with the ids titleView, contentView, positiveView and
        // negativeView; a missing id makes findViewById return null and these calls throw.
        TextView titleView = dialog.findViewById(R.id.titleView);
        titleView.setText(title);
        // Only null hides the title; an empty string leaves an empty but visible line.
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        TextView contentView = dialog.findViewById(R.id.contentView);
        contentView.setText(content);
        // Makes ClickableSpans in the content (agreement links) respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        bindButton(dialog.findViewById(R.id.positiveView), positiveText, positiveListener);
        bindButton(dialog.findViewById(R.id.negativeView), negativeText, negativeListener);
    }

    /**
     * Null text keeps the layout's default label.
     */
    private void bindButton(TextView button, CharSequence text, OnDialogClickListener listener) {
        if (text != null) {
            button.setText(text);
        }
        // A set listener receives this NormalDialog, and the dialog stays open unless the listener
        // calls dismiss; the click listener is replaced on every show.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this);
            } else {
                dismiss();
            }
        });
    }
}

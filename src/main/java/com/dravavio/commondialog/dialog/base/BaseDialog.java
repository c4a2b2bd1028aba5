package com.dravavio.commondialog.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatDialog;

/**
 * Chainable dialog. Subclasses keep their settings in fields and apply them to an AppCompatDialog
 * when shown, so setters may run in any order before show. It wraps the dialog rather than
 * extending it: its setters (setCancelable, setTitle) return the subclass, which Dialog's void
 * methods of the same names would forbid.
 */
public abstract class BaseDialog {

    public interface OnDialogClickListener {
        void onClick(BaseDialog dialog);
    }

    protected final Context context;
    protected boolean cancelable = true;
    private AppCompatDialog dialog;

    public BaseDialog(Context context) {
        this.context = context;
    }

    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * Writes the stored settings into the views of the dialog's content, on every show.
     */
    protected abstract void onBindView(Dialog dialog);

    /**
     * The first show creates the dialog from getLayoutId, so the layout is chosen by then.
     */
    public void show() {
        if (dialog == null) {
            dialog = new AppCompatDialog(context);
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(getLayoutId());
        }
        dialog.setCancelable(cancelable);
        onBindView(dialog);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}

package com.renberia.app.base;

import android.os.Bundle;

/**
 * Told by a child fragment's finish() which fragment wants to close.
 */
public interface OnChildFragmentFinishListener {
    void onChildFragmentFinish(String tag, String className, Bundle arguments);
}

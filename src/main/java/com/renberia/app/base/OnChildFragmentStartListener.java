package com.renberia.app.base;

import android.os.Bundle;

/**
 * Asked by a child fragment's startFragment() to show the named fragment.
 */
public interface OnChildFragmentStartListener {
    void onChildFragmentStart(String className, String tag, Bundle bundle);
}

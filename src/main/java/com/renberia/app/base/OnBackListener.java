package com.renberia.app.base;

/**
 * Offered the back press before the default handling; true consumes it.
 */
public interface OnBackListener {
    boolean onBack();
}

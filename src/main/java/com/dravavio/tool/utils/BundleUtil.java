/*
 * newBuilder wraps a fresh Bundle and each putString writes into it; build returns that same
 * Bundle, not a copy, so later puts still show.
 */
package com.dravavio.tool.utils;

import android.os.Bundle;

/** Builds a Bundle by chained calls. */
public final class BundleUtil {

    private BundleUtil() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final Bundle bundle = new Bundle();

        public Builder putString(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public Bundle build() {
            return bundle;
        }
    }
}

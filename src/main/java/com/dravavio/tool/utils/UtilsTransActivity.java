/*
 * start stores the delegate under a fresh random id and launches this activity with that id in the
 * intent. onCreate looks the delegate up, and the later callbacks forward to it. The map entry is
 * removed only when the activity is destroyed while finishing, so an instance recreated from the
 * same intent finds its delegate again.
 */
package com.dravavio.tool.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * See-through activity that hands its creation, results and destruction to a delegate. The
 * delegate stays in a static map under the id carried in the intent until the activity finishes.
 */
public class UtilsTransActivity extends Activity {

    private static final String EXTRA_ID = "UtilsTransActivity.id";
    private static final Map<String, TransActivityDelegate> DELEGATES = new HashMap<>();

    private String id;
    private TransActivityDelegate delegate;

    public static void start(TransActivityDelegate delegate) {
        // A random id per start keeps overlapping starts apart in the map.
        String id = UUID.randomUUID().toString();
        DELEGATES.put(id, delegate);
        ActivityUtils.startActivity(new Intent(Utils.getApp(), UtilsTransActivity.class).putExtra(EXTRA_ID, id));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getStringExtra(EXTRA_ID);
        delegate = DELEGATES.get(id);
        // No delegate for the id, such as after the process restarted with an empty static map,
        // closes the activity at once.
        if (delegate == null) {
            finish();
            return;
        }
        delegate.onCreated(this, savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (delegate != null) {
            delegate.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (delegate != null) {
            delegate.onDestroy(this);
            // A destroy that is not a finish keeps the entry for the recreated instance.
            if (isFinishing()) {
                DELEGATES.remove(id);
            }
        }
    }

    /**
     * Every hook is a no-op by default; subclasses override only what they need.
     */
    public abstract static class TransActivityDelegate {

        public void onCreated(UtilsTransActivity activity, Bundle savedInstanceState) {
        }

        public void onActivityResult(UtilsTransActivity activity, int requestCode, int resultCode, Intent data) {
        }

        public void onDestroy(UtilsTransActivity activity) {
        }
    }
}

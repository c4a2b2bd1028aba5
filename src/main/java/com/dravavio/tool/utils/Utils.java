/*
 * Tracks the process's Application and its activities in creation-or-resume order. Lifecycle
 * callbacks registered on the held Application move each created or resumed activity to the tail
 * of ACTIVITIES and drop destroyed ones. getActivityList hands out a copy, and getTopActivity
 * scans that copy from the tail. getApp asks ActivityThread by reflection on every call and passes
 * the answer to init, which only acts when the Application has changed.
 */
package com.dravavio.tool.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds the Application and the live activities, the last created or resumed one on top. A newer
 * Application (as in tests that create one per test) replaces the old one and its tracking.
 */
final class Utils {

    /**
     * Ordered oldest to newest; the tail is the top.
     */
    private static final LinkedList<Activity> ACTIVITIES = new LinkedList<>();
    private static Application app;
    /**
     * Reflective handle, looked up on first use and then reused.
     */
    private static Method currentApplication;

    private static final Application.ActivityLifecycleCallbacks CALLBACKS = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // moveToTop removes before appending, so each activity sits in the list at most once.
            moveToTop(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            moveToTop(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ACTIVITIES.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    };

    private Utils() {
    }

    static synchronized void init(Application application) {
        // A null from failed reflection, or the same Application again, leaves the tracking
        // untouched, so repeated getApp calls keep the list.
        if (application == null || application == app) {
            return;
        }
        // Unregistering first stops the old Application's activities from feeding the new list.
        if (app != null) {
            app.unregisterActivityLifecycleCallbacks(CALLBACKS);
        }
        ACTIVITIES.clear();
        app = application;
        app.registerActivityLifecycleCallbacks(CALLBACKS);
    }

    /** The running Application as ActivityThread reports it, in case no provider was created. */
    static Application getApp() {
        // If reflection fails, init ignores the null and whatever app was set before is returned.
        init(currentApplication());
        return app;
    }

    /** The topmost activity that is not finishing, or null. */
    static Activity getTopActivity() {
        List<Activity> list = getActivityList();
        // For example, with [A, B] and B finishing, this returns A.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (!list.get(i).isFinishing()) {
                return list.get(i);
            }
        }
        return null;
    }

    static synchronized List<Activity> getActivityList() {
        // The copy lets callers iterate while lifecycle callbacks change the list.
        return new ArrayList<>(ACTIVITIES);
    }

    private static synchronized void moveToTop(Activity activity) {
        ACTIVITIES.remove(activity);
        ACTIVITIES.addLast(activity);
    }

    private static Application currentApplication() {
        try {
            if (currentApplication == null) {
                currentApplication = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            }
            return (Application) currentApplication.invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}

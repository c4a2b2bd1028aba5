package com.dravavio.tool.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * Reports uncaught exceptions to a listener, then to the handler that was the default before.
 * The handler is installed once; a later init only swaps the listener.
 */
public final class CrashUtils {

    private static volatile OnCrashListener listener;
    private static Thread.UncaughtExceptionHandler previous;
    private static final Thread.UncaughtExceptionHandler HANDLER = (thread, throwable) -> {
        try {
            OnCrashListener current = listener;
            if (current != null) {
                current.onCrash(new CrashInfo(thread, throwable));
            }
        } finally {
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    };

    private CrashUtils() {
    }

    public static synchronized void init(OnCrashListener onCrashListener) {
        listener = onCrashListener;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != HANDLER) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(HANDLER);
        }
    }

    public interface OnCrashListener {
        void onCrash(CrashInfo info);
    }

    /** One crash: when, on which thread, and the full stack trace. */
    public static final class CrashInfo {
        private final String time;
        private final String threadName;
        private final Throwable throwable;

        CrashInfo(Thread thread, Throwable throwable) {
            this.time = TimeUtils.date2String(new Date());
            this.threadName = thread.getName();
            this.throwable = throwable;
        }

        @Override
        public String toString() {
            StringWriter stack = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stack, true));
            return "Crash time: " + time + "\nThread: " + threadName + "\n" + stack;
        }
    }
}

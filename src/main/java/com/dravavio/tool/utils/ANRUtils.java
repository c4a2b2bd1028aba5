package com.dravavio.tool.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Watches the main thread for hangs: one daemon watchdog per process posts a tick to the main
 * Looper and reports when it has not run after 5 s. A later init only swaps the listener.
 */
public final class ANRUtils {

    private static ANRWatchDog watchDog;

    private ANRUtils() {
    }

    public static synchronized void init(ANRWatchDog.ANRListener listener) {
        if (watchDog == null) {
            watchDog = new ANRWatchDog();
            watchDog.listener = listener;
            watchDog.start();
        } else {
            watchDog.listener = listener;
        }
    }

    public static class ANRWatchDog extends Thread {
        private static final long TIMEOUT = 5000;
        private volatile ANRListener listener;
        private volatile boolean ticked;

        ANRWatchDog() {
            super("ANRWatchDog");
            setDaemon(true);
        }

        @Override
        public void run() {
            // One report per hang: reported stays set until a tick runs again.
            boolean reported = false;
            while (!isInterrupted()) {
                ticked = false;
                new Handler(Looper.getMainLooper()).post(() -> ticked = true);
                try {
                    Thread.sleep(TIMEOUT);
                } catch (InterruptedException e) {
                    return;
                }
                if (ticked) {
                    reported = false;
                } else if (!reported) {
                    reported = true;
                    ANRListener current = listener;
                    if (current != null) {
                        current.onAppNotResponding(new ANRError(Looper.getMainLooper().getThread()));
                    }
                }
            }
        }

        public interface ANRListener {
            void onAppNotResponding(ANRError error);
        }
    }

    /** The main thread's stack at the time of the hang, also as the message. */
    public static class ANRError extends Error {
        ANRError(Thread mainThread) {
            super(describe(mainThread));
            setStackTrace(mainThread.getStackTrace());
        }

        private static String describe(Thread thread) {
            StringBuilder text = new StringBuilder("Application Not Responding, ").append(thread.getName()).append(" (").append(thread.getState()).append(")\n");
            for (StackTraceElement element : thread.getStackTrace()) {
                text.append("\tat ").append(element).append('\n');
            }
            return text.toString();
        }
    }
}

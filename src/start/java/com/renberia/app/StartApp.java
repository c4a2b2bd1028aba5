package com.renberia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * Starts the app under Robolectric, the host here (there is no device): the application App, then the activity of
 * the manifest's launcher intent, lets the main looper run past the 3 s consent delay and prints the screen on top
 * and any dialog. Not a test: it asserts nothing, and surefire runs it only when named (see README).
 * -Dstart.consent=true presses the dialog's 同意并继续 and follows the app to the start page that the server names;
 * -Dapiservice.prefix points APIService at the start-page stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Activity activity = show(launch);
        looper.idleFor(Duration.ofSeconds(4));
        print(activity.getClass().getName(), activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        print("dialog", dialog.getWindow().getDecorView());
        if (!Boolean.getBoolean("start.consent")) {
            return;
        }
        dialog.findViewById(R.id.positiveView).performClick();
        // The start page query runs on a worker thread; its answer comes back through the main looper.
        for (int i = 0; i < 100; i++) {
            looper.idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                System.out.println("started " + next);
                if (next.getComponent() != null) {
                    activity = show(next);
                    looper.idle();
                    print(activity.getClass().getName(), activity.getWindow().getDecorView());
                }
                return;
            }
            Thread.sleep(100);
        }
        System.out.println("no start page within 10 s");
    }

    private Activity show(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void print(String name, View root) {
        System.out.println("== " + name);
        printTexts(root);
    }

    private void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

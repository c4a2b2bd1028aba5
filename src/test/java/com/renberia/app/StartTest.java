/*
 * Robolectric tests of the launch flow: App setup, the consent dialog and start-page routing.
 * serve() starts a local HttpServer that answers with given start-page JSON and points APIService
 * at it through the "apiservice.prefix" system property; stop() shuts the servers down and clears
 * that property after each test. LaunchActivity waits about 3 s on the paused main looper before
 * it shows the consent dialog. A stored POSITIVE_AGREEMENT of true skips the dialog, and the
 * start-page JSON then picks the screen that gets started. started() polls for that intent and
 * keeps it in `next`.
 */
package com.renberia.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavio.tool.utils.SPUtils;
import com.renberia.app.module.LaunchActivity;
import com.renberia.app.module.MainActivity;
import com.renberia.app.module.WebViewActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import startpage.StartPageServer;

/** Jobs 1-3: the start, the consent dialog and the start page, against the stand-in start-page server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * MAIN is the class name expected when the start page falls back; URL is the address the JSON
     * hands back.
     */
    private static final String MAIN = MainActivity.class.getName(), URL = "http://127.0.0.1/wap";
    /**
     * idleFor on this looper moves the clock forward and runs whatever falls due.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private final List<HttpServer> servers = new ArrayList<>();
    private ActivityController<LaunchActivity> launch;
    private Intent next;

    @After
    public void stop() {
        servers.forEach(s -> s.stop(0));
        // Clearing the property keeps the next test from reaching a server that has stopped.
        System.clearProperty("apiservice.prefix");
    }

    @Test
    public void startSetsUpCrashReportsAndLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crash.start();
        crash.join();
        File[] reports = new File(app.getExternalCacheDir(), "Crash").listFiles();
        assertTrue(new String(Files.readAllBytes(reports[0].toPath())).contains("boom"));
        assertEquals(LaunchActivity.class.getName(), launcher().getComponent().getClassName());
        launch = Robolectric.buildActivity(LaunchActivity.class, launcher());
        // When it is not the task root, LaunchActivity finishes already during create.
        shadowOf(launch.get()).setIsTaskRoot(false);
        assertTrue(launch.create().get().isFinishing());
    }

    @Test
    public void firstLaunchAsksConsent() throws Exception {
        // An empty path makes the server root the prefix.
        serve("{\"isWap\":0}", "");
        launch = Robolectric.buildActivity(LaunchActivity.class, launcher()).setup();
        LaunchActivity a = launch.get();
        ImageView image = a.findViewById(R.id.backgroundView);
        // At 2900 ms the dialog has not appeared, and a pause and resume in between neither
        // finishes the screen nor shows it early.
        looper.idleFor(Duration.ofMillis(2900));
        launch.pause().resume();
        assertFalse(a.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(image.getDrawable() instanceof ColorDrawable);
        looper.idleFor(Duration.ofMillis(100));
        // At 3000 ms the background turns into a ColorDrawable of colorBackground and the dialog
        // appears.
        assertEquals(a.getColor(R.color.colorBackground), ((ColorDrawable) image.getDrawable()).getColor());
        Dialog dialog = consentDialog();
        TextView content = dialog.findViewById(R.id.contentView);
        Spanned text = (Spanned) content.getText();
        // The first clickable span starts WebViewActivity with the agreement's HTML in the "html"
        // extra.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        Intent web = TestSteps.nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("html").contains("<title>用户协议</title>"));
        dialog.findViewById(R.id.negativeView).performClick();
        // The default of true means only a stored false passes here.
        assertFalse(SPUtils.getInstance().getBoolean(LaunchActivity.POSITIVE_AGREEMENT, true));
        assertTrue(a.isFinishing());
        // declined: asked again on the next launch
        TestSteps.start(LaunchActivity.class);
        looper.idleFor(Duration.ofSeconds(3));
        // A new launch asks again after 3 s; accepting stores true, which the default of false
        // proves, and starts MainActivity.
        consentDialog().findViewById(R.id.positiveView).performClick();
        assertTrue(SPUtils.getInstance().getBoolean(LaunchActivity.POSITIVE_AGREEMENT, false));
        assertEquals(MAIN, started().getComponent().getClassName());
    }

    @Test
    public void leavingBeforeConsentShowsNoDialog() {
        launch = Robolectric.buildActivity(LaunchActivity.class, launcher()).setup();
        launch.get().onBackPressed();
        launch.pause().stop().destroy();
        looper.idleFor(Duration.ofSeconds(3));
        // Leaving and destroying the screen before 3 s means no dialog ever shows.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void startPageMainFinishesLaunchOnLeave() throws Exception {
        assertEquals(MAIN, withConsent("{\"isWap\":0}", "").getComponent().getClassName());
        looper.idleFor(Duration.ofSeconds(4));
        assertNull(ShadowDialog.getLatestDialog());
        // Routing to MainActivity does not finish the launch screen; only pausing it does.
        assertFalse(launch.get().isFinishing());
        launch.pause();
        assertTrue(launch.get().isFinishing());
    }

    @Test
    public void startPageOpensWapUrl() throws Exception {
        // isWap 1 opens the url inside WebViewActivity.
        Intent web = withConsent("{\"isWap\":1,\"wapUrl\":\"" + URL + "\"}", "");
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(URL, web.getStringExtra("url"));
        // isWap 2 hands the url to an ACTION_VIEW intent; this second call adds a second server
        // and replaces the property.
        Intent view = withConsent("{\"isWap\":2,\"wapUrl\":\"" + URL + "\"}", "");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(URL, view.getDataString());
    }

    @Test
    public void startPageErrorFallsBackToMain() throws Exception {
        String wap = "{\"isWap\":1,\"wapUrl\":\"" + URL + "\"}";
        // A stopped server and a prefix under "/missing" both end in MainActivity.
        assertEquals(MAIN, withConsent(wap, null).getComponent().getClassName());
        assertEquals(MAIN, withConsent(wap, "/missing").getComponent().getClassName());
    }

    private static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        // This intent resolves to the manifest's launcher entry.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Points APIService at a stand-in serving json under path; a null path leaves the server down. */
    private void serve(String json, String path) throws Exception {
        // Port 0 lets the system pick a free port, which is read back on the next line.
        HttpServer s = StartPageServer.start(0, json);
        System.setProperty("apiservice.prefix", "http://127.0.0.1:" + s.getAddress().getPort() + (path == null ? "" : path));
        if (path == null) {
            s.stop(0);
        } else {
            // Kept so that stop() can shut it down after the test.
            servers.add(s);
        }
    }

    private Intent withConsent(String json, String path) throws Exception {
        serve(json, path);
        // Consent is stored before the screen is built, so no dialog is shown.
        SPUtils.getInstance().put(LaunchActivity.POSITIVE_AGREEMENT, true);
        launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        return started();
    }

    private Intent started() throws InterruptedException {
        // The lambda writes `next` because it cannot assign a local variable; each nextStarted
        // call takes the intent off the queue.
        assertTrue(TestSteps.idleUntil(() -> (next = TestSteps.nextStarted()) != null));
        return next;
    }

    private static Dialog consentDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog must not close on back or an outside touch.
        assertFalse(shadowOf(dialog).isCancelable());
        return dialog;
    }
}

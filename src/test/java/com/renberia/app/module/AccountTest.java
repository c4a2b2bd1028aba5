/*
 * Robolectric tests of the account screens: entrance, register, login, settings, name edit,
 * feedback and web pages. Register and login are driven through submit, which fills the form,
 * clicks a button, runs pending main-thread work and returns the latest toast. Results are then
 * read back from the shared SPUtils store, the activity's finishing state and its result code.
 * Each row of CASES breaks one rule while the fields before it are valid, so the screens are
 * expected to check phone, password, repeat and agreement in that order.
 */
package com.renberia.app.module;

import static android.app.Activity.*;
import static com.renberia.app.TestSteps.*;
import static com.renberia.app.module.UserConstants.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dravavio.tool.utils.SPUtils;
import com.dravavio.widget.settingview.SettingView;
import com.renberia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** Jobs 12–18: account screens, feedback and web pages. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * BAD is the toast when login fails on the account or password. P is an 11-digit phone number
     * that both screens accept.
     */
    static final String P = "13800138000", BAD = "请检查用户名密码输入是否正确";
    // phone, password, repeat, agreement, toast
    static final String[][] CASES = {
            {"", "123456", "123456", "y", "手机号不能为空"},
            {"1380013800", "123456", "123456", "y", "请输入正确的手机号"},
            {P, "", "", "y", "密码不能为空"},
            {P, "12345", "12345", "y", "密码不能小于6位"},
            {P, "123456", "123457", "y", "两次输入的密码不相等"},
            {P, "123456", "123456", "", "请勾选"}};
    final SPUtils sp = SPUtils.getInstance();

    /**
     * The login screen has no repeat field, so findViewById gives null there and c[2] is skipped.
     * An empty c[3] leaves the agreement box unchecked. The returned text is whatever toast came
     * last, or null if none was shown.
     */
    static String submit(Activity a, int button, String[] c) {
        ((TextView) a.findViewById(R.id.inputPhoneView)).setText(c[0]);
        ((TextView) a.findViewById(R.id.inputPasswordView)).setText(c[1]);
        TextView again = a.findViewById(R.id.inputPasswordAgainView);
        if (again != null) again.setText(c[2]);
        ((CheckBox) a.findViewById(R.id.agreementView)).setChecked(!c[3].isEmpty());
        a.findViewById(button).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Reads the value text of a SettingView, which this test takes to be its second child.
     */
    static String content(SettingView v) {
        return ((TextView) v.getChildAt(1)).getText().toString();
    }

    @Test
    public void entranceOpensLoginOrRegisterAndClosesOnOk() {
        // The linked spans of the agreement text are joined in order, so both their words and
        // their order are checked. The first link must open a page with an html extra.
        LoginEntranceActivity a = start(LoginEntranceActivity.class);
        Spanned text = (Spanned) ((TextView) a.findViewById(R.id.agreementTextView)).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        String linked = "";
        for (ClickableSpan l : links) linked += text.subSequence(text.getSpanStart(l), text.getSpanEnd(l));
        assertEquals("《用户协议》《隐私协议》", linked);
        links[0].onClick(a.findViewById(R.id.agreementTextView));
        assertTrue(nextStarted().getStringExtra("html").contains("<"));
        ShadowActivity s = shadowOf(a);
        a.findViewById(R.id.secondTypeLoginView).performClick();
        ShadowActivity.IntentForResult r = s.getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), r.intent.getComponent().getClassName());
        // A cancelled register keeps the entrance open, while an OK result from login finishes it
        // and passes RESULT_OK on.
        s.receiveResult(r.intent, RESULT_CANCELED, null);
        assertFalse(a.isFinishing());
        a.findViewById(R.id.firstTypeLoginView).performClick();
        r = s.getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), r.intent.getComponent().getClassName());
        s.receiveResult(r.intent, RESULT_OK, null);
        assertTrue(a.isFinishing());
        assertEquals(RESULT_OK, s.getResultCode());
    }

    @Test
    public void registerChecksThenStoresAccount() {
        RegisterActivity a = start(RegisterActivity.class);
        for (String[] c : CASES) {
            assertTrue(c[4], submit(a, R.id.registerView, c).startsWith(c[4]));
            // A refused form must not log in, finish the screen or store an account.
            assertFalse(sp.getBoolean(KEY_IS_LOGIN, false) || a.isFinishing());
            assertEquals("", sp.getString(KEY_USER_ACCOUNT));
        }
        // The leading space shows the phone is trimmed before it is checked and stored: the stored
        // account is P without it. The password must not be stored in plain text.
        assertEquals("注册成功", submit(a, R.id.registerView, new String[]{" " + P, "123456", "123456", "y"}));
        assertTrue(sp.getBoolean(KEY_IS_LOGIN, false));
        assertEquals(P, sp.getString(KEY_USER_ACCOUNT));
        assertFalse(sp.getString(KEY_USER_PASSWORD).contains("123456")); // no plain text
        assertEquals(RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void loginChecksThenMatchesStoredAccount() {
        LoginActivity a = start(LoginActivity.class);
        for (String[] c : CASES) { // no repeat at login: fails on the account
            // CASES[4] differs only in the repeat, which login ignores. It therefore passes the
            // form checks and fails on the account with BAD.
            String want = c == CASES[4] ? BAD : c[4];
            assertTrue(want, submit(a, R.id.loginView, c).startsWith(want));
        }
        // Registering stores the account and also sets the login flag, so the flag is cleared to
        // show that login itself sets it again.
        submit(start(RegisterActivity.class), R.id.registerView, new String[]{P, "123456", "123456", "y"});
        sp.put(KEY_IS_LOGIN, false);
        assertEquals(BAD, submit(a, R.id.loginView, new String[]{P, "654321", "", "y"}));
        assertFalse(sp.getBoolean(KEY_IS_LOGIN, false) || a.isFinishing());
        assertEquals("登录成功", submit(a, R.id.loginView, new String[]{P, "123456", "", "y"}));
        assertTrue(sp.getBoolean(KEY_IS_LOGIN, false));
        assertEquals(RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    /**
     * Clicks a settings row, answers its dialog with the positive or negative button, and expects
     * the dialog closed either way.
     */
    void confirm(SettingActivity a, int row, boolean ok) {
        a.findViewById(row).performClick();
        ShadowDialog.getLatestDialog().findViewById(ok ? R.id.positiveView : R.id.negativeView).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Logout and account removal must restart the app at LaunchActivity in a new task.
     */
    void assertRelaunched() {
        Intent i = nextStarted();
        assertEquals(LaunchActivity.class.getName(), i.getComponent().getClassName());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void settingsRows() {
        // Without login, the nickname row shows the placeholder. The next activity is started only
        // after the store is filled, so it reads the name when it is created.
        assertEquals("请设置昵称", content(start(SettingActivity.class).nameSettingView));
        sp.put(KEY_IS_LOGIN, true);
        sp.put(KEY_USER_NAME, "Tom");
        sp.put(KEY_USER_ACCOUNT, P);
        SettingActivity a = start(SettingActivity.class);
        assertEquals("Tom", content(a.nameSettingView));
        assertEquals("1.0.0", content(a.versionSettingView));
        a.clearCacheSettingView.performClick();
        assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());
        a.versionSettingView.performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.renberia.app", store.getDataString());

        // Cancelling the removal dialog must start nothing.
        confirm(a, R.id.destroyAccountView, false);
        assertNull(nextStarted());
        // Logout only clears the flag; checking with a default of true proves false was written.
        // Name and account stay. Account removal afterwards clears both to empty.
        confirm(a, R.id.logoutView, true);
        assertFalse(sp.getBoolean(KEY_IS_LOGIN, true));
        assertEquals("Tom", sp.getString(KEY_USER_NAME));
        assertEquals(P, sp.getString(KEY_USER_ACCOUNT));
        assertRelaunched();

        sp.put(KEY_IS_LOGIN, true);
        confirm(a, R.id.destroyAccountView, true);
        assertFalse(sp.getBoolean(KEY_IS_LOGIN, false));
        assertEquals("", sp.getString(KEY_USER_NAME));
        assertEquals("", sp.getString(KEY_USER_ACCOUNT));
        assertRelaunched();
    }

    @Test
    public void editNameStoresAndShowsOnReturn() throws Exception {
        sp.put(KEY_IS_LOGIN, true);
        // The settings screen is paused while the edit screen is in front and resumed after it
        // finishes, so the new name must be read again on resume.
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        c.get().nameSettingView.performClick();
        c.pause();
        EditNameActivity e = (EditNameActivity) followNext();
        e.nameView.setText("Neo");
        e.submitView.performClick();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(e.isFinishing());
        c.resume();
        assertEquals("Neo", content(c.get().nameSettingView));
    }

    @Test
    public void feedbackCountsAndSubmits() {
        FeedbackActivity a = start(FeedbackActivity.class);
        a.contentView.setText("hello");
        // The counter shows the length over the 200-character limit: "hello" gives 5/200.
        assertEquals("5/200", a.countTextView.getText().toString());
        a.submitView.performClick();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void webViewLoadsUrlOrHtml() throws Exception {
        // Both static starters launch the page, and followNext brings it up so its WebView shadow
        // can report the load. A url is loaded directly, and html goes through
        // loadDataWithBaseURL.
        WebViewActivity.startByUrl("https://docs.example/x");
        assertEquals("https://docs.example/x", shadowOf(((WebViewActivity) followNext()).webView).getLastLoadedUrl());
        WebViewActivity.startByHtmlText("<p>hi</p>");
        assertEquals("<p>hi</p>", shadowOf(((WebViewActivity) followNext()).webView).getLastLoadDataWithBaseURL().data);
    }
}

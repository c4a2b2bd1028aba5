/*
 * Robolectric tests that pin the behaviour of the tool library's utilities: the mobile-number
 * check, span building, fragment lookup by bean, crash-handler chaining, time formatting, image
 * loading into a view and the disk cache, and JSON output. Each test stands alone. The fragment
 * test borrows a started FeedbackActivity only for its FragmentManager. The crash test replaces
 * the process-wide default handler and restores it in a finally block.
 */
package com.dravavio.tool;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.fragmentbean.FragmentBeans;
import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.json.JsonConverter;
import com.dravavio.tool.utils.*;
import com.renberia.app.TestSteps;
import com.renberia.app.module.FeedbackActivity;
import java.io.File;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of the maker's tool library. */
@RunWith(RobolectricTestRunner.class)
public class ToolRulesTest {

    @Test
    public void mobileIs11DigitsStartingWith1() {
        assertTrue(RegexUtils.isMobileSimple("13812345678"));
        // Rejects ten digits, twelve digits, a leading 2 and a letter in the last place.
        for (String s : new String[]{"1381234567", "138123456789", "23812345678", "1381234567a"}) {
            assertFalse(s, RegexUtils.isMobileSimple(s));
        }
    }

    @Test
    public void spansCoverLastPiece() {
        boolean[] clicked = {false};
        // Each setter styles the piece appended just before it, so in "abcdefgh" the colour covers
        // "cde" (2..5) and the click covers "fg" (5..7), not the later "h".
        SpannableStringBuilder text = new SpanUtils().append("ab").append("cde").setForegroundColor(1)
                .append("fg").setClickSpan(2, true, v -> clicked[0] = true).append("h").create();
        // The range 0..8 spans the whole text, and index 0 assumes exactly one span of each kind.
        Object color = text.getSpans(0, 8, ForegroundColorSpan.class)[0];
        ClickableSpan click = text.getSpans(0, 8, ClickableSpan.class)[0];
        assertEquals(2, text.getSpanStart(color));
        assertEquals(5, text.getSpanEnd(color));
        assertEquals(5, text.getSpanStart(click));
        assertEquals(7, text.getSpanEnd(click));
        // A null view is enough to run the listener.
        click.onClick(null);
        assertTrue(clicked[0]);
    }

    @Test
    public void sameFragmentForSameBean() {
        FragmentManager fm = TestSteps.start(FeedbackActivity.class).getSupportFragmentManager();
        Bundle args = new Bundle();
        String name = Fragment.class.getName();
        FragmentBean<Fragment> bean = new FragmentBean<>(null, name, args);
        // The new fragment is built from the class name and is handed the bean's Bundle instance
        // itself as its arguments.
        Fragment f = FragmentBeans.findOrNewFragment(fm, bean);
        assertSame(args, f.getArguments());
        // The same bean gives back the same fragment even though it was never added to the
        // manager.
        assertSame(f, FragmentBeans.findOrNewFragment(fm, bean));
        // A different bean of the same class with null arguments gets a fresh instance.
        assertNotSame(f, FragmentBeans.findOrNewFragment(fm, new FragmentBean<>(null, name, null)));
        fm.beginTransaction().add(f, null).commitNow();
        // Once f is in the manager, a brand-new bean of the same class finds it there.
        assertSame(f, FragmentBeans.findOrNewFragment(fm, new FragmentBean<>(null, name, null)));
    }

    @Test
    public void crashReachesListenerThenPreviousHandler() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<String> seen = new ArrayList<>();
        // This handler is what CrashUtils.init finds already installed, so the test can check that
        // it still runs after the listener.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add("previous " + e.getMessage()));
        try {
            CrashUtils.init(info -> seen.add(info.toString()));
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("boom");
            }, "worker");
            thread.start();
            // The uncaught handler runs on the dying thread before it ends, so both entries exist
            // once join returns.
            thread.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        assertEquals(2, seen.size());
        // The listener's text is "Thread: " plus the thread name, a newline, the exception's
        // toString, a newline and then tab-indented stack frames.
        assertTrue(seen.get(0).contains("Thread: worker\njava.lang.IllegalStateException: boom\n\tat "));
        assertEquals("previous boom", seen.get(1));
    }

    @Test
    public void millisFormat() {
        // GregorianCalendar uses the default time zone and zero-based months, so millis2String
        // must format in that same zone for the text to match.
        long millis = new GregorianCalendar(2021, Calendar.MARCH, 4, 15, 6, 7).getTimeInMillis();
        assertEquals("2021-03-04 15:06:07", TimeUtils.millis2String(millis));
    }

    @Test
    public void assetImageReachesViewAndDiskCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageView view = new ImageView(app);
        ImageLoader.loadImage(app, "file:///android_asset/cover1.png", view);
        // Loading is asynchronous; idleUntil runs the main looper every 50 ms, for at most 200
        // rounds.
        assertTrue(TestSteps.idleUntil(() -> view.getDrawable() != null));
        File[] cached = new File(PathUtils.getExternalAppCachePath(), "ImageLoader").listFiles();
        assertEquals(1, cached.length);
        // The single cache entry must have exactly the asset's byte length.
        assertEquals(app.getAssets().openFd("cover1.png").getLength(), cached[0].length());
    }

    @Test
    public void jsonOfMapsListsStrings() {
        Object map = Collections.singletonMap("a", Arrays.asList(1, "x\"y", true));
        // The number and the boolean stay bare, and the inner quote is escaped with a backslash.
        assertEquals("{\"a\":[1,\"x\\\"y\",true]}", JsonConverter.toJson(map));
        assertEquals("\"hi\"", JsonConverter.toJson("hi"));
    }
}

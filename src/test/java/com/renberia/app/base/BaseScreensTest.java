/*
 * Robolectric tests of BaseActivity and BaseFragment: view fields bound from the layout,
 * status-bar padding on title bars, back and key events routed through nested fragments, and the
 * visible, invisible and destroy hooks. Probe inflates the edit-name layout, counts its hooks and
 * records each key it is offered; its `consume` flag makes it claim back presses and keys. Host
 * counts the same hooks for the activity. add() commits at once, so the fragment's view exists
 * when it returns.
 */
package com.renberia.app.base;

import static android.view.KeyEvent.*;
import static com.renberia.app.TestSteps.start;
import static org.junit.Assert.*;

import android.content.res.Resources;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import com.dravavio.widget.titlebar.TitleBar;
import com.renberia.app.R;
import com.renberia.app.module.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.*;

/** Job 19: BaseActivity and BaseFragment binding, title bar, back/key routing and hooks. */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    public static class Probe extends BaseFragment {
        /**
         * Bound to the R.id.nameView view, as fieldsBoundAndTitleBarPaddedOnce checks.
         */
        EditText nameView;
        boolean consume;
        int visible, invisible, destroyed;
        final List<Key> keys = new ArrayList<>();

        public int getLayoutId() { return R.layout.activity_edit_name; }
        public void onSupportVisible() { visible++; }
        public void onSupportInvisible() { invisible++; }
        public void onSupportDestroy() { destroyed++; }
        public boolean onBack() { return consume || super.onBack(); }
        /**
         * Each key offered is recorded, even when it is claimed.
         */
        public boolean onKeyEvent(EventType t, Key k) { keys.add(k); return consume || super.onKeyEvent(t, k); }
    }

    public static class Host extends FeedbackActivity {
        int visible, invisible, destroyed;

        public void onSupportVisible() { visible++; }
        public void onSupportInvisible() { invisible++; }
        public void onSupportDestroy() { destroyed++; }
    }

    static Probe add(FragmentManager m, Probe f) {
        // Added with no container, synchronously.
        m.beginTransaction().add(f, null).commitNow();
        return f;
    }

    @Test
    public void fieldsBoundAndTitleBarPaddedOnce() {
        BaseActivity a = start(FeedbackActivity.class);
        Probe p = add(a.getChildFragmentManager(), new Probe());
        assertSame(p.getRootView().findViewById(R.id.nameView), p.nameView);
        Resources sys = Resources.getSystem();
        int bar = sys.getDimensionPixelSize(sys.getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(bar > 0);
        // Expected value: a new TitleBar's own top padding plus the system status-bar height.
        int want = new TitleBar(a).getPaddingTop() + bar;
        a.addPaddingTopEqualStatusBarHeight(a.getTitleBar());
        p.addPaddingTopEqualStatusBarHeight(p.getTitleBar());
        assertEquals(want, a.getTitleBar().getPaddingTop());
        // Each title bar ends with exactly one status-bar height added.
        assertEquals(want, p.getTitleBar().getPaddingTop());
    }

    @Test
    public void backAndKeysOfferedToFragmentsFirst() {
        BaseActivity a = start(FeedbackActivity.class);
        Probe outer = add(a.getChildFragmentManager(), new Probe());
        Probe inner = add(outer.getChildFragmentManager(), new Probe());
        inner.consume = true;
        // The inner fragment claims back, so the activity stays open, as checked two lines down.
        a.onBackPressed();
        // The claimed key makes onKeyDown return true.
        assertTrue(a.onKeyDown(KEYCODE_MEDIA_PLAY_PAUSE, new KeyEvent(ACTION_DOWN, KEYCODE_MEDIA_PLAY_PAUSE)));
        assertFalse(a.isFinishing());
        inner.consume = false;
        a.onKeyDown(KEYCODE_A, new KeyEvent(ACTION_DOWN, KEYCODE_A));
        // Play/pause maps to Key.Ok and the letter A maps to Key.Unknown.
        assertEquals(Arrays.asList(OnKeyListener.Key.Ok, OnKeyListener.Key.Unknown), inner.keys);
        // The outer fragment was offered the same two keys.
        assertEquals(inner.keys, outer.keys);
        a.onBackPressed();
        // With nothing claiming back, the activity finishes.
        assertTrue(a.isFinishing());
    }

    @Test
    public void visibilityAndTeardownHooks() {
        ActivityController<Host> c = Robolectric.buildActivity(Host.class).setup();
        Host a = c.get();
        Probe p = add(a.getChildFragmentManager(), new Probe());
        assertEquals(1, a.visible);
        // Both hooks fire once as the screen and the fragment become visible.
        assertEquals(1, p.visible);
        a.getChildFragmentManager().beginTransaction().hide(p).commitNow();
        // Hiding the fragment fires its invisible hook, and showing it again fires visible.
        assertEquals(1, p.invisible);
        a.getChildFragmentManager().beginTransaction().show(p).commitNow();
        assertEquals(2, p.visible);
        a.finish();
        c.pause();
        assertEquals(1, a.invisible);
        assertEquals(2, p.invisible);
        // Because the activity is finishing, pausing it already fires its destroy hook.
        assertEquals(1, a.destroyed);
        c.stop().destroy();
        // The real destroy does not fire the activity hook a second time, but it does reach the
        // fragment.
        assertEquals(1, a.destroyed);
        assertEquals(1, p.destroyed);

        c = Robolectric.buildActivity(Host.class).setup().pause().stop();
        // A stop without finish fires no destroy hook; only destroy does.
        assertEquals(0, c.get().destroyed);
        c.destroy();
        assertEquals(1, c.get().destroyed);
    }
}

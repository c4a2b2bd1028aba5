/*
 * Base activity that reads the intent extras, inflates the subclass layout, binds View fields by
 * name through reflection, makes the status bar transparent with dark icons, and then hands
 * control to the onSupport* hooks. The lifecycle callbacks are marked deprecated and lead into
 * onSupportCreate, onSupportVisible, onSupportInvisible and onSupportDestroy. onSupportDestroy
 * runs once, whether the activity ends in onPause or in onDestroy. Back presses and key events go
 * first to the hosted fragments that implement OnBackListener or OnKeyListener, and only then to
 * the default handling. getTitleBar finds the first TitleBar in the layout on first use and sets
 * it up through onInitTitleBar.
 */
package com.renberia.app.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dravavio.tool.utils.BarUtils;
import com.dravavio.tool.utils.ViewUtils;
import com.dravavio.widget.titlebar.TitleBar;

import java.lang.reflect.Field;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements OnBackListener, OnKeyListener {
    private View rootView;
    /**
     * Set once onSupportDestroy has run, so that onPause and onDestroy never both call it.
     */
    private boolean isSupportDestroy = false;
    private TitleBar titleBar;

    @Deprecated
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses always get a non-null bundle, which is empty when the intent has no extras.
        Bundle bundle = getIntent() == null || getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        // This runs before getLayoutId is read, so a subclass may choose its layout from these
        // parameters.
        onInitParam(bundle);
        setContentView(getLayoutId());
        // The first child of the content frame is the root of the layout inflated just above, so
        // this step must follow setContentView.
        rootView = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        // Binding happens before onSupportCreate, so subclasses can already use their view fields
        // there.
        autoFindView(this);
        setStatusBarLightMode(true);
        onImmerseSystemBar();
        onSupportCreate(savedInstanceState);
    }

    // Binds View fields of subclasses to the views whose resource id matches the field name
    private void autoFindView(Object object) {
        // Walks from the concrete class up through its superclasses and stops before BaseActivity,
        // so BaseActivity's own fields such as rootView are never overwritten. A field named
        // submitView receives the view with id submitView. Private fields are bound as well
        // because setAccessible is called. A field keeps its value when no matching view is found.
        Class clazz = object.getClass();
        do {
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                if (View.class.isAssignableFrom(field.getType())) {
                    String id = field.getName();
                    View view = findViewById(getContext().getResources().getIdentifier(id, "id", getContext().getPackageName()));
                    if (view != null) {
                        field.setAccessible(true);
                        try {
                            field.set(object, view);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            clazz = clazz.getSuperclass();
        } while (!clazz.getName().equals(BaseActivity.class.getName()));
    }

    protected void onImmerseSystemBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            BarUtils.transparentStatusBar(this);
        }
    }

    protected void addPaddingTopEqualStatusBarHeight(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            BarUtils.addPaddingTopEqualStatusBarHeight(view);
        }
    }

    protected void setStatusBarLightMode(boolean isLight) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BarUtils.setStatusBarLightMode(this, isLight);
        }
    }

    @Deprecated
    @Override
    public void onResume() {
        super.onResume();
        onSupportVisible();
    }

    @Deprecated
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Deprecated
    @Override
    public void onPause() {
        super.onPause();
        onSupportInvisible();
        // When the activity is finishing, the destroy hook already runs here, before the next
        // screen resumes. The flag stops onDestroy from running it again.
        if (isFinishing() || isDestroyed()) {
            isSupportDestroy = true;
            onSupportDestroy();
        }
    }

    @Deprecated
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Deprecated
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!isSupportDestroy) {
            isSupportDestroy = true;
            onSupportDestroy();
        }
    }

    public View getRootView() {
        return rootView;
    }

    @Deprecated
    @Override
    public void onBackPressed() {
        // The default back handling runs only when no fragment has consumed the press.
        if (!onBack())
            super.onBackPressed();
    }

    @Override
    public boolean onBack() {
        // Fragments are asked in the manager's list order, and the first one that returns true
        // ends the search.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof OnBackListener)
                if (((OnBackListener) fragment).onBack()) {
                    return true;
                }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the media play/pause key maps to Key.Ok. Every other key becomes Key.Unknown but is
        // still offered to the fragments.
        Key key = convertToKeyCode(keyCode);
        boolean isIntercepted = onKeyEvent(EventType.OnKeyDown, key);
        if (isIntercepted) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private Key convertToKeyCode(int keyCode) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            return Key.Ok;
        default:
            return Key.Unknown;
        }
    }

    @Override
    public boolean onKeyEvent(EventType eventType, Key key) {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof OnKeyListener) {
                if (((OnKeyListener) fragment).onKeyEvent(eventType, key))
                    return true;
            }
        }
        return false;
    }

    public void back() {
        onBackPressed();
    }

    /**
     * Returns the first hosted fragment that is an instance of clazz, or null when there is none.
     */
    protected <T> T getChildBehavior(Class<T> clazz) {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (clazz.isAssignableFrom(fragment.getClass())) {
                return (T) fragment;
            }
        }
        return null;
    }

    protected TitleBar getTitleBar() {
        // The lookup repeats on every call until a TitleBar is found. Once the bar is cached,
        // onInitTitleBar has run exactly once for it.
        if (titleBar == null) {
            List<TitleBar> titleBars = ViewUtils.getAllSomeView(rootView, TitleBar.class);
            if (titleBars != null && !titleBars.isEmpty()) {
                titleBar = titleBars.get(0);
                onInitTitleBar(titleBar);
            }
        }
        return titleBar;
    }

    protected void onInitTitleBar(TitleBar titleBar) {
        addPaddingTopEqualStatusBarHeight(titleBar);
    }

    public void onSupportCreate(@Nullable Bundle savedInstanceState) {

    }

    public void onSupportVisible() {

    }

    public void onSupportInvisible() {

    }

    public void onSupportDestroy() {

    }

    public void onInitParam(Bundle bundle) {

    }

    public abstract int getLayoutId();

    public Context getContext() {
        return this;
    }

    /**
     * The activity's own fragment manager serves as its child manager, so onBack, onKeyEvent and
     * getChildBehavior use the same call as they do in BaseFragment.
     */
    public FragmentManager getChildFragmentManager() {
        return getSupportFragmentManager();
    }

    /**
     * An activity has no parent fragment manager, so this returns null.
     */
    public FragmentManager getParentFragmentManager() {
        return null;
    }
}

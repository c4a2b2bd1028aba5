/*
 * Base fragment that follows the pattern of BaseActivity. onCreateView passes the arguments (or an
 * empty bundle) to onInitParam and inflates getLayoutId. onViewCreated then binds View fields by
 * name and calls onSupportCreate. Visibility reaches onSupportVisible and onSupportInvisible from
 * three sources: resume and pause, hide and show, and the user-visible hint. Back and key events
 * are passed down to child fragments, while finish and startFragment send requests up to the
 * nearest parent fragment or host that implements the matching listener.
 */
package com.renberia.app.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dravavio.tool.utils.BarUtils;
import com.dravavio.tool.utils.ViewUtils;
import com.dravavio.widget.titlebar.TitleBar;

import java.lang.reflect.Field;
import java.util.List;

public abstract class BaseFragment extends Fragment implements OnBackListener, OnKeyListener {
    private View rootView;
    /**
     * Stored in onAttach and returned by getContext, which both autoFindView and getParentBehavior
     * rely on.
     */
    private Context context;
    private TitleBar titleBar;

    @Deprecated
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments() == null ? new Bundle() : getArguments();
        onInitParam(bundle);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Deprecated
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        autoFindView(this);
        onSupportCreate(savedInstanceState);
    }

    // Binds View fields of subclasses to the views whose resource id matches the field name
    private void autoFindView(Object object) {
        // Works like the binding in BaseActivity, except that views are searched only inside
        // rootView, so onCreateView must have run first. The walk stops before BaseFragment, which
        // leaves rootView, context and titleBar untouched.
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
        } while (!clazz.getName().equals(BaseFragment.class.getName()));
    }

    @Deprecated
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This is computed before super changes the hint, so it tells whether the value really
        // changes.
        boolean isVisibilityChanged = isVisibleToUser != getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        // Only a resumed fragment reports visibility here. A fragment that is not yet resumed
        // reports it later from onResume, so the hook is not fired twice.
        if (isResumed() && isVisibilityChanged) {
            if (getUserVisibleHint()) {
                onSupportVisible();
            } else {
                onSupportInvisible();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Unlike the hint path, this fires whether or not the fragment is resumed.
        if (hidden) {
            onSupportInvisible();
        } else {
            onSupportVisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment that is hidden or off-page is not reported as visible on resume. The same
        // check in onPause keeps the visible and invisible calls paired.
        if (getUserVisibleHint() && !isHidden()) {
            onSupportVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint() && !isHidden()) {
            onSupportInvisible();
        }
    }

    @Deprecated
    @Override
    public void onStart() {
        super.onStart();
    }

    @Deprecated
    @Override
    public void onStop() {
        super.onStop();
    }

    @Deprecated
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unlike BaseActivity, the destroy hook here runs only from onDestroy.
        onSupportDestroy();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public Context getContext() {
        return context;
    }

    public <T extends View> T findViewById(@IdRes int id) {
        // Searches only the inflated layout. rootView is null before onCreateView, so an earlier
        // call throws a NullPointerException.
        return rootView.findViewById(id);
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public boolean onBack() {
        // Asks child fragments in list order and stops at the first that handles the press.
        // BaseActivity.onBack reaches this method through the activity's fragments.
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
        // Goes through the activity, so the whole chain that starts at BaseActivity.onBack runs.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    public void finish() {
        // Does nothing when no ancestor or host implements the listener. The tag, class name and
        // arguments let the receiver identify which fragment asked.
        if (getParentBehavior(OnChildFragmentFinishListener.class) != null) {
            getParentBehavior(OnChildFragmentFinishListener.class).onChildFragmentFinish(getTag(), getClass().getName(), getArguments());
        }
    }

    public void startFragment(String className, String tag, Bundle bundle) {
        if (getParentBehavior(OnChildFragmentStartListener.class) != null) {
            getParentBehavior(OnChildFragmentStartListener.class).onChildFragmentStart(className, tag, bundle);
        }
    }

    @SuppressWarnings("unchecked")
    protected <T> T getParentBehavior(Class<T> clazz) {
        // Walks up the parent fragments and returns the first one that is an instance of clazz.
        // Past the top it tests the stored context, normally the host activity, and returns null
        // if that does not match either. For example, the child of a plain fragment inside an
        // activity that implements the listener gets the activity.
        Fragment fragment = this;
        while (true) {
            fragment = fragment.getParentFragment();
            if (fragment == null) {
                if (getContext()!=null && clazz.isAssignableFrom(getContext().getClass()))
                    return (T) getContext();
                return null;
            }
            if (clazz.isAssignableFrom(fragment.getClass())) {
                return (T) fragment;
            }
        }
    }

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
        // Searched on first use because the views exist only after onCreateView. While the layout
        // has no TitleBar, this returns null and the search repeats on the next call.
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

    protected void addPaddingTopEqualStatusBarHeight(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            BarUtils.addPaddingTopEqualStatusBarHeight(view);
        }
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
}

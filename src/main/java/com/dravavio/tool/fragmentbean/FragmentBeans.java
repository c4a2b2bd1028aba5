package com.dravavio.tool.fragmentbean;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/** Gives the same fragment for the same bean on every call. */
public final class FragmentBeans {

    private FragmentBeans() {
    }

    /**
     * A fragment in the manager of the bean's class (and tag, when it has one), else the one the
     * bean made before, else a new one made from the class name with the bean's arguments.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T findOrNewFragment(FragmentManager manager, FragmentBean<T> bean) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.getClass().getName().equals(bean.className) && (bean.tag == null || bean.tag.equals(fragment.getTag()))) {
                bean.fragment = (T) fragment;
                return bean.fragment;
            }
        }
        if (bean.fragment == null) {
            bean.fragment = (T) manager.getFragmentFactory().instantiate(FragmentBeans.class.getClassLoader(), bean.className);
            if (bean.arguments != null) {
                bean.fragment.setArguments(bean.arguments);
            }
        }
        return bean.fragment;
    }
}

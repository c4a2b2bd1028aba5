package com.dravavio.tool.fragmentbean;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** Describes a fragment by class name, optional tag and arguments, and remembers the one made from it. */
public class FragmentBean<T extends Fragment> {

    final String tag;
    final String className;
    final Bundle arguments;
    T fragment;

    public FragmentBean(String tag, String className, Bundle arguments) {
        this.tag = tag;
        this.className = className;
        this.arguments = arguments;
    }
}

package com.ximalaya.ting.android.firework.base;

import androidx.fragment.app.Fragment;

/**
 * The fragment a firework pop-up is shown in; it is added with the tag "pop_fragment" and found
 * by that tag and this type.
 */
public class PopFragment extends Fragment {
}

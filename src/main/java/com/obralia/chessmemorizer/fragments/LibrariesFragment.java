/*
 * Displays a static layout listing libraries; the only behaviour beyond inflating it is an
 * analytics event logged each time the fragment is created.
 */
package com.obralia.chessmemorizer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.obralia.chessmemorizer.light.R;

public class LibrariesFragment extends BaseFragment {

    /**
     * Creates the fragment with an empty argument bundle; onCreate checks for arguments but reads
     * nothing from them.
     */
    public static LibrariesFragment newInstance() {
        LibrariesFragment fragment = new LibrariesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public LibrariesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Answers.getInstance().logCustom(new CustomEvent("Showing fragment").putCustomAttribute("Fragment", "LibrariesFragment"));
        if (getArguments() != null) {
        }
    }

    /**
     * Returns the inflated layout as is, with no listeners or state attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_libraries, container, false);
    }

}

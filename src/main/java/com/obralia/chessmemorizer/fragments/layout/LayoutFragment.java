/*
 * Shows one layout resource picked by the caller. newInstance stores the resource id in the
 * argument bundle, onCreate copies it into layoutResId, and onCreateView inflates it without
 * attaching it to the container.
 */
package com.obralia.chessmemorizer.fragments.layout;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LayoutFragment extends Fragment {
    private int layoutResId;

    public static LayoutFragment newInstance(int layoutResId) {
        LayoutFragment fragment = new LayoutFragment();
        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            if (getArguments().containsKey("layoutResId")) {
                // If the arguments lack this key, layoutResId keeps its default of 0, and that is
                // the id passed to inflate.
                layoutResId = getArguments().getInt("layoutResId");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(layoutResId, container, false);
    }

}

/*
 * Shows a static layout crediting image sources and logs an analytics event each time the fragment
 * is created. Only one text view is wired up, so that links inside its text respond to taps.
 */
package com.obralia.chessmemorizer.fragments;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.obralia.chessmemorizer.light.R;

public class CopyrightImagesFragment extends BaseFragment {

    public CopyrightImagesFragment() {
    }

    /**
     * Factory that attaches an empty argument bundle, the same pattern the other fragments use;
     * nothing reads those arguments back.
     */
    public static CopyrightImagesFragment newInstance() {
        CopyrightImagesFragment fragment = new CopyrightImagesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Answers.getInstance().logCustom(new CustomEvent("Showing fragment").putCustomAttribute("Fragment", "CopyrightImagesFragment"));
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.copyright_images_fragment, container, false);
        TextView tvLinksFreePik = (TextView) layout.findViewById(R.id.tvLinkFreePik);
        // LinkMovementMethod makes link spans in the text clickable; without it they render but
        // ignore taps.
        tvLinksFreePik.setMovementMethod(LinkMovementMethod.getInstance());
        return layout;
    }
}

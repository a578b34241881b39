/*
 * Shows the FAQ as a local HTML page inside a WebView, with the asset file name taken from a
 * string resource, so the name can vary with the resource configuration. Creation is logged as an
 * analytics event.
 */
package com.obralia.chessmemorizer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.obralia.chessmemorizer.light.R;

public class FaqFragment extends BaseFragment {

    public static FaqFragment newInstance() {
        FaqFragment fragment = new FaqFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public FaqFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Answers.getInstance().logCustom(new CustomEvent("Showing fragment").putCustomAttribute("Fragment", "FAQFragment"));
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_faq, container, false);

        // JavaScript is switched on before the page loads, so scripts in the FAQ page run.
        WebView webView = (WebView) layout.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl("file:///android_asset/" + getString(R.string.faq_file));
        return layout;
    }

}

/*
 * Shows a screen with three image buttons: two open web pages in an external app, and the third
 * hands a mail request to the host activity. onAttach requires the host to implement Listener and
 * keeps it until onDetach. The mail path goes through that reference, while the two URL paths only
 * need the activity for string lookup and startActivity. A custom analytics event records each
 * creation of the fragment.
 */
package com.obralia.chessmemorizer.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.obralia.chessmemorizer.light.R;

public class AboutMeFragment extends BaseFragment implements View.OnClickListener {

    public static AboutMeFragment newInstance() {
        AboutMeFragment fragment = new AboutMeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public AboutMeFragment() {
        // Required empty public constructor
    }

    /**
     * Host activity cast in onAttach; null outside the attach–detach window.
     */
    private Listener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Answers.getInstance().logCustom(new CustomEvent("Showing fragment").putCustomAttribute("Fragment", "AboutMeFragment"));
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_about_me, container, false);
        // All three buttons share this fragment as click listener, and onClick tells them apart by
        // view id.
        ImageButton ibFacebook = (ImageButton) layout.findViewById(R.id.ibFacebook);
        ImageButton ibPlaystore = (ImageButton) layout.findViewById(R.id.ibPlaystore);
        ImageButton ibMail = (ImageButton) layout.findViewById(R.id.ibMail);

        ibFacebook.setOnClickListener(this);
        ibPlaystore.setOnClickListener(this);
        ibMail.setOnClickListener(this);

        return layout;
    }

    public void openFacebook() {
        // Reads the URL from resources through the activity, so this needs the fragment to be
        // attached.
        openUrl(getActivity().getString(R.string.url_facebook));
    }

    public void openPlaystore() {
        openUrl(getActivity().getString(R.string.url_playstore_obralia));
    }

    public void openMail() {
        // Needs listener to be set. It is assigned when a Context is attached and cleared again in
        // onDetach().
        listener.onMailRequested();
    }


    /**
     * Builds an ACTION_VIEW intent from the parsed URL and lets the system pick the app that opens
     * it.
     */
    private void openUrl(String urlString) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        startActivity(browserIntent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host lacks Listener, so later listener calls can rely on
        // the cast.
        if (context instanceof Listener) {
            listener = (Listener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Must be implemented by the activity that contains this fragment.
     */
    public interface Listener {

        void onMailRequested();
    }


    @Override
    public void onClick(View v) {
        // Ids not listed here fall through without action.
        switch (v.getId()) {
            case R.id.ibMail:
                openMail();
                break;
            case R.id.ibPlaystore:
                openPlaystore();
                break;
            case R.id.ibFacebook:
                openFacebook();
                break;
        }
    }

}

/*
 * Shows the feature list with one button tied to ad removal, whose label and click behaviour
 * depend on ad state held by the host activity. The host must implement Listener, which is checked
 * in onAttach. onCreateView then reads areAdsDisabled to pick the button text, and each click asks
 * again, so the answer reflects any change since the view was built.
 */
package com.obralia.chessmemorizer.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.obralia.chessmemorizer.light.R;

public class FeaturesFragment extends BaseFragment implements View.OnClickListener {

    public static FeaturesFragment newInstance() {
        FeaturesFragment fragment = new FeaturesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public FeaturesFragment() {
        // Required empty public constructor
    }

    /**
     * Set in onAttach and cleared in onDetach; onCreateView and onClick both need it non-null,
     * which holds because onAttach runs before them in the fragment lifecycle.
     */
    private Listener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Answers.getInstance().logCustom(new CustomEvent("Showing fragment").putCustomAttribute("Fragment", "FeaturesFragment"));
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_features, container, false);
        Button btnDisableAds = (Button) layout.findViewById(R.id.btnDisableAds);
        // The default label comes from the layout; it is replaced only when ads are already off at
        // view creation.
        if (listener.areAdsDisabled()) {
            btnDisableAds.setText(R.string.disabled_ads);
        }

        btnDisableAds.setOnClickListener(this);
        return layout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A click while ads are already off only shows a short toast; otherwise the request is
            // handed to the host.
            case R.id.btnDisableAds:
                if (listener.areAdsDisabled()) {
                    Toast.makeText(getActivity(), R.string.ads_disabled_already, Toast.LENGTH_SHORT).show();
                } else {
                    listener.onDisableAdsRequested();
                }
                break;
        }
    }

    /**
     * Must be implemented by the activity that contains this fragment.
     */
    public interface Listener {
        boolean areAdsDisabled();

        /**
         * Called by onClick only while areAdsDisabled returns false.
         */
        void onDisableAdsRequested();
    }

}

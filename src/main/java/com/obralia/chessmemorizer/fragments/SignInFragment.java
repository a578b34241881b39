/*
 * Offers a choice between signing in and skipping sign-in, and passes that choice to the host
 * activity through SignInListener. The sign-in button calls onSignIn() directly. The skip button
 * first opens a confirmation dialog from DialogFactory, whose two listeners call onSkipConfirmed()
 * or onSignIn(). The listener is taken from the context in onAttach and cleared in onDetach.
 */
package com.obralia.chessmemorizer.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.common.SignInButton;
import com.obralia.chessmemorizer.helper.DialogFactory;
import com.obralia.chessmemorizer.light.R;

public class SignInFragment extends BaseFragment {
    /**
     * The host activity; the click handlers read this field when a click happens, not when the
     * handlers are created.
     */
    private SignInListener listener;

    public static SignInFragment newInstance() {
    	SignInFragment fragment = new SignInFragment();
        Bundle args = new Bundle();
        // The bundle is empty, and onCreate(Bundle) reads nothing from it.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        SignInButton signInButton = (SignInButton) view.findViewById(R.id.btnSignIn);
        
        Button skipButton = (Button)view.findViewById(R.id.btnSkipSignIn);
        // Skipping does not happen at once: the dialog lets the user confirm the skip or still
        // choose to sign in.
        skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setup popup to check
				DialogFactory.getInstance()
					.createSkipDialog(getActivity(), new DialogInterface.OnClickListener() {
						// The first listener passed to createSkipDialog leads to
						// onSkipConfirmed(), and the second leads to onSignIn().
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// skip
							listener.onSkipConfirmed();
						}
					}, 
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// sign in
							listener.onSignIn();
						}
					})
					.show();
			}
		});
        
        // Takes the same onSignIn() path as the dialog's second listener, but without the
        // confirmation step.
        signInButton.setOnClickListener( new View.OnClickListener() {
        	@Override
        	public void onClick(View view) {
        		listener.onSignIn();
        	}
        });

        return view;
    }
	
    // Container Activity must implement this interface
    public interface SignInListener {
    	public void onSkipConfirmed();
    	public void onSignIn();
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checks the type before the cast, so a host without SignInListener gets a
        // RuntimeException here instead of a ClassCastException.
        if (!(context instanceof SignInListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        listener = (SignInListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference taken in onAttach(Context).
        listener = null;
    }
}

/*
 * Pops up a dialog that announces a newly reached level and then closes itself. newInstance stores
 * the level as a long in the arguments, and onCreate copies it to newLevel. onCreateView writes it
 * into the text view after the localized level label. onResume sizes the dialog window and starts
 * a bounce animation, and the end of that animation schedules the dismissal.
 */
package com.obralia.chessmemorizer.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.obralia.chessmemorizer.light.R;

public class NewLevelFragment extends DialogFragment {
	TextView levelText;
	private static final String ARG_NEW_LEVEL = "newLevel";
	/**
	 * Stays 0 when the fragment has no arguments, so the text then reads the level label followed
	 * by 0.
	 */
	private long newLevel;

    public static NewLevelFragment newInstance(long newLevel) {
    	NewLevelFragment fragment = new NewLevelFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_NEW_LEVEL, newLevel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            newLevel = getArguments().getLong(ARG_NEW_LEVEL);
        }
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_new_level, container, false);
        
        levelText = (TextView) view.findViewById(R.id.tvNewLevel);
        // For example, a newLevel of 7 shows the level string, a space, then 7.
        levelText.setText(getString(R.string.level) + " " + newLevel);

        return view;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Sets the window size on each resume from the popup_width and popup_height dimension
		// resources.
		getDialog().getWindow()
	           .setLayout(getResources().getDimensionPixelSize(R.dimen.popup_width),
	        		   getResources().getDimensionPixelSize(R.dimen.popup_height));
		
		// apply animation to textview
		Techniques t = Techniques.BounceIn;
		// BounceIn runs over 1500 ms. The listener's onAnimationEnd then schedules dismiss() 1000 ms
		// later, on the current thread's looper, and only while isAdded() is true.
		YoYo.with(t)
        .interpolate(new AccelerateDecelerateInterpolator())
        .duration(1500L)
        .withListener( new Animator.AnimatorListener(){
			// The start, cancel and repeat events need no action; only the end of the animation
			// leads to the dismissal.
			@Override
			public void onAnimationStart(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				// dismiss popup after a second
				if (NewLevelFragment.this.isAdded()) {
					new Handler().postDelayed( new Runnable() {
				        @Override
				        public void run() {
				            NewLevelFragment.this.dismiss();
				        }
				    }, 1000L );
				}
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
        })
        .playOn(levelText);
	}
}

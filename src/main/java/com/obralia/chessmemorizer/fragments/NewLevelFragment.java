package com.obralia.chessmemorizer.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.n;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.obralia.chessmemorizer.light.R;

/**
 * Popup announcing a reached level. newInstance takes the number shown as "Level N".
 */
public class NewLevelFragment extends n {
	TextView levelText;
	private static final String ARG_NEW_LEVEL = "newLevel";
	private long newLevel;

    public static NewLevelFragment newInstance(long newLevel) {
    	NewLevelFragment fragment = new NewLevelFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_NEW_LEVEL, newLevel);
        fragment.g(args);
        return fragment;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if (i() != null) {
            newLevel = i().getLong(ARG_NEW_LEVEL);
        }
    }

	@Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_new_level, container, false);
        
        levelText = (TextView) view.findViewById(R.id.tvNewLevel);
        // If no bundle was present, newLevel keeps its default of 0.
        levelText.setText(a(R.string.level) + " " + newLevel);

        return view;
    }
	
	@Override
	public void v() {
		super.v();
		
		// The window size comes from popup_width and popup_height rather than from the layout.
		b().getWindow()
	           .setLayout(l().getDimensionPixelSize(R.dimen.popup_width),
	        		   l().getDimensionPixelSize(R.dimen.popup_height));
		
		// apply animation to textview
		com.b.a.a.b_2 t = com.b.a.a.b_2.BounceIn;
		// BounceIn runs over 1500 ms. The listener's second callback then schedules a() 1000 ms
		// later, on the current thread's looper, and only while o() is true.
		com.b.a.a.c_2.a(t)
        .a(new AccelerateDecelerateInterpolator())
        .a(1500L)
        .a( new com.nineoldandroids.a.a.a_2(){
			@Override
			public void a(com.nineoldandroids.a.a animation) {
			}
			@Override
			public void b(com.nineoldandroids.a.a animation) {
				// dismiss popup after a second
				if (NewLevelFragment.this.o()) {
					new Handler().postDelayed( new Runnable() {
				        @Override
				        public void run() {
				            NewLevelFragment.this.a();
				        }
				    }, 1000L );
				}
			}
			@Override
			public void c(com.nineoldandroids.a.a animation) {
			}
        })
        .a(levelText);
	}
}

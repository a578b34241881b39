/*
 * Shows one player's result for a mini game: wrong and correct counts, accuracy on a progress
 * wheel and the time taken. newInstance puts the Score, game mode and dev flag into the arguments,
 * onCreate reads them back into fields, and onCreateView fills the views from those fields.
 */
package com.obralia.chessmemorizer.ui.result;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obralia.chessmemorizer.game.Score;
import com.obralia.chessmemorizer.fragments.BaseFragment;
import com.obralia.chessmemorizer.helper.TimeFormatter;
import com.obralia.chessmemorizer.light.R;
import com.obralia.chessmemorizer.model.GameMode;
import com.pnikosis.materialishprogress.ProgressWheel;

public class OnePlayerResultFragment extends BaseFragment {

	Score result;
	private GameMode gameType;
	/**
	 * When true, the accuracy wheel jumps to its value instead of animating.
	 */
	boolean devModeEnabled = false;

	public static OnePlayerResultFragment newInstance(Score result, GameMode type, boolean devModeEnabled) {
	    OnePlayerResultFragment fragment = new OnePlayerResultFragment();
	    Bundle args = new Bundle();
	    args.putSerializable("RESULT_DATA", result);
	    args.putSerializable("ARG_GAMETYPE", type);
	    args.putBoolean("DEV_MODE_ENABLED", devModeEnabled);
	    fragment.setArguments(args);
	    return fragment;
	}
	
	public OnePlayerResultFragment() {

	  }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields are filled only when arguments exist, as newInstance always provides them.
        if (getArguments() != null) {
            result = (Score) getArguments()
                    .getSerializable("RESULT_DATA");
            gameType = (GameMode) getArguments().getSerializable("ARG_GAMETYPE");
            devModeEnabled = getArguments().getBoolean("DEV_MODE_ENABLED");
        }
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mini_game_result_one_player, container, false);
		final TextView accuracyText = (TextView) view.findViewById(R.id.tvAccuracy);
		TextView timeText = (TextView) view.findViewById(R.id.tvTime);
		TextView correctText = (TextView) view.findViewById(R.id.tvCorrect);
		TextView wrongText = (TextView) view.findViewById(R.id.tvWrong);

		wrongText.setText(getString(R.string.wrong) + ": " + result.getWrong());
		correctText.setText(getString(R.string.correct) + ": " + result.getCorrect());
		
		ProgressWheel accuracyWheel = (ProgressWheel) view.findViewById(R.id.wheel_accuracy);
		accuracyWheel.setRimColor(Color.LTGRAY);
		accuracyWheel.setCircleRadius(getResources().getDimensionPixelSize(R.dimen.wheel_width_small));
		accuracyWheel.setBarWidth(getResources().getDimensionPixelSize(R.dimen.wheel_bar_width));
		accuracyWheel.setSpinSpeed(0.5f);
		
		// getAccuracy() is a percentage scaled to the wheel's 0 to 1 range: 75 becomes 0.75 and is
		// shown as "75%".
		float progress = result.getAccuracy() / 100.0f;
		if (devModeEnabled) {
			accuracyWheel.setInstantProgress(progress);
			// The int cast truncates, so a progress of 0.759 is shown as "75%".
			accuracyText.setText((int)(progress * 100) + "%");
	    } else {
	    	// The callback rewrites the label on each wheel update, so the percentage climbs with
	    	// the animation until it reaches the final value.
	    	accuracyWheel.setCallback(new ProgressWheel.ProgressCallback() {
				@Override
				public void onProgressUpdate(float value) {
					try {
						accuracyText.setText((int)(value * 100)+ "%");
					} catch (Exception ignored) {

					}
				}
			});
	    	accuracyWheel.setProgress(progress);
	    }
		// The time is always formatted, but Training mode then hides it.
		timeText.setText(getString(R.string.your_time) + " " + com.obralia.chessmemorizer.helper.TimeFormatter.formatTime(result.getTime(), true));
		if(gameType == GameMode.Training) {
			timeText.setVisibility(View.GONE);
		}
		return view;
	}
}

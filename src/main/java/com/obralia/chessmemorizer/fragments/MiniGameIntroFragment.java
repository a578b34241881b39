/*
 * Shows the intro screen for a mini-game: title, description and game mode from the fragment
 * arguments. Both the Play and Demo buttons report to the host through
 * IntroListener.onPlayClicked, Demo with GameMode.Demo. In Level mode the description is hidden,
 * and a database listener registered through the host reads the stored progress for this exercise
 * and shows the matching difficulty level. Other modes hide the difficulty views. The host must
 * implement IntroListener, which is held from onAttach until onDetach.
 */
package com.obralia.chessmemorizer.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obralia.chessmemorizer.helper.ProgressUtils;
import com.obralia.chessmemorizer.light.R;
import com.obralia.chessmemorizer.model.Exercise;
import com.obralia.chessmemorizer.model.GameMode;

public class MiniGameIntroFragment extends BaseFragment {
    private static final String MINIGAME_TYPE = "MINIGAME_TYPE";
    private static final String GAME_TYPE ="GAME_TYPE";

    private Exercise miniGameType;
    private GameMode gameMode;

    private IntroListener listener;

    /**
     * Both values go into the arguments bundle so that onCreate can read them back under the same
     * keys.
     */
    public static MiniGameIntroFragment newInstance(Exercise miniGameType, GameMode gameMode) {
        MiniGameIntroFragment fragment = new MiniGameIntroFragment();
        Bundle args = new Bundle();
        args.putSerializable(MINIGAME_TYPE, miniGameType);
        args.putSerializable(GAME_TYPE, gameMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.miniGameType = (Exercise) getArguments().getSerializable(MINIGAME_TYPE);
            this.gameMode = (GameMode) getArguments().getSerializable(GAME_TYPE);
        }
    }

    /**
     * Expects both arguments to be set, since the labels are filled directly from gameMode and
     * miniGameType.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_minigame_intro, container, false);

        TextView nameMiniGame = (TextView) view.findViewById(R.id.tvNameMiniGame);
        TextView description = (TextView) view.findViewById(R.id.tvDescription);
        TextView gameTypeView = (TextView) view.findViewById(R.id.tvGameType);
        final TextView difficulty= (TextView) view.findViewById(R.id.tvDifficulty);
        final TextView difficultyDescription = (TextView) view.findViewById(R.id.tvDifficultyDescription);
        Button btnPlay = (Button) view.findViewById(R.id.btnPlay);
        Button btnDemo = (Button) view.findViewById(R.id.btnDemo);

        gameTypeView.setText(gameMode.name());
        nameMiniGame.setText(miniGameType.getTitle(getActivity()));
        description.setText(miniGameType.getFullDescription(getActivity()));

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPlayClicked(miniGameType, gameMode);
            }
        });

        btnDemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onDemoClicked would open this same intro again, so the demo starts here.
                listener.onPlayClicked(miniGameType, GameMode.Demo);
            }
        });
        if (gameMode == GameMode.Level) {
            description.setVisibility(View.GONE);
            listener.addDifficultyListener(new ValueEventListener() {
                // The snapshot value's text is parsed as a JSON object. The number under this
                // exercise's key is the progress, which ProgressUtils maps to a level. A missing
                // snapshot, a missing key or a non-numeric value leaves the level at 0.
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    JsonObject dataSnapshotJson=null;
                    if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                        String dataSnapshotString = dataSnapshot.getValue().toString();
                        dataSnapshotJson = new JsonParser().parse(dataSnapshotString).getAsJsonObject();
                    }
                    int level=0;
                    try {
                        int progress = dataSnapshotJson.get(miniGameType.getKey()).getAsInt();
                        level = ProgressUtils.getLevelForType(miniGameType, progress);

                    } catch (Exception ignored) {
                    }
                    // Views are updated only while isAdded() is true.
                    if (isAdded()) {
                        difficulty.setText(MiniGameIntroFragment.this.getString(R.string.difficulty) + ": " + level);
                        difficultyDescription.setText(miniGameType.getLevelDescription(getActivity(), level));
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } else {
            difficulty.setVisibility(View.GONE);
            difficultyDescription.setVisibility(View.GONE);
        }
        // Dismisses the host's progress dialog once the view is built.
        listener.dismissProgressDialog();
        return view;
    }


    @Override
    public void onAttach(Context context) {
        // A host that does not implement IntroListener fails here with a ClassCastException.
        super.onAttach(context);
        try {
            listener = (IntroListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    /**
     * Implemented by the hosting activity, which receives the chosen exercise and mode and
     * registers the difficulty listener.
     */
    public interface IntroListener {
        void onPlayClicked(Exercise miniGameType, GameMode gameMode);

        void onDemoClicked(Exercise miniGameType);

        void addDifficultyListener(ValueEventListener listener);

        void dismissProgressDialog();
    }
}

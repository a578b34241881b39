package com.obralia.chessmemorizer.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obralia.chessmemorizer.helper.ProgressUtils;
import com.obralia.chessmemorizer.light.R;
import com.obralia.chessmemorizer.model.Exercise;
import com.obralia.chessmemorizer.model.GameMode;

/**
 * Intro screen for one exercise and mode, with play and demo buttons. Level mode shows a
 * difficulty level instead of the description.
 */
public class MiniGameIntroFragment extends BaseFragment {
    private static final String MINIGAME_TYPE = "MINIGAME_TYPE";
    /**
     * This key differs from "ARG_GAME_TYPE", which MiniGameFragment reads.
     */
    private static final String GAME_TYPE ="GAME_TYPE";

    private Exercise miniGameType;
    private GameMode gameMode;

    private IntroListener listener;

    public static MiniGameIntroFragment newInstance(Exercise miniGameType, GameMode gameMode) {
        MiniGameIntroFragment fragment = new MiniGameIntroFragment();
        Bundle args = new Bundle();
        args.putSerializable(MINIGAME_TYPE, miniGameType);
        args.putSerializable(GAME_TYPE, gameMode);
        fragment.g(args);
        return fragment;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if (i() != null) {
            this.miniGameType = (Exercise) i().getSerializable(MINIGAME_TYPE);
            this.gameMode = (GameMode) i().getSerializable(GAME_TYPE);
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_minigame_intro, container, false);

        TextView nameMiniGame = (TextView) view.findViewById(R.id.tvNameMiniGame);
        TextView description = (TextView) view.findViewById(R.id.tvDescription);
        TextView gameType = (TextView) view.findViewById(R.id.tvGameType);
        final TextView difficulty= (TextView) view.findViewById(R.id.tvDifficulty);
        final TextView difficultyDescription = (TextView) view.findViewById(R.id.tvDifficultyDescription);
        Button btnPlay = (Button) view.findViewById(R.id.btnPlay);
        Button btnDemo = (Button) view.findViewById(R.id.btnDemo);

        gameType.setText(gameMode.name());
        nameMiniGame.setText(miniGameType.getTitle(j()));
        description.setText(miniGameType.getFullDescription(j()));

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPlayClicked(miniGameType, gameMode);
            }
        });

        btnDemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDemoClicked(miniGameType);
            }
        });
        // In Level mode the level is computed from the stored progress delivered through the
        // listener.
        if (gameMode == GameMode.Level) {
            description.setVisibility(View.GONE);
            listener.addDifficultyListener(new com.google.firebase.database.l() {
                @Override
                public void a(com.google.firebase.database.a dataSnapshot) {
                    com.google.gson.d dataSnapshotJson=null;
                    // A null snapshot or value leaves the JSON null. The lookup below then throws
                    // and the level stays 0.
                    if (dataSnapshot != null && dataSnapshot.a() != null) {
                        String dataSnapshotString = dataSnapshot.a().toString();
                        dataSnapshotJson = new com.google.gson.e().a(dataSnapshotString).j();
                    }
                    int level=0;
                    try {
                        // A missing key or any parse failure falls back to level 0.
                        int progress = dataSnapshotJson.a(miniGameType.getKey()).d();
                        level = ProgressUtils.getLevelForType(miniGameType, progress);

                    } catch (Exception ignored) {
                    }
                    // Views are updated only while o() is true.
                    if (o()) {
                        difficulty.setText(MiniGameIntroFragment.this.a(R.string.difficulty) + ": " + level);
                        difficultyDescription.setText(miniGameType.getLevelDescription(j(), level));
                    }
                }

                // Errors leave the difficulty texts unchanged.
                @Override
                public void a(com.google.firebase.database.b databaseError) {

                }
            });
        } else {
            difficulty.setVisibility(View.GONE);
            difficultyDescription.setVisibility(View.GONE);
        }
        listener.dismissProgressDialog();
        return view;
    }


    @Override
    public void a(Context context) {
        super.a(context);
        try {
            // The host must implement IntroListener; otherwise a ClassCastException naming the
            // host is thrown.
            listener = (IntroListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void d() {
        super.d();
        listener = null;
    }


    public interface IntroListener {
        void onPlayClicked(Exercise miniGameType, GameMode gameMode);

        void onDemoClicked(Exercise miniGameType);

        void addDifficultyListener(com.google.firebase.database.l fragment);

        void dismissProgressDialog();
    }
}

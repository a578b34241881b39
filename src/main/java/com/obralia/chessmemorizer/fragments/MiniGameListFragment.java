/*
 * Shows the exercises of one game mode as a scrolling list. newInstance stores the mode in the
 * arguments and onCreate reads it back. onCreateView then asks the host activity, through
 * MiniGameListListener, for the matching PieceCollection and hands both its items and the
 * collection to a MiniGameAdapter. The activity becomes the listener in onAttach, is dropped in
 * onDetach, and is asked to show its app bar whenever the fragment resumes.
 */
package com.obralia.chessmemorizer.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obralia.chessmemorizer.adapter.MiniGameAdapter;
import com.obralia.chessmemorizer.interfaces.PieceCollection;
import com.obralia.chessmemorizer.light.R;
import com.obralia.chessmemorizer.model.Exercise;
import com.obralia.chessmemorizer.model.GameMode;

import java.util.List;

/**
 * A fragment representing a list of MiniGames.
 * <p/>
 * Activities containing this fragment MUST implement the
 * interface.
 */
public class MiniGameListFragment extends BaseFragment {

    /**
     * The host activity, set in onAttach(Context) and cleared in onDetach(); onCreateView and
     * onResume both call it, so both depend on it being set.
     */
    private MiniGameListListener listener;

    /**
     * At its starting value of 1, onCreateView uses a single-column LinearLayoutManager; any value
     * above 1 would give a GridLayoutManager with that many spans.
     */
    private int columns = 1;
    private GameMode gameType;
    private PieceCollection gameList;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MiniGameListFragment() {
    }

    public static MiniGameListFragment newInstance(GameMode gameType) {
        MiniGameListFragment fragment = new MiniGameListFragment();
        Bundle args = new Bundle();
        // The same key string is read back in onCreate(Bundle), so the two must match.
        args.putSerializable("gameType", gameType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Stays null when the fragment has no arguments, and then none of the mode branches in
            // onCreateView matches.
            gameType = (GameMode) getArguments().getSerializable("gameType");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the back stack, so the app bar is shown
        // again each time this list comes back.
        listener.showAppBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_minigame_item_list, container, false);
        // Set the adapter
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.list);
        Context context = view.getContext();
        if (columns <= 1) {
        	recyclerView.setLayoutManager(new LinearLayoutManager(context));

        } else {
        	recyclerView.setLayoutManager(new GridLayoutManager(context, columns));
        }
        
        // Demo, Training and Level each map to one listener getter; for example, GameMode.Training
        // fills gameList with getTrainingGames().
        if (gameType == GameMode.Demo) {
        	gameList = this.listener.getDemoGames();
        } else if (gameType == GameMode.Training) {
        	gameList = this.listener.getTrainingGames();
        } else if (gameType == GameMode.Level) {
        	gameList = this.listener.getLevelGames();
        }
        // Depends on one of the branches above having set gameList; for a mode outside those
        // three, the field keeps the value it already had.
        List<Exercise> items = gameList.getItems();
        
        // The adapter receives the item list and also the collection it came from.
        recyclerView.setAdapter(new MiniGameAdapter(items, gameList, getActivity()));
        
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Rejects the host at attach time with a RuntimeException when it does not implement
        // MiniGameListListener, before any of its callbacks is used.
        if (context instanceof MiniGameListListener) {
            listener = (MiniGameListListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Supplies one PieceCollection for each listed game mode and lets this fragment show the
     * host's app bar.
     */
    public interface MiniGameListListener {
    	PieceCollection getDemoGames();
    	PieceCollection getTrainingGames();
    	PieceCollection getLevelGames();
    	
    	void showAppBar();
    }
}

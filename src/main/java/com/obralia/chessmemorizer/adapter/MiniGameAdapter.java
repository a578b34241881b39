/*
 * RecyclerView adapter that binds each Exercise in the given list to a card with a title, a short
 * description, a banner image, an optional price and an optional difficulty. The PieceCollection
 * supplies the game mode, the exercises it contains, the billing inventory, the levels and the
 * click target. Clicking a card calls its onExerciseSelected with that card's exercise. A price
 * label appears only for the CompareMaterial, PieceLegalMoves and PiecesAttacked cards, and only
 * outside demo mode when the exercise is piece-based and not contained in the collection.
 */
package com.obralia.chessmemorizer.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obralia.chessmemorizer.helper.ProgressUtils;
import com.obralia.chessmemorizer.helper.iap.util.Inventory;
import com.obralia.chessmemorizer.interfaces.PieceCollection;
import com.obralia.chessmemorizer.light.R;
import com.obralia.chessmemorizer.model.Exercise;
import com.obralia.chessmemorizer.model.GameMode;

import java.util.LinkedList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays the mini-games and forwards clicks
 * to the given {@link PieceCollection}.
 */
public class MiniGameAdapter extends RecyclerView.Adapter<MiniGameAdapter.MiniGameViewHolder> {

    /**
     * This is the caller's list itself, and getItemCount reads its size on each call.
     */
    private final List<Exercise> games;
    private final PieceCollection settings;
    private Context context;
    Inventory billingHelper;
    /**
     * The constructor fills this once, and populateViewHolder passes it to
     * ProgressUtils.getGameTypes on every bind.
     */
    List <Exercise> enabledGames = new LinkedList<Exercise>();

    public MiniGameAdapter(List<Exercise> items, PieceCollection settings, Context context) {
        games = items;
        this.settings = settings;
        this.context = context;

        // billingHelper stays null in demo mode; the price branches in populateViewHolder never run
        // there, because they also check isDemo.
        if (this.settings.getGameMode() != GameMode.Demo)
            billingHelper = this.settings.getBilling();

        // The checks run in a fixed order, so with all three contained the list reads
        // PieceLegalMoves, PiecesAttacked, CompareMaterial.
        if (this.settings.contains(Exercise.PieceLegalMoves))
            enabledGames.add(Exercise.PieceLegalMoves);
        if (this.settings.contains(Exercise.PiecesAttacked))
            enabledGames.add(Exercise.PiecesAttacked);
        if (this.settings.contains(Exercise.CompareMaterial))
            enabledGames.add(Exercise.CompareMaterial);
    }

    @Override
    public MiniGameViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        // Both overrides only forward to the public inflateViewHolder and populateViewHolder
        // methods.
        return this.inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final MiniGameViewHolder holder, int position) {
        this.populateViewHolder(holder, position);
    }

    public MiniGameAdapter.MiniGameViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself; the parent
        // supplies only the layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_minigame_item, parent, false);
        return new MiniGameViewHolder(itemView);
    }

    public void populateViewHolder(final MiniGameAdapter.MiniGameViewHolder holder, int position) {
        ProgressUtils.getGameTypes(settings.getLevelData(), 5, enabledGames);

        boolean isDemo = false;
        if (settings.getGameMode() == GameMode.Demo)
            isDemo = true;

        boolean pieceBased = games.get(position).isPieceBased();
        // True when the collection contains this exercise. Together with isDemo and pieceBased it
        // decides whether a price is shown.
        boolean ownedPiece = settings.contains(games.get(position));
        holder.gameType = games.get(position);
        holder.titleText.setText(games.get(position).getTitle(context));
        holder.descriptionText.setText(games.get(position).getShortDescription(context));
        // Holders are reused, so the price is hidden first. Only the three purchasable branches
        // below show it again, and a card reused from a priced exercise loses its old price.
        holder.priceText.setVisibility(View.GONE);

        // Each case sets the banner, and only the last three can also show a price. An exercise
        // without a case here leaves the banner as it was.
        switch (holder.gameType) {
            case BoardMemorizer:
                holder.bannerImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.photo_boardmemo));
                break;
            case PositionMemorizer:
                holder.bannerImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.photo_positionmemo));
                break;
            case SquareColor:
                holder.bannerImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.photo_squarecolor));
                break;
            case CompareMaterial:
                holder.bannerImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pawn_board_bg));
                if (!isDemo && pieceBased && !ownedPiece) {
                    holder.priceText.setVisibility(View.VISIBLE);
                    // Billing details are missing in demo mode or before the inventory loaded
                    try {
                        // A null billingHelper or a null result from getSkuDetails throws here.
                        // The catch then shows the plain buy label instead of a price.
                        holder.priceText.setText(billingHelper.getSkuDetails("sku_comparematerial").getPrice());
                    } catch (NullPointerException e) {
                        holder.priceText.setText(context.getString(R.string.buy));
                    }
                }
                break;
            case PieceLegalMoves:
                holder.bannerImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.photo_legalmoves));

                if (!isDemo && pieceBased && !ownedPiece) {
                    holder.priceText.setVisibility(View.VISIBLE);
                    try {
                        // This is the same price lookup as CompareMaterial, using this exercise's
                        // SKU key.
                        holder.priceText.setText(billingHelper.getSkuDetails("sku_piecelegalmoves").getPrice());
                    } catch (NullPointerException e) {
                        holder.priceText.setText(context.getString(R.string.buy));
                    }
                }
                break;
            case PiecesAttacked:
                holder.bannerImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.photo_piecesattacked));

                if (!isDemo && pieceBased && !ownedPiece) {
                    holder.priceText.setVisibility(View.VISIBLE);
                    try {
                        holder.priceText.setText(billingHelper.getSkuDetails("sku_piecesattacked").getPrice());
                    } catch (NullPointerException e) {
                        holder.priceText.setText(context.getString(R.string.buy));
                    }
                }
                break;
        }
        // Only Level mode sets the difficulty label. For example, a level of 3 reads "Difficulty:
        // 3".
        if (settings.getGameMode() == GameMode.Level) {
            holder.difficultyText.setVisibility(View.VISIBLE);
            // The number shown is whatever settings.getLevel returns for this exercise, widened to
            // long.
            long difficulty = settings.getLevel(holder.gameType);
            holder.difficultyText.setText("Difficulty: " + difficulty);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // holder.gameType is read at click time, so the click reports whichever exercise
                // was bound last to this holder.
                if (settings != null) {
                    settings.onExerciseSelected(holder.gameType);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    /**
     * Looks up the card's child views once per inflated item, so binding does not repeat
     * findViewById.
     */
    public class MiniGameViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView titleText;
        public final TextView descriptionText;
        /**
         * Not final: every bind overwrites it, and the click listener reads it.
         */
        public Exercise gameType;
        public final RelativeLayout cardLayout;
        public final ImageView bannerImage;
        public final TextView difficultyText;
        public final TextView priceText;

        public MiniGameViewHolder(View view) {
            super(view);
            itemView = view;
            titleText = (TextView) view.findViewById(R.id.id);
            descriptionText = (TextView) view.findViewById(R.id.content);
            cardLayout = (RelativeLayout) view.findViewById(R.id.llCard);
            bannerImage = (ImageView) view.findViewById(R.id.ivBanner);
            difficultyText = (TextView) view.findViewById(R.id.tvDifficulty);
            priceText = (TextView) view.findViewById(R.id.tvPrice);
        }

        @Override
        public String toString() {
            // Appends the description text to the default holder string.
            return super.toString() + " '" + descriptionText.getText() + "'";
        }
    }
}

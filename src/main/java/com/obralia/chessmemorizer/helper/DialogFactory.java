/*
 * Builds the app's AlertDialogs through one shared factory instance. Each method takes a Context
 * and the click listeners to run, wires them to buttons and returns the created dialog unshown, so
 * the caller decides when to call show(). The prompt dialogs are non-cancelable, so back presses
 * and outside touches do not close them and the user must pick a button. Several methods log an
 * Answers custom event when the dialog is built, not when it is displayed. The
 * training-preferences dialog presets its controls from AppPreferences, saves each change as the
 * user makes it, and hands the final choices to a MoveListener.
 */
package com.obralia.chessmemorizer.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.obralia.chessmemorizer.interfaces.MoveListener;
import com.obralia.chessmemorizer.light.R;
import com.obralia.chessmemorizer.model.Exercise;
import com.obralia.chessmemorizer.model.Perspective;

public class DialogFactory {
    private static DialogFactory instance;

    private DialogFactory() {

    }

    public static DialogFactory getInstance() {
        if( instance == null ) {
            instance = new DialogFactory();
        }

        return instance;
    }

    /**
     * The Answers event is logged even if the dialog is never shown. Cancel only dismisses the
     * dialog, while the sign-in button runs the caller's listener.
     */
    public AlertDialog createSignInDialog(Context context, DialogInterface.OnClickListener onSignInClicked) {
        Answers.getInstance().logCustom(new CustomEvent("Showing not signed in dialog"));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder
                .setMessage(context.getString(R.string.sign_in_message))
                .setTitle(context.getString(R.string.signin_required))
                .setCancelable(false)
                .setPositiveButton(R.string.sign_in, onSignInClicked)
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        return alertDialogBuilder.create();
    }

    /**
     * Both buttons delegate to the caller's listeners, so the dialog's own behavior is limited to
     * closing when a button is pressed.
     */
    public AlertDialog createSkipDialog(Context context, DialogInterface.OnClickListener onSkipClicked,
                                        DialogInterface.OnClickListener onSignInClicked) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder
                .setMessage(context.getString(R.string.skip_explanation))
                .setTitle(context.getString(R.string.info))
                .setCancelable(false)
                .setPositiveButton(R.string.sign_in, onSignInClicked)
                .setNegativeButton(R.string.skip, onSkipClicked);

        return alertDialogBuilder.create();
    }

    public AlertDialog createPurchaseDialog(Context context,
                                            Exercise exercise, String price,
                                            DialogInterface.OnClickListener onBuyClicked,
                                            DialogInterface.OnClickListener onCancelClicked,
                                            DialogInterface.OnClickListener onTryClicked) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // The message is the unlock_minigame resource formatted with the exercise title and then
        // the price, so the resource must accept two string arguments. The price also appears on
        // the buy button, after the buy label and a space.
        String message = String.format(context.getString(R.string.unlock_minigame), exercise.getTitle(context), price);

        alertDialogBuilder.setTitle(R.string.Activation)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.buy) + " " + price, onBuyClicked)
                .setNegativeButton(R.string.cancel, onCancelClicked);

        AlertDialog alertDialog = alertDialogBuilder.create();
        // The neutral demo button is set on the created dialog rather than on the builder; calling
        // setButton before show() still works, because the buttons are installed when the dialog
        // is first created on screen.
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.demo),
                onTryClicked);

        // The event carries the exercise key as the MiniGame attribute, so purchase prompts can be
        // counted per exercise.
        Answers.getInstance().logCustom(new CustomEvent("Showing purchase dialog")
                .putCustomAttribute("MiniGame", exercise.getKey()));

        return alertDialog;
    }

    public AlertDialog createLikeAppDialog(Context context, DialogInterface.OnClickListener onYes) {
        Answers.getInstance().logCustom(new CustomEvent("Showing like app dialog"));
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        // A null negative listener still closes the dialog when tapped, so declining just
        // dismisses it without a callback.
        alertBuilder.setTitle(R.string.short_question)
                .setMessage(R.string.like_app_message)
                .setCancelable(false)
                .setPositiveButton(R.string.yes_i_like_it, onYes)
                .setNegativeButton(R.string.no_do_not_bother_me, null);

        return alertBuilder.create();
    }

    public AlertDialog createRateAppDialog(Context context, DialogInterface.OnClickListener onRate) {
        Answers.getInstance().logCustom(new CustomEvent("Showing rate app dialog"));
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(R.string.rate_chessmemo)
                .setMessage(R.string.rate_dialog_message)
                .setCancelable(false)
                .setPositiveButton(R.string.sure, onRate)
                .setNegativeButton(R.string.nope, null);

        return alertBuilder.create();
    }

    /**
     * Generic one-button notice that takes its title and message as plain strings. Pressing OK
     * runs onOkClick and closes the dialog.
     */
    public AlertDialog createMessageDialog(Context context, String title, String message,
                                           DialogInterface.OnClickListener onOkClick) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder
                .setMessage(message)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, onOkClick);

        return alertDialogBuilder.create();
    }

    public AlertDialog createTrainingModeDialog(Context context, DialogInterface.OnClickListener onOkClick) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder
                .setMessage(context.getString(R.string.training_mode_explanation))
                .setTitle(context.getString(R.string.hint))
                .setCancelable(false)
                .setPositiveButton(R.string.ok, onOkClick);

        return alertDialogBuilder.create();
    }

    public AlertDialog createRankDialog(Context context, DialogInterface.OnClickListener onOkClick) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder
                .setMessage(context.getString(R.string.rank_message))
                .setTitle(context.getString(R.string.hint))
                .setCancelable(false)
                .setPositiveButton(R.string.ok, onOkClick);

        return alertDialogBuilder.create();
    }

    public AlertDialog createTrainingPreferencesDialog(final Context context,
                                                       final Exercise exercise,
                                                       final MoveListener listener) {
        // prepare training dialog
        if (!exercise.hasPositionTask()) {
            // Callers must handle this null, since no dialog is built for exercises without a
            // position task.
            return null;
        }
        AlertDialog.Builder dialogTrainingModeBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, because the dialog supplies its own container once setView is
        // applied.
        View dialogLayout = inflater.inflate(R.layout.training_preferences_dialog, null);
        dialogTrainingModeBuilder.setView(dialogLayout);

        final Spinner colorModeSpinner = (Spinner) dialogLayout.findViewById(R.id.spinnerColorMode);
        final TextView descriptionTv = (TextView) dialogLayout.findViewById(R.id.tvDescription);
        Button startButton = (Button) dialogLayout.findViewById(R.id.btnStart);

        final Switch showCoordinatesSwitch = (Switch) dialogLayout.findViewById(R.id.switchCoordinates);

        TextView colorModeLabel = (TextView) dialogLayout.findViewById(R.id.tvChooseColorMode);
        TextView piecesLabel = (TextView) dialogLayout.findViewById(R.id.tvPieces);

        View topDivider = dialogLayout.findViewById(R.id.dividerTop);
        View bottomDivider = dialogLayout.findViewById(R.id.dividerBottom);

        // pre-set show coordinates
        showCoordinatesSwitch.setChecked(AppPreferences.getInstance(context).getShowCoordinates(exercise));
        // The listener saves on every toggle, so the choice is kept even if the user leaves
        // without pressing Start.
        showCoordinatesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.getInstance(context).setShowCoordinates(isChecked, exercise);
            }
        });

        // pre-set number of pieces
        final NumberPicker npNumberOfPieces = (NumberPicker) dialogLayout.findViewById(R.id.npNumberPieces);

        // Only these two exercises use a piece count. The picker spans 2..32, opens at the stored
        // value (8 when nothing was saved) and stores each change at once.
        if (exercise == Exercise.PositionMemorizer || exercise == Exercise.CompareMaterial) {
            npNumberOfPieces.setMaxValue(32);
            npNumberOfPieces.setMinValue(2);

            npNumberOfPieces.setValue(AppPreferences.getInstance(context).getNumberOfPiecesTraining(exercise));
            npNumberOfPieces.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    AppPreferences.getInstance(context).setNumberOfPiecesTraining(newVal, exercise);
                }
            });
        } else {
            // hide number of pieces layout
            npNumberOfPieces.setVisibility(View.GONE);
            piecesLabel.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);
        }

        // populate spinner with different game modes for positionMemo games
        if (exercise == Exercise.PositionMemorizer || exercise == Exercise.BoardMemorizer) {
            // pre set spinner if already previously saved
            if (exercise == Exercise.PositionMemorizer) {
                // The stored Perspective code also serves as the spinner position. This relies on
                // the adapter order matching the codes used in the switch below: 0 white, 1 black,
                // 2 both colors.
                colorModeSpinner.setSelection(AppPreferences.getInstance(context).getPositionMemoColorMode().getCode());
            } else {
                colorModeSpinner.setSelection(AppPreferences.getInstance(context).getBoardMemoColorMode().getCode());
            }
            // A Spinner also reports its initial selection after layout, which fills the
            // description when the dialog opens and saves the same value again. For example,
            // picking position 1 for PositionMemorizer stores Perspective.fromCode(1) under the
            // position-memo key and shows the OnlyBlack description.
            colorModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // save selected color mode
                    if (exercise == Exercise.PositionMemorizer) {
                        AppPreferences.getInstance(context).setPositionMemoColorMode(Perspective.fromCode(position));
                    } else {
                        AppPreferences.getInstance(context).setBoardMemoColorMode(Perspective.fromCode(position));
                    }

                    // update description text
                    switch (position) {
                        case 0:
                            descriptionTv.setText(Perspective.OnlyWhite.getDescription(context));
                            break;
                        case 1:
                            descriptionTv.setText(Perspective.OnlyBlack.getDescription(context));
                            break;
                        case 2:
                            // Both exercises use position 2 for both colors, but each has its own
                            // description resource.
                            if (exercise == Exercise.PositionMemorizer) {
                                descriptionTv.setText(context.getString(R.string.gameColorModeBlackAndWhitePositionMemoDescription));
                            } else {
                                descriptionTv.setText(context.getString(R.string.gameColorModeBlackAndWhiteBoardMemoDescription));
                            }

                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        } else {
            // hide color mode spinner and description
            colorModeSpinner.setVisibility(View.GONE);
            colorModeLabel.setVisibility(View.GONE);
            topDivider.setVisibility(View.GONE);
        }

        // set click action for button
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the picker value, the spinner's perspective and the switch state to the
                // listener; this handler does not dismiss the dialog itself.
                listener.onMove(npNumberOfPieces.getValue(),
                        Perspective.fromCode(colorModeSpinner.getSelectedItemPosition()),
                        showCoordinatesSwitch.isChecked());
            }
        });

        // No builder buttons are set, so the layout's Start button is the only action, and the
        // dialog stays cancelable by default.
        return dialogTrainingModeBuilder.create();
    }
}

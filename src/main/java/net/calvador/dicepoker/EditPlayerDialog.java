/*
 * Collects a player name and an AI flag for either a new player or an existing one. onAttach reads
 * an optional Player from the arguments, builds the custom view and prefills it, and this must
 * happen before onCreateDialog, which embeds that view. A missing player selects new-player mode,
 * which changes the title and button labels. The positive button is enabled only while the name
 * field is non-empty, checked once when the dialog is shown and after every edit. After a button
 * notification, the caller reads the results through the getters.
 */
package net.calvador.dicepoker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

/**
 * Dialog for creating a new Player or editing an existing Player.
 */
public class EditPlayerDialog extends AbstractDialogFragment implements TextWatcher, DialogInterface.OnShowListener {

    /**
     * Argument key under which a caller passes a serialized Player to edit.
     */
    public static final String ARG_PLAYER_KEY = EditPlayerDialog.class.getName() + ".player";

    private boolean mNewPlayer;
    private View mCustomView;
    private CompoundButton mToggleAI;

    private EditText mPlayerName;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Player player = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            player = (Player) bundle.getSerializable(ARG_PLAYER_KEY);
        }
        // True when there are no arguments or no player is stored under the key.
        mNewPlayer = (player == null);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCustomView = inflater.inflate(R.layout.edit_player, null);
        mPlayerName = (EditText) mCustomView.findViewById(R.id.edit_player_name);
        mPlayerName.setText(player != null ? player.getName() : null);
        // For an existing player the cursor goes to the end of the prefilled name; for a new
        // player it goes to position 0.
        mPlayerName.setSelection(player != null ? player.getName().length() : 0);
        // The watcher is added after the prefill so that setText does not call
        // updatePositiveButton before any dialog exists.
        mPlayerName.addTextChangedListener(this);

        mToggleAI = (CompoundButton) mCustomView.findViewById(R.id.toggle_ai);
        // The toggle starts checked only for an existing player that is already an AI.
        mToggleAI.setChecked(player != null && player.isAI());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(mNewPlayer ? R.string.dialog_new_player_title : R.string.dialog_edit_player_title)
                .setView(mCustomView)
                .setPositiveButton(mNewPlayer ? R.string.dialog_new_player_positive : R.string.dialog_edit_player_positive,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                notifyPositiveButtonPressed();
                            }
                        })
                .setNegativeButton(mNewPlayer ? R.string.dialog_new_player_negative : R.string.dialog_edit_player_negative,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                notifyNegativeButtonPressed();
                            }
                        })
                .create();
        // Button enabling waits until the dialog is shown, because the alert's buttons are not
        // available before then.
        alertDialog.setOnShowListener(this);
        return alertDialog;
    }

    /**
     * Returns the text as typed, untrimmed, which may differ from the original player's name.
     */
    public String getPlayerName() {
        return mPlayerName.getText().toString();
    }

    public boolean isAI() {
        return mToggleAI.isChecked();
    }

    /**
     * Re-reads the original Player from the arguments, so it never reflects edits and is null in
     * new-player mode.
     */
    public Player getPlayer() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            return (Player) bundle.getSerializable(ARG_PLAYER_KEY);
        }
        return null;
    }

    /**
     * Unused TextWatcher callback; only afterTextChanged reacts to edits.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updatePositiveButton();
    }

    /**
     * Text made only of spaces counts as non-empty and leaves the button enabled.
     */
    private void updatePositiveButton() {
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(mPlayerName.getText()));
    }

    @Override
    public void onShow(DialogInterface dialog) {
        updatePositiveButton();
    }

    /**
     * Fixed in onAttach from whether a Player argument was present.
     */
    public boolean isNewPlayer() {
        return mNewPlayer;
    }
}

/*
 * Shows a two-button confirmation alert about deleting a saved game. Each button only forwards to
 * the base fragment's positive or negative notify hook, so deciding what happens to the saved game
 * is left outside this class.
 */
package net.calvador.dicepoker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Dialog for asking to delete a saved game.
 */
public class DeleteSavedGameDialog extends AbstractDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Title, message and both button labels come from string resources, and a new dialog is
        // built each time the fragment asks for one.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_delete_saved_game_title)
                .setMessage(R.string.dialog_delete_saved_game_message)
                .setPositiveButton(R.string.dialog_delete_saved_game_positive,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                notifyPositiveButtonPressed();
                            }
                        })
                .setNegativeButton(R.string.dialog_delete_saved_game_negative,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                notifyNegativeButtonPressed();
                            }
                        })
                .create();
    }
}

/*
 * Builds a confirmation dialog for ending the game, with its title, message and two button labels
 * taken from resources. It does not end anything itself: each button press is passed to the base
 * class's notify method, so the screen hosting the dialog decides what happens.
 */
package net.calvador.dicepoker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Private Dice Poker - Quit Game dialog
 * 
 * A dialog should confirm the end of the game. 
 *
 */
public class QuitGameDialog extends AbstractDialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_quit_game_title);
		builder.setMessage(R.string.dialog_quit_game_message);

		builder.setPositiveButton(R.string.dialog_quit_game_positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				notifyPositiveButtonPressed();
			}
		});
		builder.setNegativeButton(R.string.dialog_quit_game_negative, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				notifyNegativeButtonPressed();
			}
		});
		// No dismiss handling is added; closing without a button press triggers neither notify
		// call.
		return builder.create();
	}
}

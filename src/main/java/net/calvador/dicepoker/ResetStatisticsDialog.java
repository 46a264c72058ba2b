/*
 * Builds a confirmation dialog shown before a player's statistics are reset, with its title,
 * message and both button labels taken from resources. The dialog does no resetting itself: the
 * positive and negative buttons only call the base class's notify methods, so the hosting screen
 * runs resetStatistics, or skips it, in its listener.
 */
package net.calvador.dicepoker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Private Dice Poker - Reset Statics dialog
 * 
 * Before the statistics of a player can be reset, 
 * this dialog should ensure, that this operation is desired. 
 *
 */
public class ResetStatisticsDialog extends AbstractDialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_reset_statistics_title);
		builder.setMessage(R.string.dialog_reset_statistics_message);

		builder.setPositiveButton(R.string.dialog_reset_statistics_positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				notifyPositiveButtonPressed();
			}
		});
		builder.setNegativeButton(R.string.dialog_reset_statistics_negative, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				notifyNegativeButtonPressed();
			}
		});
		// Closing without a button press sends neither notification.
		return builder.create();
	}
}

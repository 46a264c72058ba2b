/*
 * Confirmation dialog for deleting a player. Its buttons forward to notifyPositiveButtonPressed
 * and notifyNegativeButtonPressed inherited from AbstractDialogFragment. The player it concerns is
 * passed as a serializable fragment argument under ARG_PLAYER_KEY.
 */
package net.calvador.dicepoker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;

public class DeletePlayerDialog extends AbstractDialogFragment {
	
	public static final String ARG_PLAYER_KEY = DeletePlayerDialog.class.getCanonicalName() + ".player";
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
					.setTitle(R.string.dialog_delete_player_title)
					.setMessage(R.string.dialog_delete_player_message)
					.setPositiveButton(R.string.dialog_delete_player_positive, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							notifyPositiveButtonPressed();
						}
					}).setNegativeButton(R.string.dialog_delete_player_negative, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							notifyNegativeButtonPressed();
						}
					}).create();
	}
	
	/**
	 * Returns null when no arguments were set; otherwise returns the value stored under
	 * ARG_PLAYER_KEY cast to Player.
	 */
	public Player getPlayer() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			return (Player) bundle.getSerializable(ARG_PLAYER_KEY);
		}
		return null;
	}
}

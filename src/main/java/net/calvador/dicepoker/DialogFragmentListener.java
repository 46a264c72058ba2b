/*
 * Callback contract reporting which button of a dialog fragment was pressed.
 */
package net.calvador.dicepoker;

import android.app.DialogFragment;

public interface DialogFragmentListener {
    public void onPositiveDialogButtonPressed(DialogFragment dialog);
    public void onNegativeDialogButtonPressed(DialogFragment dialog);
}

/*
 * Passes positive and negative button presses on to the hosting activity, but only if that
 * activity implements DialogFragmentListener; otherwise presses are silently dropped.
 */
package net.calvador.dicepoker;

import android.app.Activity;
import android.app.DialogFragment;

public abstract class AbstractDialogFragment extends DialogFragment {

	private DialogFragmentListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof DialogFragmentListener) {
			mListener = (DialogFragmentListener) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared on detach, so a press arriving afterwards reaches no listener instead of the old
		// activity.
		mListener = null;
	}

	protected void notifyPositiveButtonPressed() {
		if (mListener != null) {
			mListener.onPositiveDialogButtonPressed(this);
		}
	}

	protected void notifyNegativeButtonPressed() {
		if (mListener != null) {
			mListener.onNegativeDialogButtonPressed(this);
		}
	}
}

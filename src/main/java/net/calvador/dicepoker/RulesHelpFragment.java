/*
 * Inflates the rules layout as the view of the help's rules page, without attaching it to the
 * container.
 */
package net.calvador.dicepoker;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class RulesHelpFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.rules, null);
	}
}

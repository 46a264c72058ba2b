/*
 * Builds the settings screen from the preferences resource and handles one preference itself: the
 * reset-statistics entry opens a confirmation dialog instead of the default handling. When that
 * dialog's positive button is pressed, each stored player's statistics are reset and the storage
 * is written back.
 */
package net.calvador.dicepoker;

import android.app.DialogFragment;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Settings: sounds, and resetting the statistics of every stored player.
 */
public class SettingsActivity extends PreferenceActivity implements DialogFragmentListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Returning true marks the click as handled; every other key falls through to the default
		// handling.
		if ("pref_reset_statistics".equals(preference.getKey())) {
			new ResetStatisticsDialog().show(getFragmentManager(), "ResetStatisticsDialog");
			return true;
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public void onPositiveDialogButtonPressed(DialogFragment dialog) {
		if (dialog instanceof ResetStatisticsDialog) {
			try {
				Storage storage = Storage.read(this);
				for (Player player : storage.getPlayers().values()) {
					player.resetStatistics();
				}
				storage.save(this);
			} catch (IOException | GeneralSecurityException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onNegativeDialogButtonPressed(DialogFragment dialog) {
	}
}

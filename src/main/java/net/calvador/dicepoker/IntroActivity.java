/*
 * Main menu activity that opens the other screens from six buttons. On every resume it reads
 * storage and shows the continue button only if an auto-saved game exists. Starting a new game
 * while one is saved first asks for confirmation through DeleteSavedGameDialog, whose positive
 * answer deletes the save and then opens the new-game screen.
 */
package net.calvador.dicepoker;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

/**
 * Main menu: new game, continue old game, hall of fame, settings, help, about
 */

public class IntroActivity extends Activity implements View.OnClickListener, DialogFragmentListener {

	private Button mButtonContinueOldGame;
	private Button mButtonStartNewGame;
	private Button mButtonSettings;
	private Button mButtonHallOfFame;
	private Button mButtonAbout;
	private Button mButtonHelp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		
		mButtonStartNewGame = (Button) findViewById(R.id.button_start_new_game);
		mButtonStartNewGame.setOnClickListener(this);
				
		mButtonContinueOldGame = (Button) findViewById(R.id.button_continue_old_game);
		mButtonContinueOldGame.setOnClickListener(this);

		mButtonHallOfFame = (Button) findViewById(R.id.button_hall_of_fame);
		mButtonHallOfFame.setOnClickListener(this);

		mButtonSettings = (Button) findViewById(R.id.button_settings);
		mButtonSettings.setOnClickListener(this);

		mButtonHelp = (Button) findViewById(R.id.button_help);
		mButtonHelp.setOnClickListener(this);

		mButtonAbout = (Button) findViewById(R.id.button_about);
		mButtonAbout.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, not only in onCreate, so the button reflects saves made or deleted
		// while other screens were open.
		try {
			Storage bank = Storage.read(this);
			if (bank.getAutoSavedGame() == null) {
				mButtonContinueOldGame.setVisibility(View.GONE);
			} else {
				mButtonContinueOldGame.setVisibility(View.VISIBLE);
			}
		} catch (IOException e) {
			// On a read failure the button keeps its previous visibility.
			e.printStackTrace();
		}
	}

	public void onClick(View button) {
		if (button == mButtonStartNewGame) {
			// The continue button's visibility stands in for a storage check here, so it relies on
			// onResume having run.
			if (mButtonContinueOldGame.getVisibility() == View.GONE) {
				startActivity(new Intent(this, NewGameActivity.class));
			} else {
				new DeleteSavedGameDialog().show(getFragmentManager(), "DeleteSavedGameDialog");
			}
		} else if (button == mButtonContinueOldGame) {
			startActivity(new Intent(this, DicepokerActivity.class));
		} else if (button == mButtonHallOfFame) { 
			startActivity(new Intent(this, HallOfFameActivity.class));
		} else if (button == mButtonSettings) { 
			startActivity(new Intent(this, SettingsActivity.class));
		} else if (button == mButtonAbout) {
			startActivity(new Intent(this, AboutActivity.class));
		} else if (button == mButtonHelp) { 
			startActivity(new Intent(this, HelpActivity.class));
		}		
	}

	@Override
	public void onPositiveDialogButtonPressed(DialogFragment dialog) {
		if (dialog instanceof DeleteSavedGameDialog) {
			try {
				Storage bank = Storage.read(this);
				bank.deleteAutoSavedGame();
				bank.save(this);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			}
			// Runs even if deleting or saving failed, since every exception above is only printed.
			startActivity(new Intent(this, NewGameActivity.class));
		}
		
	}

	@Override
	public void onNegativeDialogButtonPressed(DialogFragment dialog) {
	}
}

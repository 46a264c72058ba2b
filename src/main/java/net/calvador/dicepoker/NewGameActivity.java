/*
 * Lets the user choose which stored players join the next game, add, edit or delete players, and
 * start the game screen. Players are read from Storage into a PlayerListAdapter. Its checkbox
 * toggles come back through onCheckedChanged, which refreshes the hint text and the start button
 * via updateButtonStartNewGame. Add, edit and delete go through dialogs whose positive button
 * lands in onPositiveDialogButtonPressed, where Storage is read again, changed, saved and reloaded
 * into the adapter. Starting a game copies the checked players, shuffles them into a Game and
 * hands it to DicepokerActivity.
 */
package net.calvador.dicepoker;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.NoSuchPaddingException;

/**
 * Private Dice Poker - Create New Game Activity 
 */
public class NewGameActivity extends Activity implements View.OnClickListener, DialogFragmentListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Item ids for the player context menu; onContextItemSelected tells the choices apart by these
	 * values, so they must differ.
	 */
	private static final int MENU_EDIT_PLAYER = 0;
	private static final int MENU_DELETE_PLAYER = 1;

	/**
	 * Intent extra holding the former Game, used by onCreate to pre-check that game's players; the
	 * class-name prefix sets it apart from other extras.
	 */
	public static final String EXTRA_GAME_KEY = NewGameActivity.class.getName() + ".game";

	private ListView mPlayerList;
	private PlayerListAdapter mPlayerListAdapter;

	private Button mButtonNewPlayer;
	private Button mButtonStartNewGame;

	private TextView mTextGameDescription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_game);

		mPlayerList = (ListView)findViewById(R.id.list_players);

		mPlayerListAdapter = new PlayerListAdapter(this);
		// Checkbox toggles are forwarded here so the hint text and start button follow the current
		// selection.
		mPlayerListAdapter.setOnCheckedListener(this);
		mPlayerList.setAdapter(mPlayerListAdapter);
		// Long-pressing a row opens the edit/delete menu built in onCreateContextMenu.
		registerForContextMenu(mPlayerList);
		
		// Load the stored players into the list.
		try {
			// If reading fails, the list stays empty and the branch below opens the new-player
			// dialog.
			Storage storage = Storage.read(this);
			mPlayerListAdapter.setPlayers(storage.getPlayers());

		} catch (IOException e) {
			e.printStackTrace();
		}

		mButtonNewPlayer = (Button)findViewById(R.id.button_new_player);
		mButtonNewPlayer.setOnClickListener(this);

		mButtonStartNewGame = (Button)findViewById(R.id.button_start_new_game);
		mButtonStartNewGame.setOnClickListener(this);

		mTextGameDescription = (TextView)findViewById(R.id.text_game_description);

		// Must run after the hint view and both buttons are looked up, because it writes to all of
		// them.
		updateButtonStartNewGame();

		// Without any players, ask for a new one right away.
		if (mPlayerListAdapter.getCount() == 0) {
			// performClick runs onClick as if the user had tapped the button, so the new-player
			// dialog opens.
			mButtonNewPlayer.performClick();

		} else {

			// Apply selected participants of the former game.
			final Game formerGame = (Game)getIntent().getSerializableExtra(EXTRA_GAME_KEY);
			// setSelectedPlayer matches by UUID, so players of the former game that no longer
			// exist in storage are skipped.
			if (formerGame != null) {
				for (Player player : formerGame.getPlayers()) {
					mPlayerListAdapter.setSelectedPlayer(player, true);
				}
				// Needed because setSelectedPlayer changes flags directly, without firing the
				// checkbox listener that would otherwise refresh the button.
				updateButtonStartNewGame();
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view == mButtonNewPlayer) {
			new EditPlayerDialog().show(getFragmentManager(), "EditPlayerDialog");
		} else if (view == mButtonStartNewGame) {
			final Intent intent = new Intent(this, DicepokerActivity.class);
			final Game game = createGame();
			intent.putExtra(DicepokerActivity.EXTRA_GAME_KEY, game);
			startActivity(intent);
			// Finishing takes this screen off the back stack, so leaving the game does not return
			// to it.
			finish();
		}
	}

	@Override
	public void onPositiveDialogButtonPressed(DialogFragment dialogFragment) {
		if (dialogFragment instanceof EditPlayerDialog) {
			final EditPlayerDialog dialog = (EditPlayerDialog)dialogFragment;
			try {
				// Storage is read fresh for every change, so each save starts from the stored
				// state rather than an in-memory copy.
				Storage storage = Storage.read(this);
				if (dialog.isNewPlayer()) {
					Player player = new Player(dialog.getPlayerName(), dialog.isAI());
					storage.getPlayers().put(player.getUUID(), player);
				} else {
					Player player = dialog.getPlayer();
					player.setName(dialog.getPlayerName());
					player.setAI(dialog.isAI());
					// put with the same UUID replaces the stored entry, so the edited record
					// overwrites the old one instead of adding a second.
					storage.getPlayers().put(player.getUUID(), player);
				}

				storage.save(this);
				// setPlayers keeps checkmarks by matching players on UUID, so renaming a player
				// keeps them selected.
				mPlayerListAdapter.setPlayers(storage.getPlayers());

				// Scroll to the newly added player.
				if (dialog.isNewPlayer() && mPlayerListAdapter.getCount() > 0) {
					// The adapter sorts by creation time, oldest first, so the new player is the
					// last row and count - 1 scrolls to it.
					mPlayerList.setSelection(mPlayerListAdapter.getCount() - 1);
				}

				// The edited player may be checked, so the names in the hint text can change.
				updateButtonStartNewGame();

			} catch (IOException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			}

		} else if (dialogFragment instanceof DeletePlayerDialog) {
			final DeletePlayerDialog dialog = (DeletePlayerDialog)dialogFragment;
			final Player player = dialog.getPlayer();
			try {
				Storage storage = Storage.read(this);
				// Reloading the adapter afterwards drops the deleted row along with its selection,
				// and the button update then recounts.
				storage.getPlayers().remove(player.getUUID());
				storage.save(this);
				mPlayerListAdapter.setPlayers(storage.getPlayers());
				updateButtonStartNewGame();

			} catch (IOException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onNegativeDialogButtonPressed(DialogFragment dialogFragment) {
		/* nothing to do */
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		if (view == mPlayerList) {
			// The cast holds because only the ListView is registered for a context menu;
			// info.position indexes the adapter in display order.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
			menu.setHeaderTitle(mPlayerListAdapter.getItem(info.position).getPlayer().getName());
			menu.add(Menu.NONE, MENU_EDIT_PLAYER, 0, getString(R.string.menu_edit_player));
			menu.add(Menu.NONE, MENU_DELETE_PLAYER, 1, getString(R.string.menu_delete_player));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		final Player player;
		switch (item.getItemId()) {
		case MENU_EDIT_PLAYER:
			player = mPlayerListAdapter.getItem(info.position).getPlayer();

			EditPlayerDialog dialog = new EditPlayerDialog();
			Bundle arguments = new Bundle();
			// Passing the player in the arguments opens the dialog on an existing record; onClick
			// shows the same dialog without arguments for adding.
			arguments.putSerializable(EditPlayerDialog.ARG_PLAYER_KEY, player);
			dialog.setArguments(arguments);
			dialog.show(getFragmentManager(), "EditPlayerDialog");

			return true;
		case MENU_DELETE_PLAYER:
			player = mPlayerListAdapter.getItem(info.position).getPlayer();

			Bundle args = new Bundle();
			args.putSerializable(DeletePlayerDialog.ARG_PLAYER_KEY, player);
			DeletePlayerDialog dlg = new DeletePlayerDialog();
			dlg.setArguments(args);
			dlg.show(getFragmentManager(), "DeletePlayerDialog");

			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
		updateButtonStartNewGame();
	}

	/**
	 * Maps the number of checked players to a hint and the start button state. Zero, or more than
	 * five, disables starting; one to five each pick their own format string filled with the
	 * names. For example, three checked players give text_hint_3_players formatted with those
	 * three names in list order.
	 */
	private void updateButtonStartNewGame() {
		final List<SelectablePlayer> players = mPlayerListAdapter.getSelectedPlayers();
		switch (players.size()) {
		case 0:
			mTextGameDescription.setText(R.string.text_hint_0_players);
			mButtonStartNewGame.setEnabled(false);
			break;
		case 1:
			mTextGameDescription.setText(String.format(getString(R.string.text_hint_1_player),
					getNames(players)));
			mButtonStartNewGame.setEnabled(true);
			break;
		case 2:
			mTextGameDescription.setText(String.format(getString(R.string.text_hint_2_players),
					getNames(players)));
			mButtonStartNewGame.setEnabled(true);
			break;
		case 3:
			mTextGameDescription.setText(String.format(getString(R.string.text_hint_3_players),
					getNames(players)));
			mButtonStartNewGame.setEnabled(true);
			break;
		case 4:
			mTextGameDescription.setText(String.format(getString(R.string.text_hint_4_players),
					getNames(players)));
			mButtonStartNewGame.setEnabled(true);
			break;
		case 5:
			mTextGameDescription.setText(String.format(getString(R.string.text_hint_5_players),
					getNames(players)));
			mButtonStartNewGame.setEnabled(true);
			break;
		default:
			mTextGameDescription.setText(R.string.text_hint_too_many_players);
			mButtonStartNewGame.setEnabled(false);
			break;
		}
	}

	/**
	 * Returns Object[] so the array spreads into String.format's varargs, each name filling one
	 * placeholder instead of the whole array becoming a single argument.
	 */
	private static Object[] getNames(List<SelectablePlayer> players) {
		final int count = players.size();
		String[] names = new String[count];
		for (int i = 0; i < count; i++) {
			names[i] = players.get(i).getPlayer().getName();
		}
		return names;
	}

	private Game createGame() {
		final List<SelectablePlayer> players = mPlayerListAdapter.getSelectedPlayers();
		final List<Player> participants = new ArrayList<Player>();
		for (SelectablePlayer player : players) {
			participants.add(player.getPlayer());
		}
		// Shuffle participants and create a game.
		Collections.shuffle(participants);
		return new Game(participants.toArray(new Player[participants.size()]));
	}
}

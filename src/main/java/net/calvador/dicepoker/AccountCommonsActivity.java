/*
 * Lists the other players with whom the player from the intent has a nonzero net balance. A footer
 * button opens the full AccountActivity ledger for the same player.
 */
package net.calvador.dicepoker;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class AccountCommonsActivity extends ListActivity implements View.OnClickListener {

	public static final String EXTRA_PLAYER_KEY = AccountCommonsActivity.class.getName() + ".player";

	private Button mDetails;
	private Player mPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPlayer = (Player) getIntent().getSerializableExtra(EXTRA_PLAYER_KEY);

		setContentView(R.layout.account_commons);

		getActionBar().setTitle(String.format(getString(R.string.text_account_commons_of_player), mPlayer.getName()));
		getListView().setDividerHeight(0);
		// The details button is created in code and added as a list footer, so it scrolls with the
		// entries; onClick recognises it by identity.
		mDetails = new Button(this);
		mDetails.setText(R.string.button_account_details);
		mDetails.setOnClickListener(this);
		getListView().addFooterView(mDetails);

		AccountCommonsListAdapter adapter = new AccountCommonsListAdapter(this, mPlayer);
		adapter.initialize();
		setListAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if (v == mDetails) {
			Intent intent = new Intent(this, AccountActivity.class);
			// The same Player is forwarded under AccountActivity's own key, which that activity
			// reads back.
			intent.putExtra(AccountActivity.EXTRA_PLAYER_KEY, mPlayer);
			startActivity(intent);
		}
	}
}

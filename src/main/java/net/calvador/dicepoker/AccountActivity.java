/*
 * Shows the ledger of one player passed in the launching intent. A header, a totals row and a
 * balance row are wrapped around the list, and the total and balance text views are handed to the
 * adapter so it can fill them.
 */
package net.calvador.dicepoker;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class AccountActivity extends ListActivity {

	public static final String EXTRA_PLAYER_KEY = AccountActivity.class.getName() + ".player";

	private Player mPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The launching intent must carry a Player under EXTRA_PLAYER_KEY, because mPlayer is
		// dereferenced for the title just below.
		mPlayer = (Player) getIntent().getSerializableExtra(EXTRA_PLAYER_KEY);

		setContentView(R.layout.account);

		getActionBar().setTitle(String.format(getString(R.string.text_account_of_player), mPlayer.getName()));

		View footerEntry = getLayoutInflater().inflate(R.layout.account_footer_entry, null);
		TextView debitTotal = (TextView) footerEntry.findViewById(R.id.text_debit);
		TextView creditTotal = (TextView) footerEntry.findViewById(R.id.text_credit);
		View balance = getLayoutInflater().inflate(R.layout.account_balance_entry, null);
		TextView tvBalance = (TextView) balance.findViewById(R.id.text_balance);

		// Headers and footers are attached before setListAdapter. Footers appear in call order:
		// the totals caption, the debit and credit row, the balance caption, then the balance row.
		getListView().addHeaderView(getLayoutInflater().inflate(R.layout.account_header, null));
		getListView().addFooterView(getLayoutInflater().inflate(R.layout.account_footer, null));
		getListView().addFooterView(footerEntry);
		getListView().addFooterView(getLayoutInflater().inflate(R.layout.account_balance, null));
		getListView().addFooterView(balance);
		// A divider height of zero removes the lines between rows, so the ledger reads as one
		// table.
		getListView().setDividerHeight(0);

		AccountingListAdapter adapter = new AccountingListAdapter(this, mPlayer);
		// The footer text views are handed over before initialize() runs and before the adapter is
		// attached to the list.
		adapter.setDebitTotal(debitTotal);
		adapter.setCreditTotal(creditTotal);
		adapter.setBalance(tvBalance);
		adapter.initialize();
		setListAdapter(adapter);
	}
}

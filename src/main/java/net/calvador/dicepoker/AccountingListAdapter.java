/*
 * Fills a list with one row per entry in a player's account, newest first, and writes debit,
 * credit and balance totals into three text views supplied by the caller. The caller must pass
 * those views through setDebitTotal, setCreditTotal and setBalance before calling initialize,
 * because initialize writes to all three without a null check. initialize also loads the stored
 * player map, which getView uses to show the other player's name on each row. Rows are drawn but
 * cannot be clicked.
 */
package net.calvador.dicepoker;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class AccountingListAdapter extends ArrayAdapter<AccountItem> {
	private Player mPlayer;
	/**
	 * Keyed by player UUID. It starts empty and stays empty if reading storage fails, in which
	 * case every row shows the deleted-player text.
	 */
	private HashMap<UUID, Player> mPlayers = new HashMap<UUID, Player>();
	private LayoutInflater mInflater;
	private TextView _debitTotal;
	private TextView _creditTotal;
	private TextView _balance;

	public AccountingListAdapter(Context context, Player player) {
		super(context, 0);
		mPlayer = player;
		mInflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	public void initialize() {
		try {
			mPlayers = Storage.read(getContext()).getPlayers();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		// Positive sums count as debit and all others, zero included, as credit, so totalCredit is
		// zero or negative; for example entries 10, -4 and 0 give debit 10 and credit -4.
		float totalDebit = 0;
		float totalCredit = 0;
		
		Collection<List<AccountItem>> lists =
				mPlayer.getAccount().values();
		for (List<AccountItem> list : lists) {
			for(AccountItem item : list) {
				float sum = item.getSum();
				if (sum > 0) {
					totalDebit += sum;
				} else {
					totalCredit += sum;
				}
				add(item);
			}
		}
		// Sorts by date, newest first. With lhs dated 100 and rhs dated 200 the difference is 100,
		// so 1 is returned and rhs comes first. Returning only the sign avoids narrowing the long
		// difference to an int.
		sort(new Comparator<AccountItem>() {
			@Override
			public int compare(AccountItem lhs, AccountItem rhs) {
				long diff = rhs.getDate() - lhs.getDate();
				if (diff > 0) return 1;
				if (diff == 0) return 0;
				return -1;
			}
		});
		
		_debitTotal.setText((new DecimalFormat("#.###")).
				format(Math.abs(totalDebit)));
		_creditTotal.setText((new DecimalFormat("#.###")).
				format(Math.abs(totalCredit)));
		// Balance adds the negative credit to the debit, so 10 and -4 show 6. The two totals show
		// absolute values, and "#.###" keeps at most three fraction digits, so -2.5 shows as 2.5.
		_balance.setText((new DecimalFormat("#.###")).
				format(totalDebit + totalCredit));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.account_entry, null);
		}
		
		AccountItem accountItem = getItem(position);
		
		// All six fields are cleared first because a recycled row may still hold text from an
		// entry on the other side.
		TextView debitItem = (TextView)convertView
				.findViewById(R.id.text_debit_item);
		debitItem.setText(null);
		TextView debitDate = (TextView)convertView
				.findViewById(R.id.text_debit_date);
		debitDate.setText(null);
		TextView debitSum = (TextView)convertView
				.findViewById(R.id.text_debit_sum);
		debitSum.setText(null);
		
		TextView creditItem = (TextView)convertView
				.findViewById(R.id.text_credit_item);
		creditItem.setText(null);
		TextView creditDate = (TextView)convertView
				.findViewById(R.id.text_credit_date);
		creditDate.setText(null);
		TextView creditSum = (TextView)convertView
				.findViewById(R.id.text_credit_sum);
		creditSum.setText(null);
		
		TextView targetItem;
		TextView targetDate;
		TextView targetSum;
		
		// Same split as initialize: a positive sum fills the debit column, and zero or negative
		// fills the credit column.
		if (accountItem.getSum() > 0) {
			targetItem = debitItem;
			targetDate = debitDate;
			targetSum = debitSum;
		} else {
			targetItem = creditItem;
			targetDate = creditDate;
			targetSum = creditSum;
		}
		
		// A UUID with no match in mPlayers, such as a player no longer in storage, falls back to
		// the deleted-player string.
		Player anotherPlayer = mPlayers.get(
				accountItem.getAnotherPlayer());
		if (anotherPlayer != null) {
			targetItem.setText(anotherPlayer.getName());
		} else {
			targetItem.setText(R.string.text_deleted_player);
		}
		
		targetDate.setText(DateFormat.format(
				"dd/MM/yy", accountItem.getDate()));
		targetSum.setText((new DecimalFormat("#.###")).
				format(Math.abs(accountItem.getSum())));
		
		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Make items unclickable.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Make items unclickable.
		return false;
	}

	public void setBalance(TextView balance) {
		_balance = balance;
	}

	public void setCreditTotal(TextView creditTotal) {
		_creditTotal = creditTotal;
	}

	public void setDebitTotal(TextView debitTotal) {
		_debitTotal = debitTotal;
	}
}

package com.galvevio.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.Accounts;
import com.galvevio.mobile.ui.LoginActivity;

import java.util.ArrayList;

/**
 * The saved accounts of the sign-in screen's account list: a name and a delete mark per row.
 * Deleting hands the name to the delete listener and closes the list.
 */
public class AccountlistAdapter extends BaseAdapter {

	private final Context mContext;
	private final ArrayList<Accounts> mAccounts;
	private final LoginActivity.OnDismissListner mDismissListner;
	private final LoginActivity.OndeleteListner mDeleteListner;

	public AccountlistAdapter(Context context, ArrayList<Accounts> accounts,
			LoginActivity.OnDismissListner dismissListner, LoginActivity.OndeleteListner deleteListner) {
		mContext = context;
		mAccounts = accounts;
		mDismissListner = dismissListner;
		mDeleteListner = deleteListner;
	}

	@Override
	public int getCount() {
		return mAccounts.size();
	}

	@Override
	public Object getItem(int position) {
		return mAccounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.account_item, parent, false);
		}
		final String name = mAccounts.get(position).getName();
		((TextView) convertView.findViewById(R.id.account_name)).setText(name);
		convertView.findViewById(R.id.account_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDeleteListner.delAccount(name);
				mDismissListner.dismiss();
			}
		});
		return convertView;
	}
}

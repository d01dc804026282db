package com.quanerio.unionpay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quanerio.unionpay.R;
import com.quanerio.unionpay.bean.UserBean;
import com.quanerio.unionpay.view.NickNameListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The supporters of a post or report. All names go in one row (item_support_nickname), a
 * NickNameListView that shows them separated by commas, each a link to that user's page; so the
 * list has one row when there is anyone to show and none otherwise.
 */
public class NickNameListAdapter extends BaseAdapter {
	private Context mAppContext = null;
	private List<UserBean> list;

	public NickNameListAdapter(Context context) {
		mAppContext = context;
		list = new ArrayList<UserBean>();
	}

	/**
	 * Appends the users to the names shown and refreshes the view. null adds nothing.
	 */
	public void addAll(List<UserBean> list) {
		if (list != null) {
			this.list.addAll(list);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Replaces the names shown with these users and refreshes the view. The list is copied, so the
	 * caller's list is never changed; null leaves the adapter empty.
	 */
	public void setData(List<UserBean> ulist) {
		list = new ArrayList<UserBean>();
		if (ulist != null) {
			list.addAll(ulist);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// There is one row holding all names, or none, so an empty list hides the row.
		return list.isEmpty() ? 0 : 1;
	}

	/**
	 * The only row holds every user.
	 */
	@Override
	public Object getItem(int position) {
		return list;
	}

	@Override
	public long getItemId(int position) {
		// position is always 0 here, since getCount never exceeds 1.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mAppContext, R.layout.item_support_nickname, null);
			holder.tv_vote_names = (NickNameListView) convertView.findViewById(R.id.tv_vote_names);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The view receives a copy, so later addAll or setData calls do not change the names shown
		// until getView runs again.
		holder.tv_vote_names.setVoteName(new ArrayList<UserBean>(list), position);
		return convertView;
	}

	static class ViewHolder {
		public NickNameListView tv_vote_names;
	}
}

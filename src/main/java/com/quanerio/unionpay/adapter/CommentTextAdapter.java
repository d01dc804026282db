package com.quanerio.unionpay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanerio.unionpay.R;
import com.quanerio.unionpay.bean.CommentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字评论：每条一行，“昵称：内容”。
 * Used by QuestionDetailActivity (official answers) and QuestionListAdapter (official answers
 * first, then the others, through two addAll calls).
 */
public class CommentTextAdapter extends BaseAdapter {
	List<CommentBean> list;
	private Context mAppContext = null;

	public CommentTextAdapter(Context context) {
		mAppContext = context;
		// There is no setData, so the list only grows. Clearing it needs a new adapter.
		list = new ArrayList<CommentBean>();
	}

	/**
	 * The items are appended to the current list, so successive calls keep their order. A null
	 * list adds nothing. Each call refreshes the view once.
	 */
	public void addAll(List<CommentBean> list) {
		if (list != null) {
			this.list.addAll(list);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated only when no row is recycled. The holder keeps both text views.
			convertView = View.inflate(mAppContext, R.layout.item_text_comment, null);
			holder.people = (TextView) convertView.findViewById(R.id.item_comment_people);
			holder.reply = (TextView) convertView.findViewById(R.id.item_comment_reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentBean bean = list.get(position);
		String nickname = bean.getUser_nickname() == null ? "" : bean.getUser_nickname();
		// Uses a full-width colon. A null nickname leaves the row starting with "：".
		holder.people.setText(nickname + "：");
		holder.reply.setText(bean.getComment_content());
		return convertView;
	}

	static class ViewHolder {
		TextView people;
		TextView reply;
	}
}

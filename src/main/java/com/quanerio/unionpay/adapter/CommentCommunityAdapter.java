package com.quanerio.unionpay.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanerio.unionpay.R;
import com.quanerio.unionpay.bean.CommunityCommentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of a community post, one line each (itemlv_question_appear): the writer's
 * nickname, coloured, then ": " and the comment.
 */
public class CommentCommunityAdapter extends BaseAdapter {
	private Context mAppContext = null;
	private List<CommunityCommentBean> list;

	public CommentCommunityAdapter(Context context) {
		mAppContext = context;
		list = new ArrayList<CommunityCommentBean>();
	}

	/**
	 * Appends the comments and refreshes the view. null adds nothing.
	 */
	public void addAll(List<CommunityCommentBean> list) {
		if (list != null) {
			this.list.addAll(list);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Replaces the comments shown and refreshes the view. The list is copied, so the caller's list
	 * is never changed; null leaves the adapter empty.
	 */
	public void setData(List<CommunityCommentBean> ulist) {
		// A fresh list each time, so a list passed earlier is never cleared or shared.
		list = new ArrayList<CommunityCommentBean>();
		if (ulist != null) {
			list.addAll(ulist);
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
			convertView = View.inflate(mAppContext, R.layout.itemlv_question_appear, null);
			// The holder in the tag saves looking up the single TextView on recycled rows.
			holder.item_comment_reply = (TextView) convertView.findViewById(R.id.item_comment_reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommunityCommentBean bean = list.get(position);
		// A null nickname or content becomes "", so a missing name gives ": comment" with no
		// coloured part.
		String nickname = bean.getUser_nickname() == null ? "" : bean.getUser_nickname();
		String content = bean.getComment_content() == null ? "" : bean.getComment_content();

		SpannableStringBuilder text = new SpannableStringBuilder(nickname);
		// The colour covers only the nickname. EXCLUSIVE_EXCLUSIVE keeps the appended ": " and the
		// comment from taking it.
		text.setSpan(new ForegroundColorSpan(mAppContext.getResources().getColor(R.color.text_gold)), 0,
				nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.append(": ").append(content);
		holder.item_comment_reply.setText(text);
		return convertView;
	}

	static class ViewHolder {
		public TextView item_comment_reply;
	}
}

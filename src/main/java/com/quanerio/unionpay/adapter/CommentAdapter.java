package com.quanerio.unionpay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanerio.unionpay.R;
import com.quanerio.unionpay.bean.CommentBean;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表：头像、昵称、评论内容和时间，一条一行。
 * Used by PolicyDetailActivity (news comments) and QuestionDetailActivity (non-official
 * answers). The rows use item_header_comment, the comment row that QuestionDetailActivity also
 * declares.
 */
public class CommentAdapter extends BaseAdapter {
	List<CommentBean> list;
	private Context mAppContext = null;
	ImageLoaderUtils imagaLoader;

	public CommentAdapter(Context context) {
		mAppContext = context;
		list = new ArrayList<CommentBean>();
		// The loader shows user_head while an avatar loads.
		imagaLoader = new ImageLoaderUtils(context);
		imagaLoader.configDefaultLoadingImage(R.drawable.user_head);
	}

	/**
	 * The items are appended to the current list. A null list adds nothing. Each call refreshes
	 * the view once.
	 */
	public void addAll(List<CommentBean> list) {
		if (list != null) {
			this.list.addAll(list);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * The current list is emptied before being replaced. A null argument leaves the adapter
	 * empty. A non-null one is used directly, not copied.
	 */
	public void setData(List<CommentBean> ulist) {
		// This clears the list object currently held, so a list given to an earlier setData call
		// is emptied too.
		list.clear();
		if (ulist != null) {
			list = ulist;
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
		// Positions serve as ids, so an id follows the row slot, not the comment.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Row views are looked up once. The holder in the tag lets recycled rows skip
			// findViewById.
			convertView = View.inflate(mAppContext, R.layout.item_header_comment, null);
			holder.headimage = (ImageView) convertView.findViewById(R.id.headimage);
			holder.nickname = (TextView) convertView.findViewById(R.id.text_character_name);
			holder.content = (TextView) convertView.findViewById(R.id.text_shared);
			holder.time = (TextView) convertView.findViewById(R.id.text_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentBean bean = list.get(position);
		// A recycled row is reset to the default avatar when this comment has no image.
		if (TextUtils.isEmpty(bean.getUser_image())) {
			holder.headimage.setImageResource(R.drawable.user_head);
		} else {
			// user_image is a path relative to Const.IMAGE_URL.
			imagaLoader.display(holder.headimage, Const.IMAGE_URL + bean.getUser_image());
		}
		holder.nickname.setText(bean.getUser_nickname());
		holder.content.setText(bean.getComment_content());
		holder.time.setText(bean.getComment_add_time());
		return convertView;
	}

	static class ViewHolder {
		ImageView headimage;
		TextView nickname;
		TextView content;
		TextView time;
	}
}

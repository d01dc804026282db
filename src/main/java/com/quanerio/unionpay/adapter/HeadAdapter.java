package com.quanerio.unionpay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quanerio.unionpay.R;
import com.quanerio.unionpay.bean.UserBean;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 点赞的人：每个用户一个圆形头像，用在网格里。
 * Used by PolicyDetailActivity and QuestionDetailActivity for the supporters grid.
 */
public class HeadAdapter extends BaseAdapter {
	List<UserBean> list;
	private Context mAppContext = null;
	ImageLoaderUtils imagaLoader;

	public HeadAdapter(Context context) {
		mAppContext = context;
		list = new ArrayList<UserBean>();
		imagaLoader = new ImageLoaderUtils(context);
		imagaLoader.configDefaultLoadingImage(R.drawable.user_head);
	}

	/**
	 * The items are appended to the current list. A null list adds nothing. Each call refreshes
	 * the view once.
	 */
	public void addAll(List<UserBean> list) {
		if (list != null) {
			this.list.addAll(list);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * The current list is emptied before being replaced. A null argument leaves the adapter
	 * empty. A non-null one is used directly, not copied.
	 */
	public void setData(List<UserBean> ulist) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView headimage;
		if (convertView == null) {
			convertView = View.inflate(mAppContext, R.layout.item_publish_circle, null);
			headimage = (ImageView) convertView.findViewById(R.id.item_grid_image);
			// The tag holds the ImageView itself, since it is the only view each cell updates.
			convertView.setTag(headimage);
		} else {
			headimage = (ImageView) convertView.getTag();
		}
		UserBean bean = list.get(position);
		// A recycled cell is reset to the default avatar when this user has no image.
		if (TextUtils.isEmpty(bean.getUser_image())) {
			headimage.setImageResource(R.drawable.user_head);
		} else {
			// user_image is a path relative to Const.IMAGE_URL. The loader shows user_head while
			// it loads.
			imagaLoader.display(headimage, Const.IMAGE_URL + bean.getUser_image());
		}
		return convertView;
	}
}

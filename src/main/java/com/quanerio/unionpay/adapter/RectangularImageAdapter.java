package com.quanerio.unionpay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quanerio.unionpay.R;
import com.quanerio.unionpay.bean.ImageBean;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片网格：每张图片一个矩形格子。
 * Used by QuestionDetailActivity and QuestionListAdapter for the images of a question. getData()
 * gives the images in grid order, so a tapped position indexes the same image.
 */
public class RectangularImageAdapter extends BaseAdapter {
	List<ImageBean> list;
	private Context mAppContext = null;
	ImageLoaderUtils imagaLoader;

	public RectangularImageAdapter(Context context) {
		mAppContext = context;
		list = new ArrayList<ImageBean>();
		imagaLoader = new ImageLoaderUtils(context);
		imagaLoader.configDefaultLoadingImage(R.drawable.ic_pic_default_square);
	}

	/**
	 * The items are appended to the current list. A null list adds nothing. Each call refreshes
	 * the view once.
	 */
	public void addAll(List<ImageBean> list) {
		if (list != null) {
			this.list.addAll(list);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * This is the live list, not a copy. Changes made through it show only after
	 * notifyDataSetChanged.
	 */
	public List<ImageBean> getData() {
		return list;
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
		ImageView image;
		if (convertView == null) {
			convertView = View.inflate(mAppContext, R.layout.item_publish_rectangular, null);
			image = (ImageView) convertView.findViewById(R.id.item_grid_image);
			// The tag holds the ImageView, the only view each cell updates.
			convertView.setTag(image);
		} else {
			image = (ImageView) convertView.getTag();
		}
		ImageBean bean = list.get(position);
		// An image without a URL resets a recycled cell to the default square picture.
		if (TextUtils.isEmpty(bean.getImage_url())) {
			image.setImageResource(R.drawable.ic_pic_default_square);
		} else {
			// image_url is a path relative to Const.IMAGE_URL.
			imagaLoader.display(image, Const.IMAGE_URL + bean.getImage_url());
		}
		return convertView;
	}
}

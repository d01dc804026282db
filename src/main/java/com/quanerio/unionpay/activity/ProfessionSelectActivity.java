/*
 * Lists ten professions, each beside a coloured category badge, and marks one chosen row. initView
 * preselects the row whose text equals the incoming "profession" extra. A tap marks that row,
 * returns its profession text under "info" with result code 40 and closes the screen. The category
 * and professional arrays are parallel: row i shows category[i] next to professional[i].
 */
package com.quanerio.unionpay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.R;

public class ProfessionSelectActivity extends Activity {
	private Context mAppContext = null;
	@ViewInject(R.id.menu_back)
	ImageView menuBack;
	@ViewInject(R.id.menu_title)
	TextView menuTitle;
	@ViewInject(R.id.listview_professional)
	ListView listviewProfession;

	TextView textCategory;
	ImageView imageChoose;

	ProAdapter proAdapter;

	/**
	 * Must stay the same length as professional, because getCount uses this array's length while
	 * getView indexes both. Indices 5 and 6 share one label.
	 */
	String[] category = { "公安", "法律", "教育", "金融", "证券", "文化", "文化", "农业", "制造",
			"能源" };
	String[] professional = { "警察", "律师,法务", "教育,培训", "银行,投资", "证券,理财", "广告传媒",
			"艺术设计", "农林,渔牧", "生产,工业,制造业", "矿业,天然气,石油" };
	int isSelected = 0;
	String pro = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profession_select);
		mAppContext = getApplicationContext();
		ViewUtils.inject(this);
		initView();
		setOnListener();
	}

	private void setOnListener() {
		listviewProfession.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				proAdapter.changeSelected(position);

				Intent data = new Intent();
				data.putExtra("info", professional[position]);
				// The caller reads the chosen text from the "info" extra and receives 40 as the
				// result code.
				setResult(40, data);
				finish();

			}
		});

	}

	private void initView() {
		pro = getIntent().getStringExtra("profession");
		menuTitle.setText("职业选择");
		proAdapter = new ProAdapter();
		listviewProfession.setAdapter(proAdapter);
		// With no match, including a null extra (equals(null) is false), isSelected stays 0 and
		// the first row is marked.
		for (int i = 0; i < professional.length; i++) {
			if (professional[i].equals(pro)) {
				isSelected = i;
				break;
			}
		}
		proAdapter.changeSelected(isSelected);
	}

	@OnClick( { R.id.menu_back })
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.menu_back:
			finish();
			break;
		default:
			break;
		}
	}

	class ProAdapter extends BaseAdapter {
		/**
		 * Index of the marked row; getView shows the check image only on that row.
		 */
		int mSelect = 0; // 选中项

		@Override
		public int getCount() {

			return category.length;
		}

		@Override
		public Object getItem(int position) {

			return professional[position];
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		// 改变选中项
		public void changeSelected(int positon) {
			// Redraws only on a real change, so the initial changeSelected(0) does nothing, but
			// the first draw still reads mSelect.
			if (positon != mSelect) {
				mSelect = positon;
				notifyDataSetChanged();
			}
		}

		/**
		 * Inflates a new row on every call, ignoring convertView. Badge colours by position: 0–2
		 * blue, 7–9 green, 3–4 yellow, 5–6 red, tested in that order.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View layout = View.inflate(mAppContext,
					R.layout.item_professional_select, null);
			// textCategory and imageChoose are activity fields that each call overwrites, so after
			// drawing they refer to the last inflated row.
			textCategory = (TextView) layout.findViewById(R.id.textView_category);
			TextView textJob = (TextView) layout.findViewById(R.id.textView_job);
			imageChoose = (ImageView) layout.findViewById(R.id.imageView_choose);

			// 赋值
			textCategory.setText(category[position]);

			// 颜色
			if (position < 3) {
				textCategory.setBackgroundResource(R.drawable.button_blue_shape);
			} else if (position > 6) {
				textCategory
						.setBackgroundResource(R.drawable.button_green_shape);
			} else if (position == 3 || position == 4) {
				textCategory.setBackgroundResource(R.drawable.button_yellow_shape);
			} else if (position == 5 || position == 6) {
				textCategory.setBackgroundResource(R.drawable.button_red_shape);
			}

			// 选中与否
			if (mSelect == position) {
				imageChoose.setVisibility(View.VISIBLE);
			} else {
				imageChoose.setVisibility(View.GONE);
			}

			textJob.setText(professional[position]);

			return layout;
		}
	}

}

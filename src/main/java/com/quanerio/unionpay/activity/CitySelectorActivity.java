/*
 * getData fills one flat list with 16 tag headers, each followed by its slice of
 * R.array.city_description_list, and builds a name-to-code map from the paired code array.
 * CityListAdapter draws header rows with their own layout and disables them, recognising them by
 * membership in listTag. A tap on a city, or a name that EditTextSearchActivity returns under
 * result code 20, is written to Session the same way and closes the screen. The side letter bar
 * scrolls the list to the matching header.
 */
package com.quanerio.unionpay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.util.Session;
import com.quanerio.unionpay.view.MyLetterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists cities grouped under letter headers; a choice is stored in Session as "city_name" and
 * "city_code" and ends the screen with RESULT_OK.
 */
public class CitySelectorActivity extends Activity {
	@ViewInject(R.id.listview_city)
	ListView mListView;
	@ViewInject(R.id.menu_title)
	TextView menuTitle;
	/** 选择城市 */
	@ViewInject(R.id.textview_selector)
	TextView textSelector;
	@ViewInject(R.id.menu_back)
	ImageView mImageView;

	
	private MyLetterListView letterListView;
	private Context mAppContext = null;

	/**
	 * Tags and names share one flat list: entry 0 is the "热门" header, entries 1 to 3 are its
	 * cities, entry 4 is the "A" header, and so on.
	 */
	private List<String> list = new ArrayList<String>(); // 带有字母的城市列表
	private List<String> listTag = new ArrayList<String>(); // 城市首字母列表
	/**
	 * Keys are city names, so a name that appears twice keeps the code of its last occurrence.
	 */
	private Map<String, String> cityCodeMap = new HashMap<String, String>(); // 城市名和城市编码对比的MAP
	String city_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_selector);
		mAppContext = getApplicationContext();
		ViewUtils.inject(this);
		initView();
		setOnListener();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 20 is handled, whatever the request code, and the search screen must
		// return the chosen name under "aaa". A name missing from cityCodeMap stores a null code.
		if (resultCode == 20) {
			city_name = data.getExtras().getString("aaa");
			textSelector.setText(city_name);
			Session.getInstance().setPersistUserData(
					"city_code",
					cityCodeMap.get(city_name));
			Session.getInstance().setPersistUserData(
					"city_name", city_name);
			// RESULT_OK means a city was stored; leaving by the back button returns 20 with
			// "info" instead.
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setOnListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header rows are disabled by the adapter, so a click here lands on a city name.
				city_name = list.get(position);
				textSelector.setText(city_name);
				Session.getInstance().setPersistUserData(
						"city_code",
						cityCodeMap.get(city_name));
				Session.getInstance().setPersistUserData(
						"city_name", city_name);
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@OnClick(value = { R.id.menu_back,
			R.id.layout_relative_search })
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.layout_relative_search:
			startActivityForResult(new Intent(mAppContext,
					EditTextSearchActivity.class), 10);
			break;
		case R.id.menu_back:
			Intent data = new Intent();
			// Nothing is written to Session on this path. The label returned is whatever is
			// currently shown, including the "全国" fallback.
			data.putExtra("info", textSelector.getText());
			setResult(20, data);
			finish();
			break;
		}
	}

	private void initView() {
		menuTitle.setText("城市选择");
		letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		getData();
		mListView.setAdapter(new CityListAdapter(mAppContext, list, listTag));
		// Shows the stored city, falling back to the "全国" label when none is stored or it is
		// empty.
		city_name = Session.getInstance().getPersistUserData(
				"city_name");
		/* 城市名为空则默认为全国 */
		if (TextUtils.isEmpty(city_name)) {
			city_name = "全国";
		}
		textSelector.setText(city_name);
	}

	/** 获取文本内容，以及文本的标记 */
	public void getData() {
		String[] city_name_list = getResources().getStringArray(
				R.array.city_description_list);
		String[] city_code_list = getResources().getStringArray(
				R.array.city_code_list);
		String[] cityTag = { "热门", "A", "B", "C", "F", "G", "H", "J", "L", "N",
				"Q", "S", "T", "X", "Y", "Z" };
		// Slot 0 stays 0 as the starting offset, and slots 1 to 16 hold each tag's city count in
		// cityTag order. The loop rewrites these slots in place as running end offsets.
		int[] listsize = new int[17];
		// These counts must sum to at most the length of city_description_list (they sum to 38),
		// or the loop below reads past the end of the array.
		listsize[1] = 3;
		listsize[2] = 2;
		listsize[3] = 1;
		listsize[4] = 1;
		listsize[5] = 1;
		listsize[6] = 4;
		listsize[7] = 6;
		listsize[8] = 3;
		listsize[9] = 1;
		listsize[10] = 2;
		listsize[11] = 2;
		listsize[12] = 5;
		listsize[13] = 2;
		listsize[14] = 3;
		listsize[15] = 1;
		listsize[16] = 1;
		for (int j = 1; j < listsize.length; j++) {
			list.add(cityTag[j - 1]);
			listTag.add(cityTag[j - 1]);
			// After this line, listsize[j] is the exclusive end index of tag j-1's names. For j=1
			// it becomes 0+3=3, so names 0 to 2 go under "热门"; for j=2 it becomes 3+2=5, so names
			// 3 and 4 go under "A".
			listsize[j] = listsize[j - 1] + listsize[j];
			for (int i = listsize[j - 1]; i < listsize[j]; i++) {
				list.add(city_name_list[i]);
			}
		}

		// Every name in the array is mapped, including any beyond the 38 placed in the list, so
		// city_code_list needs at least as many entries.
		for (int i = 0; i < city_name_list.length; i++) {
			cityCodeMap.put(city_name_list[i], city_code_list[i]);
		}
	}

	class CityListAdapter extends ArrayAdapter<String> {
		private List<String> listTag = null;

		public CityListAdapter(Context context, List<String> objects,
				List<String> listTag) {
			// Resource id 0 is passed because getView inflates its own layouts.
			super(context, 0, objects);
			this.listTag = listTag;
		}

		@Override
		public boolean isEnabled(int position) {
			return listTag.contains(getItem(position)) ? false : super
					.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View infoLayout = null;
			// An entry counts as a header purely by being in listTag, so a city named like a tag
			// would be drawn as a header.
			if (listTag.contains(getItem(position))) {
				infoLayout = LayoutInflater.from(getContext()).inflate(
						R.layout.citylist_tag, null);
			} else {
				infoLayout = LayoutInflater.from(getContext()).inflate(
						R.layout.citylist_item, null);
			}
			TextView textView = (TextView) infoLayout
					.findViewById(R.id.group_list_item_text);
			textView.setText(getItem(position));
			return infoLayout;

		}
	}

	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters not in listTag are ignored, leaving the list where it was.
			if (listTag.contains(s)) {
				for (int j = 0; j < list.size(); j++) {
					if (s == list.get(j)) {
						// 该字母首次出现的位置
						mListView.setSelection(j);
					}
				}
			}
		}

	}

}

/*
 * Shows a city picker made of a sectioned list built from two parallel string-array resources, a
 * letter index bar that jumps to a section, and a search screen. Picking a city from the list or
 * from the search result returns its name and code with RESULT_OK and closes. list holds section
 * headers and city names interleaved, listTag holds only the headers, and cityCodeMap maps a city
 * name to its code; the adapter and the letter listener both read these shared lists. The back
 * button instead returns result code 20 with the text currently shown.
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
import com.quanerio.unionpay.view.MyLetterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalCitySelectorActivity extends Activity{

	@ViewInject(R.id.menu_back)
	ImageView mImageView;
	@ViewInject(R.id.listview_city)
	ListView mListView;
	@ViewInject(R.id.menu_title)
	TextView menuTitle;
	@ViewInject(R.id.textview_selector)
	TextView textSelector;
	private Context mAppContext = null;
	/**
	 * Rows in display order, each section header followed by its cities.
	 */
	private List<String> list = new ArrayList<String>();
	/**
	 * Section headers only; used to tell header rows from city rows.
	 */
	private List<String> listTag = new ArrayList<String>();
	/**
	 * City name to code, matched by index across the two resource arrays.
	 */
	private Map<String, String> cityCodeMap = new HashMap<String, String>();
	/**
	 * Starts as the name passed in by the caller, or "全国" if none, and is replaced by the picked
	 * city.
	 */
	String city_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_selector);
		mAppContext = this.getApplicationContext();
		ViewUtils.inject(this);
		initView();
		setOnListener();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 20 comes back from the search screen started with request code 10, with the
		// city found in "aaa".
		if (resultCode == 20) {
			Bundle b = data.getExtras();
			city_name = b.getString("aaa");
			textSelector.setText(city_name);
			Intent rdata = new Intent();
			// city_code is null when the returned name has no entry in cityCodeMap.
			rdata.putExtra("city_code", cityCodeMap.get(city_name));
			rdata.putExtra("city_name", city_name);
			setResult(Activity.RESULT_OK, rdata);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setOnListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter disables header rows, so a clicked position always points at a city
				// name.
				city_name = list.get(position);
				textSelector.setText(city_name);
				Intent data = new Intent();
				data.putExtra("city_code", cityCodeMap.get(city_name));
				data.putExtra("city_name", city_name);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
	}

	@OnClick({ R.id.menu_back, R.id.layout_relative_search })
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.menu_back:
			Intent data = new Intent();
			// Returns whatever textSelector shows, which at this point is still the caller's city
			// or "全国", because any pick would already have finished the screen.
			data.putExtra("info", textSelector.getText());
			// Result code 20 rather than RESULT_OK lets the caller tell a back press apart from a
			// pick.
			setResult(20, data);
			finish();
			break;

		case R.id.layout_relative_search:
			Intent searchIntent = new Intent(mAppContext, EditTextSearchActivity.class);
			// Request code 10; the reply is handled in onActivityResult.
			startActivityForResult(searchIntent, 10);
			break;
		default:
			break;
		}
	}

	private void initView() {
		
		menuTitle.setText("城市选择");
		letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// getData must fill list and listTag before the adapter is built on them.
		getData();
		mListView.setAdapter(new CityListAdapter(mAppContext, list, listTag));
		city_name = this.getIntent().getStringExtra("city_name");
		if(TextUtils.isEmpty(city_name)){
			city_name = "全国";
		} 
		textSelector.setText(city_name);
	}

	public void getData() {
		String[] city_name_list = getResources().getStringArray(R.array.city_description_list);
		String[] city_code_list = getResources().getStringArray(R.array.city_code_list);
		String[] cityTag = { "热门", "A", "B", "C", "F", "G", "H", "J", "L", "N", "Q", "S", "T", "X", "Y", "Z" };
		// number of cities under each tag; turned into running offsets below
		int listsize[] = { 0, 3, 2, 1, 1, 1, 4, 6, 3, 1, 2, 2, 5, 2, 3, 1, 1 };
		// Turns the counts into running end offsets: with counts 0,3,2 the array becomes 0,3,5, so
		// the first tag "热门" gets city_name_list[0..2] and "A" gets [3..4]. Each tag is added to
		// list just before its cities.
		for (int j = 1; j < listsize.length; j++) {
			list.add(cityTag[j - 1]);
			listTag.add(cityTag[j - 1]);
			listsize[j] = listsize[j] + listsize[j - 1];
			for (int i = listsize[j - 1]; i < listsize[j]; i++) {
				list.add(city_name_list[i]);
			}
		}
		// Codes are paired with names by index, so city_code_list must be at least as long as
		// city_name_list.
		for (int i = 0; i < city_name_list.length; i++) {
			cityCodeMap.put(city_name_list[i], city_code_list[i]);
		}
	}

	/**
	 * A row counts as a header when its text is in listTag; headers use citylist_tag and cities
	 * use citylist_item.
	 */
	class CityListAdapter extends ArrayAdapter<String> {
		private List<String> listTag = null;

		public CityListAdapter(Context context, List<String> objects, List<String> tags) {
			super(context, 0, objects);
			listTag = tags;
		}

		@Override
		public boolean isEnabled(int position) {
			// Header rows are disabled so they cannot be clicked.
			return listTag.contains(getItem(position)) ? false : super.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (listTag.contains(getItem(position))) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.citylist_tag, null);
			} else {
				view = LayoutInflater.from(getContext()).inflate(R.layout.citylist_item, null);
			}
			TextView textView = (TextView) view.findViewById(R.id.group_list_item_text);
			textView.setText(getItem(position));
			return view;
		}
	}

	private MyLetterListView letterListView;
	/**
	 * Reacts only to letters that are section headers; letters not in listTag are ignored.
	 */
	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			if (listTag.contains(s)) {
				for (int i = 0; i < list.size(); i++) {
					if (s == list.get(i)) {
						mListView.setSelection(i);
					}
				}
			}
		}
	}
}

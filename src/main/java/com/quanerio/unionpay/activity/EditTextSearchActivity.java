package com.quanerio.unionpay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: EditTextSearchActivity
 * @Description: 城市搜索界面。输入城市名称，列出 city_description_list 中匹配的城市；
 * 点击一项以结果码 20 返回，选中的城市名放在 "aaa" 中。返回键不设结果码 20。
 */
public class EditTextSearchActivity extends Activity {

	private Context mAppContext = null;

	@ViewInject(R.id.editText_search)
	EditText editSearch;
	@ViewInject(R.id.listview_selector)
	ListView listviewSelector;

	/** 不重复的城市名，顺序同 city_description_list */
	private List<String> cityList = new ArrayList<String>();
	/** 与输入匹配的城市名 */
	private List<String> resultList = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edittext_search);
		mAppContext = getApplicationContext();
		ViewUtils.inject(this);
		initView();
		setOnListener();
	}

	private void initView() {
		// The array lists the hot cities twice (under "热门" and under their letter), so each name
		// is kept once.
		String[] city_name_list = getResources().getStringArray(
				R.array.city_description_list);
		// A name is added only the first time it appears, so the first occurrence fixes its place
		// in cityList.
		for (int i = 0; i < city_name_list.length; i++) {
			if (!cityList.contains(city_name_list[i])) {
				cityList.add(city_name_list[i]);
			}
		}
		// The adapter holds resultList itself, so filterCity has to change that same list in place
		// and then notify; a new list assigned to the field would never reach the screen.
		adapter = new ArrayAdapter<String>(mAppContext, R.layout.citylist_item,
				R.id.group_list_item_text, resultList);
		listviewSelector.setAdapter(adapter);
	}

	private void setOnListener() {
		editSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimming means input of spaces alone counts as empty and clears the list.
				filterCity(s.toString().trim());
			}
		});

		listviewSelector.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The callers read "aaa" with getString and use it as the key of their code map,
				// so it is the array entry itself, as a String.
				Intent data = new Intent();
				// The position indexes resultList, the same list the adapter shows, so the tapped
				// row and the returned name agree.
				data.putExtra("aaa", resultList.get(position));
				setResult(20, data);
				finish();
			}
		});
	}

	/** 列出名称中含有 key 的城市；key 为空时不列出 */
	private void filterCity(String key) {
		// The list is cleared first, so an emptied field leaves no results rather than the
		// previous ones.
		resultList.clear();
		if (!TextUtils.isEmpty(key)) {
			for (String city_name : cityList) {
				// A plain substring test, so a key matches anywhere in the name, not only at its
				// start.
				if (city_name.contains(key)) {
					resultList.add(city_name);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@OnClick(value = { R.id.menu_back })
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.menu_back:
			// No result is set, so the caller gets RESULT_CANCELED and not 20.
			finish();
			break;
		}
	}
}

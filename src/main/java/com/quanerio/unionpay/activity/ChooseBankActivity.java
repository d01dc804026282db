/*
 * Lists the bank names from R.array.bankTitle and marks the one equal to the "backName" extra. A
 * tap returns that name as "bankBinName", and the entry at the same index of R.array.bankBin as
 * "bankBin", under result code 99. The back button closes without setting a result, so the caller
 * then sees RESULT_CANCELED.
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

/**
 * 
 * @Description 选择发卡行界面
 */
public class ChooseBankActivity extends Activity {

	private static final String TAG = "ChooseBankActivity";
	@ViewInject(R.id.listview)
	ListView listviewProfession;
	@ViewInject(R.id.menu_back)
	ImageView menuBack;
	@ViewInject(R.id.menu_title)
	TextView menuTitle;

	ProAdapter proAdapter;
	TextView textCategory;

	private Context mAppContext = null;
	
	/**
	 * Paired by index: a list position selects from both, so the two arrays must keep the same
	 * order and bankIDArray must be at least as long as bankArray.
	 */
	String[] bankArray = null;
	String[] bankIDArray = null;
	ImageView imageChoose;
	/**
	 * Stays -1 when no name matches, and the adapter then shows no check mark.
	 */
	int isSelected = -1;
	String backName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_bank);
		mAppContext = getApplicationContext();
		ViewUtils.inject(ChooseBankActivity.this);
		initView();
		setOnListener();
	}

	private void setOnListener() {
		listviewProfession.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				Intent data = new Intent();
				data.putExtra("bankBinName", bankArray[position]);
				data.putExtra("bankBin", bankIDArray[position]);
				// 99 is this screen's own success code, so callers must test for it rather than
				// for RESULT_OK.
				setResult(99, data);
				finish();
			}
		});
	}

	private void initView() {
		backName = getIntent().getStringExtra("backName");
		menuTitle.setText("选择发卡行");
		bankArray = getResources().getStringArray(R.array.bankTitle);
		bankIDArray = getResources().getStringArray(R.array.bankBin);
		proAdapter = new ProAdapter();
		listviewProfession.setAdapter(proAdapter);
		
		// Stops at the first equal name. A missing extra leaves backName null, and since
		// equals(null) is false, nothing is marked.
		for(int i=0; i<bankArray.length; i++){
			if(bankArray[i].equals(backName)){
				isSelected = i;
				break;
			}
		}
		proAdapter.changeSelected(isSelected);
	}

	@OnClick(value = { R.id.menu_back })
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.menu_back:
			finish();
			break;
		}
	}

	class ProAdapter extends BaseAdapter {
		int mSelect = -1; // 选中项

		@Override
		public int getCount() {
			return bankArray.length;
		}

		@Override
		public Object getItem(int position) {
			return bankArray[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Redraws the list only when the selection actually changes.
		 */
		public void changeSelected(int positon) {
			if (positon != mSelect) {
				mSelect = positon;
				notifyDataSetChanged();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated for every position, and textCategory and imageChoose are
			// overwritten each time, so afterwards they hold the views of the last row built.
			View layout = View.inflate(mAppContext,
					R.layout.item_reason_select, null);
			textCategory = (TextView) layout.findViewById(R.id.textView_category);
			TextView textJob = (TextView) layout.findViewById(R.id.textView_job);
			imageChoose = (ImageView) layout.findViewById(R.id.imageView_choose);
			if (mSelect == position)
				imageChoose.setVisibility(View.VISIBLE);
			else
				imageChoose.setVisibility(View.GONE);
			textJob.setText(bankArray[position]);
			return layout;
		}
	}
}

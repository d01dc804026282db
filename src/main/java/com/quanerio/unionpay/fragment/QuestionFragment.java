package com.quanerio.unionpay.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.activity.QuestionDetailActivity;
import com.quanerio.unionpay.adapter.QuestionListAdapter;
import com.quanerio.unionpay.bean.QuestionReportBean;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.RequestServerUtils;
import com.quanerio.unionpay.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 问答列表 (the questions tab of ContentTabFragment)
 */
public class QuestionFragment extends Fragment {

	private static final String TAG = "QuestionFragment";

	private Context mAppContext = null;

	/**
	 * Shared with QuestionListAdapter, which shows it through createDialog() and dismisses it in
	 * its own handlers.
	 */
	public ProgressDialog dialog = null;

	@ViewInject(R.id.question_list)
	PullToRefreshListView mPullRefreshListView;

	// 输入评论
	@ViewInject(R.id.comment_layout)
	RelativeLayout comment_layout;

	@ViewInject(R.id.my_comment)
	EditText my_comment;

	ListView listView;

	QuestionListAdapter adapter;

	boolean isComment = false;

	/** The last page that arrived, 0 before the first one. */
	private int page = 0;

	/** The page the running request asks for. */
	private int requestPage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_question, null);
		mAppContext = inflater.getContext().getApplicationContext();
		ViewUtils.inject(this, view); // 注入view和事件
		initViews();
		startPage(true);
		return view;
	}

	private void initViews() {
		listView = mPullRefreshListView.getRefreshableView();
		adapter = new QuestionListAdapter(getActivity(), this);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// The pull-to-refresh header sits before the first row, so list positions are
				// shifted by the header count. The adapter's getItem returns null, so the row is
				// read from getData().
				int index = position - listView.getHeaderViewsCount();
				List<QuestionReportBean> list = adapter.getData();
				if (index < 0 || index >= list.size()) {
					return;
				}
				Intent i = new Intent(getActivity(), QuestionDetailActivity.class);
				i.putExtra("report_id", list.get(index).getReport_id());
				startActivity(i);
			}
		});

		// 滑动listView收起评论
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && isComment) {
					closeComment();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				startPage(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				nextPage();
			}
		});
	}

	@OnClick({ R.id.send })
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			// The adapter knows which question the comment bar was opened for.
			adapter.comment_info = my_comment.getText().toString();
			adapter.send();
			break;
		default:
			break;
		}
	}

	/**
	 * 第一页
	 */
	private void startPage(boolean ifDialog) {
		requestPage = 1;
		getQuestionList(ifDialog);
	}

	/**
	 * 向下翻页
	 */
	private void nextPage() {
		requestPage = page + 1;
		getQuestionList(false);
	}

	/**
	 * 问答列表
	 */
	private void getQuestionList(boolean ifDialog) {
		if (ifDialog) {
			createDialog();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Const.PAGE, requestPage);
		map.put(Const.PAGE_NUM, Const.MAX_DATA_LIMIT);
		RequestServerUtils util = new RequestServerUtils();
		util.load2Server(map, Const.LIST_REPORTS, handler);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Log.e(TAG, (String) msg.obj);
			switch (msg.what) {
			case Const.REQUEST_SERVER_FAILURE:
				Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
				break;
			case Const.REQUEST_SERVER_SUCCESS:
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					String success = jsonObject.getString("status");
					if ("FAIL".equals(success)) {
						Toast.makeText(mAppContext, jsonObject.getString("resultdesc"), Toast.LENGTH_SHORT).show();
					} else if ("OK".equals(success)) {
						Gson gson = new Gson();
						Type listType = new TypeToken<ArrayList<QuestionReportBean>>() {
						}.getType();
						List<QuestionReportBean> list = gson.fromJson(jsonObject.getString("results"), listType);
						if (list == null) {
							list = new ArrayList<QuestionReportBean>();
						}
						if (requestPage == 1) {
							// The first page replaces what is shown.
							adapter.setData(list);
							page = 1;
						} else if (list.size() > 0) {
							// A later page is appended; an empty one means there is no more, and
							// the next pull asks for the same page again.
							adapter.addAll(list);
							page = requestPage;
						}
					} else {
						Utils.sessionTimeout(mAppContext);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			mPullRefreshListView.onRefreshComplete();
		}
	};

	public void createDialog() {
		// One non-cancelable dialog is reused for every request of this tab and its adapter.
		if (dialog == null) {
			dialog = ProgressDialog.show(getActivity(), null, getString(R.string.app_connecting_dialog_text));
			dialog.setCancelable(false);
		} else {
			dialog.show();
		}
	}

	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard() {
		if (getActivity() == null) {
			return;
		}
		View view = getActivity().getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 评论: opens the comment bar, or closes it when it is open. The input starts empty each time.
	 */
	public void comment() {
		my_comment.setText("");
		if (isComment) {
			closeComment();
		} else {
			comment_layout.setVisibility(View.VISIBLE);
			isComment = true;
			my_comment.requestFocus();
		}
	}

	/**
	 * 关闭评论
	 */
	public void closeComment() {
		hideKeyboard();
		comment_layout.setVisibility(View.GONE);
		isComment = false;
	}
}

/*
 * Shows a paged list of posts from followed users, fetched from a remote service and extended by
 * pull gestures. onCreateView injects the views, wires the list in initViews and requests page
 * one; pull-down restarts at page one, while pull-up moves to the next page through nextPage. Each
 * reply reaches the handler, which parses the JSON, appends rows to questionlist and refreshes
 * QuestionListAdapter. The fields start and loadingMore are shared by the paging methods and the
 * handler, which rolls start back when a request fails. Tapping a row opens the post detail
 * screen, and the support and comment buttons toggle one shared comment panel.
 */
package com.quanerio.unionpay.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.activity.CommunityPostMessageActivity;
import com.quanerio.unionpay.adapter.CommentCommunityAdapter;
import com.quanerio.unionpay.adapter.CommentTextAdapter;
import com.quanerio.unionpay.adapter.RectangularImageAdapter;
import com.quanerio.unionpay.bean.AttentionCommunityListBean;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.AsyncImageLoaderUtil;
import com.quanerio.unionpay.util.ImageLoaderUtils;
import com.quanerio.unionpay.util.RequestServerUtils;
import com.quanerio.unionpay.util.Utils;
import com.quanerio.unionpay.widget.CircleImageView;
import com.quanerio.unionpay.widget.NoScrollGridView;
import com.quanerio.unionpay.widget.NoScrollListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FoundFragment extends Fragment {
    /**
     * Application context set in onCreateView; used for toasts and as the package context of the
     * detail intent.
     */
    private Context mAppContext = null;
    /**
     * Single progress dialog, built lazily by createDialog and reused for later requests; the
     * handler dismisses it on every reply.
     */
    private ProgressDialog dialog = null;
    ListView listView;
    /**
     * 帖子列表适配器
     */
    QuestionListAdapter adapter;
    /**
     * Holds only the adapter created by the most recent getView call; each row gets its own
     * instance.
     */
    CommentCommunityAdapter commentAdapter;
    @ViewInject(R.id.question_list)
    PullToRefreshListView mPullRefreshListView;
    ImageLoaderUtils imagaLoader;
    RectangularImageAdapter imageAdapter;
    /**
     * 关注的帖子列表
     */
    List<AttentionCommunityListBean> questionlist;
    private static final String TAG = "FoundFragment";
    /**
     * Page number sent as "page"; starts at 1, raised by nextPage and lowered again by the handler
     * when a request fails.
     */
    private int start = 1;
    /**
     * True while the last page returned rows, and nextPage advances only while it is true.
     * Example: at page 3 a pull-up asks for page 4; if page 4 comes back empty, this turns false
     * and the next pull-up asks for page 4 again.
     */
    private boolean loadingMore = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attentions, null);
        mAppContext = inflater.getContext().getApplicationContext();
        // Injection must run before initViews, which reads the injected pull-to-refresh list.
        ViewUtils.inject(this, view);
        imagaLoader = new ImageLoaderUtils(getActivity());
        initViews();
        // Resets paging so a recreated view starts from page one; this first request shows the
        // blocking dialog.
        start = 1;
        getquestionList(true);
        return view;
    }

    /**
     * 控件初始化
     */
    public void initViews() {
        listView = mPullRefreshListView.getRefreshableView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                                // Positions are offset by one because the
                                                // pull-to-refresh list places its header row first.
                                                AttentionCommunityListBean bean = questionlist.get(position - 1);
                                                Intent i = new Intent();
                                                i.putExtra("report_id", bean.getPost_id());
                                                i.setClass(mAppContext, CommunityPostMessageActivity.class);
                                                startActivity(i);

                                            }
                                        }
        );
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the comment panel as soon as the user starts dragging the list.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    comment_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        //下拉刷新与上拉加载
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from page one and shows the dialog; pull-up loads the next
                // page without it.
                startPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                nextPage();
            }
        });
        // The list and adapter exist before any request is sent, so the handler can always append
        // to questionlist.
        questionlist = new ArrayList<AttentionCommunityListBean>();
        adapter = new QuestionListAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * 正在加载Dialog
     */
    private void createDialog() {
        if (dialog == null) {
            dialog = ProgressDialog.show(getActivity(), null, getString(R.string.app_connecting_dialog_text));
            // Not cancelable, so the dialog blocks input until the handler dismisses it.
            dialog.setCancelable(false);
        } else {
            dialog.show();
        }
    }

    /**
     * 查询关注的帖子列表
     */
    private void getquestionList(boolean ifDialog) {
        if (ifDialog) {
            createDialog();
        }
        // Request body: the current page number and a fixed page size taken from
        // Const.MAX_DATA_LIMIT.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("page", start);
        map.put("pageNum", Const.MAX_DATA_LIMIT);  //每页显示条数
        RequestServerUtils util = new RequestServerUtils();
        // The reply arrives later at handler, which expects msg.what to be a success or failure
        // code and msg.obj to hold the response text.
        util.load2Server(map, "https://203.0.113.10:443/fw_sns_service/snsAction/listSnsPostsByUserAttent", handler);
    }

    /**
     * 处理网络请求结果
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every reply closes the dialog, even when the request that produced it did not show
            // one.
            if (dialog != null) {
                dialog.dismiss();
            }
            // msg.obj is cast to String here before the switch, so both outcomes must carry text.
            Log.e(TAG,(String)msg.obj);
            switch (msg.what) {
                case Const.REQUEST_SERVER_FAILURE:
                    Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
                    // A failed pull-up takes back its page advance, so the next one asks for that page again.
                    if (loadingMore) start--;
                    break;
                case Const.REQUEST_SERVER_SUCCESS:
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        // "FAIL" shows the server's description, "OK" loads results, and any other
                        // status is treated as an expired session.
                        String success = jsonObject.getString("status");
                        if ("FAIL".equals(success)) {
                            Toast.makeText(mAppContext, jsonObject.getString("resultdesc"), Toast.LENGTH_SHORT).show();
                            if (loadingMore) start--;
                        } else if ("OK".equals(success)) {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<ArrayList<AttentionCommunityListBean>>() {
                            }.getType();
                            // The results field is read as text and decoded by Gson; the TypeToken
                            // keeps the element type so the list holds beans.
                            List<AttentionCommunityListBean> list = gson.fromJson(jsonObject.getString("results"), listType);
                            // An empty or missing page ends paging until a later page returns rows
                            // again.
                            if (list == null || list.size() == 0) {
                                loadingMore = false;
                            } else {
                                loadingMore = true;
                            }
                            if (list != null) {
                                // New rows are appended; only startPage clears the list.
                                questionlist.addAll(list);
                            }

                            adapter.notifyDataSetChanged();
                        } else {
                            Utils.sessionTimeout(mAppContext);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse error undoes the page advance the same way a failed request
                        // does.
                        if (loadingMore) start--;
                    }
                    break;
            }
            // Runs for every message, so the pull indicator stops even after failures or unknown
            // codes.
            mPullRefreshListView.onRefreshComplete();
        }
    };

    /**
     * 下一页
     */
    private void nextPage() {
        // The counter moves only while the previous page had rows, so an empty end page is asked
        // for again.
        if (loadingMore) {
            start++;
        }
        getquestionList(false);
    }

    /**
     * 第一页
     */
    private void startPage() {
        start = 1;
        // Clearing before the request makes old rows vanish at once and keeps the fresh page one
        // from being appended after them.
        questionlist.clear();
        adapter.notifyDataSetChanged();
        getquestionList(true);
    }

    class QuestionListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Row count follows questionlist, which the handler grows and startPage empties.
            return questionlist.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            // The position itself serves as the row id.
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            final AttentionCommunityListBean bean = questionlist.get(position);
            ViewHolder holder;
            // A fresh row is inflated once and its child views cached in a ViewHolder; recycled
            // rows reuse that holder from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = (getActivity()).getLayoutInflater().inflate(R.layout.item_attention_appear, null);
                holder.question_user_headimg = (CircleImageView) convertView.findViewById(R.id.question_user_headimg);
                holder.question_user_name = (TextView) convertView.findViewById(R.id.question_user_name);
                holder.question_start_time = (TextView) convertView.findViewById(R.id.textview_time);
                holder.qustion_image = (ImageView) convertView.findViewById(R.id.image_question);
                holder.question_text_title = (TextView) convertView.findViewById(R.id.textview_title);
                holder.question_text_focus = (TextView) convertView.findViewById(R.id.text_focus);
                holder.question_main_content = (TextView) convertView.findViewById(R.id.question_main_content);
                holder.question_lv_comment = (NoScrollListView) convertView.findViewById(R.id.question_lv_comment);
                /**
                 * 赞跟评论
                 */
                holder.do_support = (LinearLayout) convertView.findViewById(R.id.do_support);
                holder.do_comment = (LinearLayout) convertView.findViewById(R.id.do_comment);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //用户头像
            if (bean.getUser_image() != null) {
                // The avatar path from the bean is appended to the image base address; a null path
                // falls back to the bundled default head.
                String reImage = "https://203.0.113.11:443/app/images/" + bean.getUser_image();

                AsyncImageLoaderUtil.getInstance().display(holder.question_user_headimg, reImage);

            } else {
                holder.question_user_headimg.setImageResource(R.drawable.user_head);
            }
            //问题的主要配图
            if (bean.getListSnsPostsImages().size() > 0) {
                // Only the first attached image is shown; a post without images gets the default
                // picture.
                String reImage = "https://203.0.113.11:443/app/images/" +
                        bean.getListSnsPostsImages().get(0).getPost_image_url();
                imagaLoader.display(holder.qustion_image, reImage);
            } else {
                holder.qustion_image.setImageResource(R.drawable.ic_pic_default_h);
            }
            //问题的发布时间
            holder.question_start_time.setText(bean.getPost_add_time());
            //问题的标题
            holder.question_text_title.setText(bean.getPost_title());
            //问题的主要内容
            holder.question_main_content.setText(bean.getPost_content());
            //用户名字
            holder.question_user_name.setText(bean.getUser_nickname());
            holder.do_comment.setTag(bean);
            // Both the comment and support buttons call comment(), so either one toggles the same
            // shared panel.
            holder.do_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    comment();
                }
            });
            holder.do_support.setTag(bean);
            holder.do_support.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    comment();
                }
            });
            // A new comment adapter is made on every bind, so a recycled row never keeps the
            // previous post's comments.
            commentAdapter = new CommentCommunityAdapter(getActivity());
            holder.question_lv_comment.setAdapter(commentAdapter);
            commentAdapter.addAll(bean.getListSnsPostsComments());
            return convertView;
        }
    }

    /**
     * Caches the child views found once per inflated row so later binds skip findViewById.
     */
    static class ViewHolder {
        public CircleImageView question_user_headimg;
        public ListView lv_people_name;
        public TextView question_user_name;
        public TextView question_start_time;
        public ImageView qustion_image;
        public TextView question_text_title;
        public TextView question_text_focus;
        public TextView question_main_title;
        public TextView question_main_content;
        public TextView question_government_alreadyreply;
        public LinearLayout do_comment;
        public LinearLayout do_support;
        public NoScrollGridView question_gv_photo;
        public NoScrollListView question_lv_comment;
    }

    @ViewInject(R.id.comment_layout)
    RelativeLayout comment_layout;
    /**
     * Tracks whether comment() last showed or hid comment_layout.
     */
    boolean isComment = false;

    /**
     * Flips comment_layout between shown and hidden and records the new state in isComment.
     */
    private void comment() {
        if (isComment) {
            comment_layout.setVisibility(View.GONE);
            isComment = false;
        } else {
            comment_layout.setVisibility(View.VISIBLE);
            isComment = true;
        }

    }

    List<CommentTextAdapter> commentAdapterList = new ArrayList<CommentTextAdapter>();
}

/*
 * Shows posts fetched page by page from a listing endpoint in a pull-to-refresh list, and lets the
 * user support a post, take that support back, or comment on it. onCreateView injects the views,
 * wires the list in initViews and asks for page 1. Pulling down reloads from page 1, pulling up
 * asks for the next page, and handler appends each page to questionlist, which QuestionListAdapter
 * reads directly. A support or comment tap on a row stores that row's ViewHolder in viewholder and
 * its post data in post_id, user_id and user_nickname. support, send, handlerSupport and
 * handlerCommon then read those shared fields, so each reply is applied to the row tapped last.
 * Each Handler expects msg.what to be a Const request code and msg.obj the response text.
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
import android.widget.EditText;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.activity.CommunityPostMessageActivity;
import com.quanerio.unionpay.activity.MemberInformationActivity;
import com.quanerio.unionpay.activity.PersonalHomePageActivity;
import com.quanerio.unionpay.adapter.CommentCommunityAdapter;
import com.quanerio.unionpay.adapter.NickNameListAdapter;
import com.quanerio.unionpay.adapter.RectangularImageAdapter;
import com.quanerio.unionpay.bean.AttentionCommunityListBean;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.AsyncImageLoaderUtil;
import com.quanerio.unionpay.util.ImageLoaderUtils;
import com.quanerio.unionpay.util.RequestServerUtils;
import com.quanerio.unionpay.util.Session;
import com.quanerio.unionpay.util.Utils;
import com.quanerio.unionpay.widget.NoScrollGridView;
import com.quanerio.unionpay.widget.NoScrollListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HotFragment extends Fragment {

    private static final String TAG = "HotFragment";

    /**
     * Application context taken from the inflater in onCreateView and used for toasts, intents and
     * adapters; it is null until onCreateView runs.
     */
    private Context mAppContext = null;

    /**
     * A single progress dialog, created on first use by createDialog and shown again afterwards;
     * every handler dismisses it on any reply.
     */
    private ProgressDialog dialog = null;

    /**
     * Filled by ViewUtils.inject in onCreateView, so it is null before that call.
     */
    @ViewInject(R.id.question_list)
    PullToRefreshListView mPullRefreshListView;

    QuestionListAdapter adapter;

    /**
     * Page number sent as "page", counting from 1. It rises only in nextPage and falls back by one
     * when a pull-up request fails, so after a failed request for page 3 it is 2 again.
     */
    private int start = 1;

    /**
     * True while the last page came back with posts. An empty or null page sets it false, after
     * which nextPage stops advancing start and asks for the same page again.
     */
    private boolean loadingMore = true;

    /**
     * Posts in display order, appended page by page. Adapter positions and ViewHolder.position
     * index straight into this list.
     */
    List<AttentionCommunityListBean> questionlist;

    ListView listView;

    RectangularImageAdapter imageAdapter;

    NickNameListAdapter nameListAdapter;

    CommentCommunityAdapter commentAdapter;

    ImageLoaderUtils imagaLoader;

    // 输入评论
    @ViewInject(R.id.comment_layout)
    RelativeLayout comment_layout;

    @ViewInject(R.id.my_comment)
    EditText my_comment;

    /**
     * Whether the comment input is open; comment() toggles it and closeComment clears it.
     */
    boolean isComment = false;

    ImageView support_image;

    /**
     * Post of the last support or comment tap; support and send send it as "post_id".
     */
    private String post_id;

    /**
     * Taken from the tapped post's author id on a comment tap and sent as "user_id" by send.
     */
    private String user_id;

    private String user_nickname;

    /**
     * Text of the comment input, read when the send button is tapped.
     */
    private String comment_content;

    /**
     * Holder of the row last tapped for support or comment. The two reply handlers use its
     * position to find the post and its views to redraw that row.
     */
    ViewHolder viewholder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attentions, null);
        mAppContext = inflater.getContext().getApplicationContext();
        // Injection must come before initViews, which reads mPullRefreshListView and
        // comment_layout.
        ViewUtils.inject(this, view); // 注入view和事件
        imagaLoader = new ImageLoaderUtils(this.getActivity());

        initViews();
        // onCreateView can run again on the same fragment instance when its view is rebuilt, so
        // the page number is reset here rather than relying on the field's initial value.
        start = 1;
        getquestionList(true);
        return view;
    }

    public void initViews() {

        listView = mPullRefreshListView.getRefreshableView();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // One is subtracted from the row position to index questionlist, treating the
                // first list row as a header.
                AttentionCommunityListBean bean = questionlist.get(position - 1);
                Intent i = new Intent();
                i.putExtra("post_id", bean.getPost_id());
                i.setClass(mAppContext, CommunityPostMessageActivity.class);
                startActivity(i);

            }
        });

        // 滑动listView收起评论
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Only the start of a finger drag hides the comment input; flings and returns to
                // idle leave it as it is.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    comment_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


            }
        });

        // OnRefreshListener2 gives separate callbacks for the two pull directions: down restarts
        // at page 1, up loads the next page.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                startPage();

            }

            @Override public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                nextPage();
            }

        });

        // The list must exist before the adapter is attached, because getCount reads it. The
        // listeners above only fire on later events, so they can be set first.
        questionlist = new ArrayList<AttentionCommunityListBean>();
        adapter = new QuestionListAdapter(mAppContext);
        listView.setAdapter(adapter);
    }

    /**
     * ViewUtils.inject binds this method to the view with id R.id.send.
     */
    @OnClick({R.id.send})
    public void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.send:
                // The text is read at tap time and sent with the post data stored by the last
                // comment tap.
                comment_content = my_comment.getText().toString();
                send(true);
                break;
        }
    }

    /**
     * Receives the reply to a page request from getquestionList.
     */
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
                    // A failed pull-up takes back its page advance, so the next one asks for that page again.
                    if (loadingMore) start--;
                    break;

                case Const.REQUEST_SERVER_SUCCESS:
                    String response = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString throws if "status" is missing; the catch below then treats the
                        // reply like a failure.
                        String success = jsonObject.getString("status");
                        if ("FAIL".equals(success)) {
                            Toast.makeText(mAppContext, jsonObject.getString("resultdesc"), Toast.LENGTH_SHORT).show();
                            if (loadingMore) start--;
                        } else if ("OK".equals(success)) {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<ArrayList<AttentionCommunityListBean>>() {
                            }.getType();
                            // "results" holds a JSON array of posts as a string.
                            List<AttentionCommunityListBean> list = gson.fromJson(jsonObject.getString("results"), listType);

                            // With start at 2 and an empty page 2, loadingMore becomes false, so
                            // the next pull-up requests page 2 again instead of page 3.
                            if (list == null || list.size() == 0) {
                                loadingMore = false;
                            } else {
                                loadingMore = true;
                            }
                            questionlist.addAll(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            // Any status other than "FAIL" or "OK" is handled as an expired
                            // session.
                            Utils.sessionTimeout(mAppContext);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (loadingMore) start--;
                    }
                    break;
                default:
                    break;
            }

            // Runs for every reply, failures included, so the pull indicator always stops.
            mPullRefreshListView.onRefreshComplete();

        }
    };

    /*
     * 支持
     */
    private Handler handlerSupport = new Handler() {

        // Receives the reply to a support add or delete. The direction is read from the bean's
        // flag before it changes, which matches the endpoint that support picked.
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
                    String response = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String success = jsonObject.getString("status");
                        if ("FAIL".equals(success)) {
                            Toast.makeText(mAppContext, R.string.toast_fail, Toast.LENGTH_SHORT).show();
                        } else if ("OK".equals(success)) {
                            // The post is found through the holder last tapped, not through the
                            // message.
                            AttentionCommunityListBean bean = questionlist.get(viewholder.position);
                            if ("1".equals(bean.getIfHaveSupports())) {
                                Toast.makeText(mAppContext, R.string.toast_support_cancel_ok, Toast.LENGTH_SHORT).show();
                                bean.setIfHaveSupports("0");
                                viewholder.support_image.setImageResource(R.drawable.support_hollow);
                            } else {
                                Toast.makeText(mAppContext, R.string.toast_support_ok, Toast.LENGTH_SHORT).show();
                                bean.setIfHaveSupports("1");
                                viewholder.support_image.setImageResource(R.drawable.support);
                                viewholder.people_layout.setVisibility(View.VISIBLE);
                            }
                            Gson gson = new Gson();
                            Type beanType = new TypeToken<AttentionCommunityListBean>() {
                            }.getType();
                            // Here "results" holds one post object, whose supporter list becomes
                            // the row's new list.
                            AttentionCommunityListBean pBean = gson.fromJson(jsonObject.getString("results"), beanType);
                            // This overrides the visibility set just above: an empty supporter
                            // list in the reply hides the names row.
                            if (pBean.getListSnsPostsSupports().size() == 0) {
                                viewholder.people_layout.setVisibility(View.GONE);
                            } else {
                                // A new adapter is made for each reply, so the names row shows
                                // exactly the supporters in the reply.
                                NickNameListAdapter nameAdapter = new NickNameListAdapter(mAppContext);
                                viewholder.lv_people_name.setAdapter(nameAdapter);
                                nameAdapter.setData(pBean.getListSnsPostsSupports());
                            }
                            // bean keeps the reply's supporters, so the row drawn again shows them;
                            // it is already the element held in the list, so this set keeps the
                            // same object in place.
                            bean.setListSnsPostsSupports(pBean.getListSnsPostsSupports());
                            questionlist.set(viewholder.position, bean);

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

        }
    };

    /*
     * 评论
     */
    private Handler handlerCommon = new Handler() {

        // Receives the reply to a comment sent by send.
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
                    String response = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String success = jsonObject.getString("status");
                        if ("FAIL".equals(success)) {
                            Toast.makeText(mAppContext, R.string.toast_send_fail, Toast.LENGTH_SHORT).show();
                        } else if ("OK".equals(success)) {
                            AttentionCommunityListBean bean = questionlist.get(viewholder.position);
                            Toast.makeText(mAppContext, R.string.toast_send_ok, Toast.LENGTH_SHORT).show();
                            // Hides the input and resets isComment, so the next comment tap opens
                            // it again.
                            closeComment();
                            Gson gson = new Gson();
                            Type beanType = new TypeToken<AttentionCommunityListBean>() {
                            }.getType();
                            AttentionCommunityListBean pBean = gson.fromJson(jsonObject.getString("results"), beanType);

                            // The bean keeps the reply's comments, so the row shows them when it
                            // is drawn again.
                            bean.setListSnsPostsComments(pBean.getListSnsPostsComments());
                            questionlist.set(viewholder.position, bean);

                            // A new adapter is bound to the tapped row's comment list so the new
                            // comment shows without a full list refresh.
                            CommentCommunityAdapter commentAdapter = new CommentCommunityAdapter(mAppContext);
                            viewholder.question_lv_comment.setAdapter(commentAdapter);
                            commentAdapter.setData(pBean.getListSnsPostsComments());

                            if (questionlist.size() == 0) {
                                viewholder.comment_layout.setVisibility(View.GONE);
                            } else {
                                viewholder.comment_layout.setVisibility(View.VISIBLE);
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

        }
    };

    /**
     * Builds the dialog on first use as non-cancelable; later calls only show the same dialog
     * again.
     */
    private void createDialog() {
        if (dialog == null) {
            dialog = ProgressDialog.show(getActivity(), null, getString(R.string.app_connecting_dialog_text));
            dialog.setCancelable(false);
        } else {
            dialog.show();
        }
    }

    /**
     * Requests page start with Const.MAX_DATA_LIMIT posts per page; the reply goes to handler,
     * which appends it to questionlist.
     */
    private void getquestionList(boolean ifDialog) {

        if (ifDialog) {
            createDialog();
        }

        Map<String, Object> map = new HashMap<String, Object>(); // 请求map

        map.put("page", start);
        map.put("pageNum", Const.MAX_DATA_LIMIT);
        RequestServerUtils util = new RequestServerUtils();
        util.load2Server(map, "https://203.0.113.1:443/fw_sns_service/snsAction/listSnsPostsByHot", handler);
    }

    /**
     * 向下翻页
     */
    private void nextPage() {
        if (loadingMore) {
            start += 1;
        }
        // Pull-up requests show no dialog; the list's own footer shows progress.
        getquestionList(false);
    }

    /**
     * 第一页
     */
    private void startPage() {
        // The list is cleared and redrawn before the request, so old rows are gone before page 1
        // arrives.
        start = 1;
        questionlist.clear();
        adapter.notifyDataSetChanged();
        getquestionList(true);
    }

    /*
     * 支持回答的方法
     */
    private void support(boolean ifDialog) {
        // Adds or removes the current user's support for post_id. viewholder must already have
        // been set by a support tap, because its position picks the post.
        if (ifDialog) {
            createDialog();
        }
       

        Map<String, Object> map = new HashMap<String, Object>(); // 请求map
        map.put("post_id", post_id);

        RequestServerUtils util = new RequestServerUtils();

        // A post already supported ("1") gets the delete call, any other flag gets the add call;
        // handlerSupport flips the flag when the reply is "OK".
        if ("1".equals(questionlist.get(viewholder.position).getIfHaveSupports())) {
            util.load2Server(map, "https://203.0.113.1:443/fw_sns_service/snsAction/doDelSnsPostsSupports2List", handlerSupport);
        } else {
            util.load2Server(map, "https://203.0.113.1:443/fw_sns_service/snsAction/doAddSnsPostsSupports2List", handlerSupport);
        }

    }

    /**
     * 发表自己的评论
     */
    public void send(boolean ifDialog) {
       // Posts comment_content on post_id, using user_id and user_nickname from the last comment
       // tap; the reply goes to handlerCommon.
       if (ifDialog) {
            createDialog();
        }

        Map<String, Object> map = new HashMap<String, Object>(); // 请求map
        map.put("post_id", post_id);
        map.put("user_id", user_id);
        map.put("user_nickname", user_nickname);
        // Title and superid list are always sent as empty strings.
        map.put("comment_title", "");
        map.put("comment_content", comment_content);
        map.put("comment_superid_list", "");
        RequestServerUtils util = new RequestServerUtils();
        util.load2Server(map, "https://203.0.113.1:443/fw_sns_service/snsAction/doAddSnsComments2List", handlerCommon);
    }

    /**
     * 评论
     */
    private void comment() {

        // The input is cleared on every toggle, so it always opens empty.
        my_comment.setText("");
        if (isComment) {
            comment_layout.setVisibility(View.GONE);
            isComment = false;
        } else {
            comment_layout.setVisibility(View.VISIBLE);
            isComment = true;
        }
    }

    /**
     * 关闭评论
     */
    public void closeComment() {
        // Unlike comment(), this always closes and never opens, so it suits the end of a
        // successful send.
        comment_layout.setVisibility(View.GONE);
        isComment = false;
    }

    /**
     * Caches a row's child views and is stored as the row view's tag. position is rewritten on
     * every bind, so a reused row refers to the post it now shows.
     */
    static class ViewHolder {

        public int position;

        public TextView question_user_name;

        public ImageView question_user_headimg;

        public TextView question_start_time;

        public TextView question_main_title;

        public TextView question_main_content;

        public TextView question_text_title;

        public TextView question_government_alreadyreply;

        public TextView question_text_focus;

        public ImageView qustion_image;

        public View comment_line;

        public NoScrollListView question_lv_comment;

        public NoScrollGridView question_gv_photo;

        public LinearLayout do_support;

        public LinearLayout do_comment;

        public ImageView support_image;

        public LinearLayout people_layout;

        public ListView lv_people_name;

        public TextView label_attention;

        public LinearLayout comment_layout;
    }

    /**
     * Draws one row per entry in questionlist, reusing recycled row views through ViewHolder tags.
     */
    class QuestionListAdapter extends BaseAdapter {

        private Context mAppContext = null;

        public QuestionListAdapter(Context context) {
            mAppContext = context;
        }

        @Override public int getCount() {
            return questionlist.size();
        }

        /**
         * Returns null; code that needs a row's post reads questionlist by position instead.
         */
        @Override public Object getItem(int arg0) {
            return null;
        }

        @Override public long getItemId(int arg0) {
            return arg0;
        }

        @Override public View getView(final int position, View convertView, ViewGroup arg2) {
            ViewHolder holder;

            final AttentionCommunityListBean bean = questionlist.get(position);

            // The layout is inflated and its views looked up only for a new row view; a recycled
            // view brings its holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = HotFragment.this.getActivity().getLayoutInflater().inflate(R.layout.item_attention_appear, null);

                holder.question_user_headimg = (ImageView) convertView.findViewById(R.id.question_user_headimg);
                holder.question_user_name = (TextView) convertView.findViewById(R.id.question_user_name);
                holder.question_start_time = (TextView) convertView.findViewById(R.id.textview_time);
                holder.qustion_image = (ImageView) convertView.findViewById(R.id.image_question);
                holder.question_text_title = (TextView) convertView.findViewById(R.id.textview_title);
                holder.question_text_focus = (TextView) convertView.findViewById(R.id.text_focus);
                holder.question_main_content = (TextView) convertView.findViewById(R.id.question_main_content);
                holder.question_lv_comment = (NoScrollListView) convertView.findViewById(R.id.question_lv_comment);
                holder.do_support = (LinearLayout) convertView.findViewById(R.id.do_support);
                holder.do_comment = (LinearLayout) convertView.findViewById(R.id.do_comment);
                holder.label_attention = (TextView) convertView.findViewById(R.id.label_attention);
                holder.people_layout = (LinearLayout) convertView.findViewById(R.id.people_layout);
                holder.support_image = (ImageView) convertView.findViewById(R.id.question_support);
                holder.lv_people_name = (ListView) convertView.findViewById(R.id.lv_people);
                holder.comment_layout = (LinearLayout) convertView.findViewById(R.id.comment_layout);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The avatar is loaded only when an image name exists; otherwise the row shows the
            // layout's default avatar, not the previous post's.
            if (bean.getUser_image() != null) {
                try {
                    String imageUrl = "https://203.0.113.2:443/app/images/" + bean.getUser_image();
                    AsyncImageLoaderUtil.getInstance().display(holder.question_user_headimg, imageUrl);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                holder.question_user_headimg.setImageResource(R.drawable.user_head);
            }

            final String dest_user_id = bean.getUser_id();

            // The signed-in user's id, read from the Session's persisted data under "user_id".
            final String current_id = Session.getInstance().getPersistUserData("user_id");

            holder.question_user_headimg.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View arg0) {
                    Intent i = new Intent();

                    // Tapping the user's own avatar opens the personal home page; any other avatar
                    // opens member information with that user's id as "dest_user_id".
                    if (dest_user_id.equals(current_id)) {
                        i.setClass(mAppContext, PersonalHomePageActivity.class);
                        startActivity(i);
                    } else {
                        i.putExtra("dest_user_id", dest_user_id);
                        i.setClass(mAppContext, MemberInformationActivity.class);
                        startActivity(i);
                    }

                }
            });

            // Only the first post image is shown. With no images, or with no tags below, a
            // recycled row shows the layout's default picture or no tag text.
            if (bean.getListSnsPostsImages().size() > 0) {
                try {
                    String imageUrl = "https://203.0.113.2:443/app/images/"
                            + bean.getListSnsPostsImages().get(0).getPost_image_url();
                    imagaLoader.display(holder.qustion_image, imageUrl);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                holder.qustion_image.setImageResource(R.drawable.ic_pic_default_h);
            }

            if (bean.getListSnsPostTags().size() > 0) {
                // Only the first tag is shown, wrapped in hashes: a tag named news shows as
                // "#news#".
                holder.label_attention.setText("#" + bean.getListSnsPostTags().get(0).getTag_name() + "#");
            } else {
                holder.label_attention.setText("");
            }

            holder.question_start_time.setText(bean.getPost_add_time());
            holder.question_text_title.setText(bean.getPost_title());
            holder.question_main_content.setText(bean.getPost_content());
            holder.question_user_name.setText(bean.getUser_nickname());

            // Set on every bind, so the click listeners below find the post this row shows now,
            // not the one it showed before it was recycled.
            holder.position = position;

            // The holder is stored on the button so the listener can read it back from the clicked
            // view.
            holder.do_support.setTag(holder);

            holder.do_support.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Stores the row in the fragment-wide field that support and handlerSupport
                    // read.
                    viewholder = (ViewHolder) view.getTag();

                    AttentionCommunityListBean bean = questionlist.get(viewholder.position);

                    post_id = bean.getPost_id();

                    support(true);

                }
            });

            // 评论
            holder.do_comment.setTag(holder);

            holder.do_comment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Same hand-off as the support button, for send and handlerCommon.
                    viewholder = (ViewHolder) view.getTag();

                    AttentionCommunityListBean bean = questionlist.get(viewholder.position);

                    post_id = bean.getPost_id();

                    // This is the post author's id, and send sends it as "user_id".
                    user_id = bean.getUser_id();

                    user_nickname = bean.getUser_nickname();

                    // Opens the shared comment input, or closes it if it is already open.
                    comment();
                }
            });

            // 难题是否支持
            if ("1".equals(bean.getIfHaveSupports())) {
                // The icon always follows the stored flag, so a recycled row never keeps the
                // previous post's icon.
                holder.support_image.setImageResource(R.drawable.support);
            } else {
                holder.support_image.setImageResource(R.drawable.support_hollow);
            }

            // 显示支持姓名
            if (bean.getListSnsPostsSupports().size() > 0) {
                // A new adapter is made on each bind; the nameListAdapter field only keeps the
                // adapter of the row bound last.
                nameListAdapter = new NickNameListAdapter(mAppContext);
                holder.lv_people_name.setAdapter(nameListAdapter);
                nameListAdapter.addAll(bean.getListSnsPostsSupports());
                holder.people_layout.setVisibility(View.VISIBLE);
            } else {
                holder.people_layout.setVisibility(View.GONE);
            }
            
            // 显示评论内容
            if (bean.getListSnsPostsComments().size() > 0) {
                // Same pattern as the supporter names: a fresh adapter per bind, and the field
                // keeps the last one.
                commentAdapter = new CommentCommunityAdapter(mAppContext);
                holder.question_lv_comment.setAdapter(commentAdapter);
                commentAdapter.addAll(bean.getListSnsPostsComments());
                holder.comment_layout.setVisibility(View.VISIBLE);

            } else {

                holder.comment_layout.setVisibility(View.GONE);
            }

            return convertView;
        }

    }
}

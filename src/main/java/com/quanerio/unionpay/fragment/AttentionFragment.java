/*
 * Shows a paged, pull-to-refresh list of community posts and lets the user like or comment on a
 * post from its row. onCreateView injects the views, builds the list adapter and requests page 1
 * from the URL the host activity supplies. Pull-down restarts at page 1 and pull-up asks for the
 * next page; handler appends each returned page to questionlist, which QuestionListAdapter draws.
 * A like or comment tap stores the tapped row's holder and post in shared fields (viewholder,
 * post_id, user_id, user_nickname), and the matching request's handler later reads those same
 * fields to patch that one entry and its row in place. Each of the three request handlers
 * dismisses the single shared progress dialog when a reply arrives.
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
import com.quanerio.unionpay.activity.AttentionCommunityActivity;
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

public class AttentionFragment extends Fragment {

    private static final String TAG = "AttentionFragment";
    QuestionListAdapter adapter;
    /**
     * Reassigned to a fresh adapter by getView each time a row with comments is bound, so it holds
     * only the adapter of the latest such row.
     */
    CommentCommunityAdapter commentAdapter;
    /**
     * Reassigned per bind like commentAdapter, for rows that have supporters.
     */
    NickNameListAdapter nameListAdapter;
    RectangularImageAdapter imageAdapter;

    @ViewInject(R.id.question_list)
    PullToRefreshListView mPullRefreshListView;

    @ViewInject(R.id.comment_layout)
    RelativeLayout comment_layout;

    @ViewInject(R.id.my_comment)
    EditText my_comment;
    /**
     * The ListView wrapped by the pull-to-refresh view; item clicks and scroll state are hooked on
     * it rather than on the wrapper.
     */
    ListView listView;
    /**
     * Loads each row's first post image; it is built in onCreateView before any row is drawn.
     */
    ImageLoaderUtils imagaLoader;
    ImageView support_image;
    /**
     * Request fields for send: a do_comment tap fills post_id, user_id and user_nickname from the
     * tapped bean, and the send button fills comment_content; until then they are null.
     */
    private String user_id;
    private String user_nickname;
    private String post_id;
    private String comment_content;
    /**
     * Holder of the row last tapped for like or comment; the reply handlers read its position and
     * views, so a second tap before the first reply arrives points that reply at the newer row.
     */
    ViewHolder viewholder;
    private Context mAppContext = null;
    /**
     * One progress dialog for every request; createDialog builds it once and shows the same object
     * again afterwards.
     */
    private ProgressDialog dialog = null;
    /**
     * 1-based page number sent as "page"; reset to 1 on pull-down and stepped by nextPage.
     */
    private int start = 1;
    /**
     * Cleared when a page comes back empty; while false, pull-up asks for the same page again
     * instead of advancing, and a failed reply no longer steps the page back. Example: page 3
     * returns nothing, so start stays 3 and the next pull-up asks for page 3 again.
     */
    private boolean loadingMore = true;

    /**
     * Tracks whether comment_layout is open, so comment() can toggle it and closeComment can reset
     * it.
     */
    boolean isComment = false;

    List<AttentionCommunityListBean> questionlist;//自定义bean

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attentions, null);
        mAppContext = inflater.getContext().getApplicationContext();
        // Injection must run before initViews, which reads the injected mPullRefreshListView; it
        // also binds the @OnClick send handler.
        ViewUtils.inject(this, view);
        imagaLoader = new ImageLoaderUtils(getActivity());
        initViews();
        // Page 1 is requested only after initViews has created questionlist and the adapter,
        // because handler appends into them.
        start = 1;
        getquestionList(true);
        return view;
    }

    public void initViews() {

        listView = mPullRefreshListView.getRefreshableView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The click position is one ahead of the list index, so position 1 opens
                // questionlist.get(0); a row ahead of the data rows takes position 0.
                AttentionCommunityListBean bean = questionlist.get(position - 1);
                Intent i = new Intent();
                i.putExtra("post_id", bean.getPost_id());
                i.setClass(mAppContext, CommunityPostMessageActivity.class);
                startActivity(i);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //AbsListView.OnScrollListener.SCROLL_STATE_IDLE	0 此视图当前正处于空闲状态，没有任何 touch 或 fling 移动。
                //AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL	1 用户正在滚动时
                //AbsListView.OnScrollListener.SCROLL_STATE_FLING	2 此视图正在惯性滚动
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    comment_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Pull-down reloads from page 1 and pull-up fetches the next page; both end in handler,
        // which stops the refresh animation.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                startPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                nextPage();
            }
        });

        // questionlist is created before the adapter is attached, since getCount reads its size as
        // soon as the list draws.
        questionlist = new ArrayList<>();
        adapter = new QuestionListAdapter(mAppContext);
        listView.setAdapter(adapter);
    }


    /**
     * xUtils injection routes taps on R.id.send to this method.
     */
    @OnClick({R.id.send})

    public void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.send:
                // The typed text is captured at send time, while the post and author fields were
                // captured by the earlier do_comment tap.
                comment_content = my_comment.getText().toString();
                send(true);
                break;
            default:
                break;
        }
    }

    private void createDialog() {
        if (dialog == null) {
            dialog = ProgressDialog.show(getActivity(), null, getString(R.string.app_connecting_dialog_text));
            // Not cancelable, so it stays up until one of the reply handlers dismisses it.
            dialog.setCancelable(false);
        } else {
            dialog.show();
        }
    }

    /**
     * Posts the page number and page size to the host activity's URL; the reply is delivered to
     * handler.
     */
    private void getquestionList(boolean ifDialog) {

        if (ifDialog) {
            createDialog();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("page", start);
        map.put("pageNum", Const.MAX_DATA_LIMIT);
        RequestServerUtils util = new RequestServerUtils();
        // The cast requires the fragment to be hosted by AttentionCommunityActivity; any other
        // host throws ClassCastException here.
        util.load2Server(map, ((AttentionCommunityActivity) getActivity()).getmUrl(), handler);
    }

    private void nextPage() {
        // Advances only while the last page had rows. Example: start is 2 and loadingMore is true,
        // so the request asks for page 3; if it fails, handler sets start back to 2.
        if (loadingMore) {
            start++;
        }
        getquestionList(false);
    }

    /**
     * Clears the rows and redraws the empty list before requesting page 1, so the reply is
     * appended to an empty list rather than after the old rows.
     */
    private void startPage() {
        start = 1;
        questionlist.clear();
        adapter.notifyDataSetChanged();
        getquestionList(true);
    }

    /**
     * Handles page replies: it dismisses the dialog, then either appends the parsed page or undoes
     * the page step, and ends the refresh animation in every case.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // msg.obj is logged as a String for every reply, failures included.
            Log.e(TAG, (String) msg.obj);
            switch (msg.what) {
                case Const.REQUEST_SERVER_FAILURE:
                    Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
                    // A failed pull-up takes back its page advance, so the next one asks for that page again.
                    if (loadingMore) start--;
                    break;
                case Const.REQUEST_SERVER_SUCCESS:
                    try {
                        // The reply is a JSON object whose "status" is FAIL, OK or anything else;
                        // FAIL shows the server's resultdesc and undoes the page step.
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        String success = jsonObject.getString("status");
                        if ("FAIL".equals(success)) {
                            Toast.makeText(mAppContext, jsonObject.getString("resultdesc"), Toast.LENGTH_SHORT).show();
                            if (loadingMore) start--;
                        } else if ("OK".equals(success)) {
                            Gson gson = new Gson();
                            // The TypeToken keeps the ArrayList element type, so Gson builds
                            // AttentionCommunityListBean items instead of generic maps.
                            Type listType = new TypeToken<ArrayList<AttentionCommunityListBean>>() {
                            }.getType();
                            List<AttentionCommunityListBean> list = gson.fromJson(jsonObject.getString("results"), listType);
                            // An empty page marks the end of data; any non-empty page turns paging
                            // back on.
                            if (list == null || list.size() == 0) {
                                loadingMore = false;
                            } else {
                                loadingMore = true;
                            }
                            questionlist.addAll(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            // Any status other than FAIL or OK is handled as an expired session.
                            Utils.sessionTimeout(mAppContext);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse error also undoes the page step, just as a failed request does.
                        if (loadingMore) start--;
                    }
                    break;
            }
            mPullRefreshListView.onRefreshComplete();//无论请求结果如何都结束刷新动画
        }

        ;
    };

    /**
     * Toggles the like on the post in post_id: the tapped row's current flag picks the endpoint,
     * "1" (already liked) calling the delete endpoint and anything else the add endpoint.
     */
    private void support(boolean ifDialog) {
        if (ifDialog) {
            createDialog();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("post_id", post_id);
        RequestServerUtils util = new RequestServerUtils();
        if ("1".equals(questionlist.get(viewholder.position).getIfHaveSupports())) {
            util.load2Server(map, "https://203.0.113.10:443/fw_sns_service/snsAction/doDelSnsPostsSupports2List", handlerSupport);
        } else {
            util.load2Server(map, "https://203.0.113.10:443/fw_sns_service/snsAction/doAddSnsPostsSupports2List", handlerSupport);
        }
    }

    /**
     * Handles like replies for the row held in viewholder; the flag and icon change only after an
     * OK reply, so a failed request leaves both as they were.
     */
    private Handler handlerSupport = new Handler() {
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
                            Toast.makeText(mAppContext, R.string.toast_fail, Toast.LENGTH_SHORT).show();
                        } else if ("OK".equals(success)) {
                            AttentionCommunityListBean bean = questionlist.get(viewholder.position);
                            // The flag still holds its value from before the request here, so "1"
                            // means this request removed the like.
                            if ("1".equals(bean.getIfHaveSupports())) {
                                Toast.makeText(mAppContext, R.string.toast_support_cancel_ok, Toast.LENGTH_SHORT).show();
                                bean.setIfHaveSupports("0");
                                viewholder.support_image.setImageResource(R.drawable.support_hollow);
                            } else {
                                Toast.makeText(mAppContext, R.string.toast_support_ok, Toast.LENGTH_SHORT).show();
                                bean.setIfHaveSupports("1");
                                viewholder.support_image.setImageResource(R.drawable.support);
                                // After a new like the supporters area is shown; the reply's list
                                // below may hide it again.
                                viewholder.people_layout.setVisibility(View.VISIBLE);
                            }
                            Gson gson = new Gson();
                            Type beanType = new TypeToken<AttentionCommunityListBean>() {
                            }.getType();
                            // The results object carries the post's updated supporter list; an
                            // empty list hides the names area, for example after removing the only
                            // like.
                            AttentionCommunityListBean pBean = gson.fromJson(jsonObject.getString("results"), beanType);
                            if (pBean.getListSnsPostsSupports().size() == 0) {
                                viewholder.people_layout.setVisibility(View.GONE);
                            } else {
                                // A new adapter per reply replaces the row's name list rather than
                                // adding to the old one.
                                NickNameListAdapter nameAdapter = new NickNameListAdapter(mAppContext);
                                viewholder.lv_people_name.setAdapter(nameAdapter);
                                nameAdapter.setData(pBean.getListSnsPostsSupports());
                            }
                            // The bean keeps the reply's supporters, so the row drawn again shows
                            // them; this set stores the same object back at its index.
                            bean.setListSnsPostsSupports(pBean.getListSnsPostsSupports());
                            questionlist.set(viewholder.position, bean);
                        } else {
                            Utils.sessionTimeout(mAppContext);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        ;
    };

    /**
     * Posts a top-level comment: title and parent-comment list are sent empty, and post_id,
     * user_id and user_nickname come from the last do_comment tap.
     */
    public void send(boolean ifDialog) {
        if (ifDialog) {
            createDialog();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("post_id", post_id);
        map.put("user_id", user_id);
        map.put("user_nickname", user_nickname);
        map.put("comment_title", "");
        map.put("comment_content", comment_content);
        map.put("comment_superid_list", "");
        RequestServerUtils util = new RequestServerUtils();
        util.load2Server(map, "https://203.0.113.10:443/fw_sns_service/snsAction/doAddSnsComments2List", handlerCommon);
    }

    /**
     * Handles comment replies for the row in viewholder: on OK it closes the input box, stores the
     * reply's comment list on the bean and rebuilds the row's comment list from it.
     */
    private Handler handlerCommon = new Handler() {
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
                            Toast.makeText(mAppContext, R.string.toast_send_fail, Toast.LENGTH_SHORT).show();
                        } else if ("OK".equals(success)) {
                            AttentionCommunityListBean bean = questionlist.get(viewholder.position);
                            Toast.makeText(mAppContext, R.string.toast_send_ok, Toast.LENGTH_SHORT).show();
                            closeComment();
                            Gson gson = new Gson();
                            Type beanType = new TypeToken<AttentionCommunityListBean>() {
                            }.getType();
                            AttentionCommunityListBean pBean = gson.fromJson(jsonObject.getString("results"), beanType);
                            // The reply's list replaces the bean's comments rather than being
                            // appended, so a redrawn row shows exactly the server's list.
                            bean.setListSnsPostsComments(pBean.getListSnsPostsComments());
                            questionlist.set(viewholder.position, bean);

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
            }
        }

        ;
    };

    /**
     * Toggles the comment box and clears earlier text on every tap, so a draft typed for one post
     * is not sent for another.
     */
    private void comment() {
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
     * Closes the box after a successful send and keeps isComment in step, so the next comment tap
     * opens it.
     */
    public void closeComment() {
        comment_layout.setVisibility(View.GONE);
        isComment = false;
    }

    /**
     * Caches a row's views; position is rewritten on every bind because recycled rows move between
     * list indexes, and the click listeners read it through the view tag.
     */
    static class ViewHolder {
        public ImageView question_user_headimg;
        public TextView question_user_name;
        public TextView question_start_time;
        public ImageView qustion_image;
        public TextView question_text_title;
        public TextView question_text_focus;
        public TextView question_main_title;
        public TextView question_main_content;
        public NoScrollGridView question_gv_photo;
        public NoScrollListView question_lv_comment;
        public TextView question_government_alreadyreply;
        public View comment_line;
        public LinearLayout do_support;
        public LinearLayout do_comment;
        public TextView label_attention;
        public LinearLayout people_layout;
        public ImageView support_image;
        public LinearLayout comment_layout;
        public int position;
        public ListView lv_people_name;
    }

    /**
     * Draws one row per questionlist entry, reusing row views through ViewHolder.
     */
    class QuestionListAdapter extends BaseAdapter {

        private Context mAppContext = null;

        public QuestionListAdapter(Context context) {
            mAppContext = context;
        }

        @Override
        public int getCount() {
            return questionlist.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns null; this class and the click handlers read questionlist by index instead.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            // The id is just the position.
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            AttentionCommunityListBean bean = questionlist.get(position);

            ViewHolder holder = null;
            // Views are looked up only when a row is first inflated; recycled rows reuse the
            // holder stored as their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_attention_appear, null);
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

            // Only the first post image and first tag are shown; with no avatar, image or tag the
            // recycled row shows the layout's defaults, not what it showed before.
            if (bean.getUser_image() != null) {
                try {
                    String imageUrl = "https://203.0.113.11:443/app/images/" + bean.getUser_image();
                    AsyncImageLoaderUtil.getInstance().display(holder.question_user_headimg, imageUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                holder.question_user_headimg.setImageResource(R.drawable.user_head);
            }
            // Tapping the avatar opens the user's own home page when the post's author id equals
            // the user_id stored in Session, otherwise the member page with dest_user_id.
            final String dest_user_id = bean.getUser_id();
            final String current_id = Session.getInstance().getPersistUserData("user_id");
            holder.question_user_headimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent i = new Intent();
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
            if (bean.getListSnsPostsImages().size() > 0) {
                try {
                    String imageUrl = "https://203.0.113.11:443/app/images/" + bean.getListSnsPostsImages().get(0).getPost_image_url();
                    imagaLoader.display(holder.qustion_image, imageUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                holder.qustion_image.setImageResource(R.drawable.ic_pic_default_h);
            }
            if (bean.getListSnsPostTags().size() > 0) {
                // The first tag is shown between # marks, e.g. a tag named news shows as #news#.
                holder.label_attention.setText("#" + bean.getListSnsPostTags().get(0).getTag_name() + "#");
            } else {
                holder.label_attention.setText("");
            }
            holder.question_start_time.setText(bean.getPost_add_time());
            holder.question_text_title.setText(bean.getPost_title());
            holder.question_main_content.setText(bean.getPost_content());
            holder.question_user_name.setText(bean.getUser_nickname());
            // Stored on every bind so that do_support and do_comment, which carry this holder as
            // their tag, resolve the index the row shows now.
            holder.position = position;
            holder.do_support.setTag(holder);
            holder.do_support.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped row's holder and post id go into fields that support and
                    // handlerSupport read later.
                    viewholder = (ViewHolder) view.getTag();
                    AttentionCommunityListBean bean = questionlist.get(viewholder.position);
                    post_id = bean.getPost_id();
                    support(true);
                }
            });
            holder.do_comment.setTag(holder);
            holder.do_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Captures the post and its author's id and nickname for send, then toggles
                    // the comment box.
                    viewholder = (ViewHolder) view.getTag();
                    AttentionCommunityListBean bean = questionlist.get(viewholder.position);
                    post_id = bean.getPost_id();
                    user_id = bean.getUser_id();
                    user_nickname = bean.getUser_nickname();
                    comment();
                }
            });
            // The icon follows the bean's flag, which handlerSupport updates after each OK reply,
            // so a redrawn row keeps the latest state.
            if ("1".equals(bean.getIfHaveSupports())) {
                holder.support_image.setImageResource(R.drawable.support);
            } else {
                holder.support_image.setImageResource(R.drawable.support_hollow);
            }
            // Supporter names and comments each get a fresh adapter per bind; empty lists hide
            // their areas, so a recycled row does not show another post's names or comments.
            if (bean.getListSnsPostsSupports().size() > 0) {
                nameListAdapter = new NickNameListAdapter(mAppContext);
                holder.lv_people_name.setAdapter(nameListAdapter);
                nameListAdapter.addAll(bean.getListSnsPostsSupports());
                holder.people_layout.setVisibility(View.VISIBLE);
            } else {
                holder.people_layout.setVisibility(View.GONE);
            }

            if (bean.getListSnsPostsComments().size() > 0) {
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

/*
 * Shows one forum board's posts as a paged pull-to-refresh list, under a header with the board's
 * name, image, follower count and post count, all taken from the launching Intent's extras. Each
 * server call builds a parameter map and passes it to RequestServerUtils.load2Server together with
 * one of four Handlers. Each handler dismisses the shared progress dialog and reads the JSON
 * reply's "status": "OK" applies the result, "FAIL" shows a toast, and any other value goes to
 * Utils.sessionTimeout. The support and comment buttons on a row store that row's ViewHolder and
 * post in shared fields, which the later request and its reply handler read. Paging lives in start
 * and loadingMore: pull-down restarts at page 1, and pull-up moves forward only while loadingMore
 * is true.
 */
package com.quanerio.unionpay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.quanerio.unionpay.adapter.CommentCommunityAdapter;
import com.quanerio.unionpay.adapter.NickNameListAdapter;
import com.quanerio.unionpay.adapter.RectangularImageAdapter;
import com.quanerio.unionpay.bean.AttentionCommunityListBean;
import com.quanerio.unionpay.bean.CommunityImageBean;
import com.quanerio.unionpay.bean.TagBean;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.ImageLoaderUtils;
import com.quanerio.unionpay.util.RequestServerUtils;
import com.quanerio.unionpay.util.Session;
import com.quanerio.unionpay.util.Utils;
import com.quanerio.unionpay.view.XCRoundImageView;
import com.quanerio.unionpay.widget.NoScrollGridView;
import com.quanerio.unionpay.widget.NoScrollListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommunityPostPlateActivity extends Activity {
    @ViewInject(R.id.menu_title)
    TextView menutitle;
    @ViewInject(R.id.menu_right)
    ImageView menuRight;
    @ViewInject(R.id.question_list)
    PullToRefreshListView mPullRefreshListView;
    @ViewInject(R.id.attention_image)
    ImageView attention_image;
    @ViewInject(R.id.attention_title)
    TextView attention_title;
    @ViewInject(R.id.attention_number)
    TextView attention_number;
    @ViewInject(R.id.post_number)
    TextView post_number;
    @ViewInject(R.id.tv_attention)
    TextView tv_attention;
    @ViewInject(R.id.comment_layout)
    RelativeLayout comment_layout;
    @ViewInject(R.id.my_comment)
    EditText my_comment;
    /**
     * Read from the comment box when send is tapped, and sent as "comment_content" by send().
     */
    private String comment_content;
    private Context mAppContext = null;
    private ProgressDialog dialog = null;
    /**
     * Page number sent as "page". It starts at 1, nextPage raises it, and the list handler lowers
     * it again when a page request fails.
     */
    private int start = 1;
    /**
     * True while the last page request returned rows. After an empty page it becomes false, so
     * nextPage asks for the same page again instead of moving past it.
     */
    private boolean loadingMore = true;
    /**
     * Whether the shared comment box is shown; comment() flips it and closeComment() clears it.
     */
    boolean isComment = false;
    List<AttentionCommunityListBean> questionlist;
    QuestionListAdapter adapter;
    ImageLoaderUtils imagaLoader;
    CommentCommunityAdapter commentAdapter;
    RectangularImageAdapter imageAdapter;
    NickNameListAdapter nameListAdapter;
    /**
     * Holder of the row whose support or comment button was tapped last. support(), handlerSupport
     * and handlerCommon read its position and views, so each reply updates that row.
     */
    ViewHolder viewholder;
    @ViewInject(R.id.image_right)
    ImageView imageRight;
    private String url = "";// 图片地址
    /**
     * Post of the row tapped last, set by the row button listeners and sent by support() and
     * send().
     */
    private String post_id;
    /**
     * "0" means the user does not follow this board and "1" means they do. It picks the add or
     * delete endpoint in addAttention and is flipped by addhandler after a successful reply.
     */
    private String ifHaveAttent;// 是否关注
    /**
     * user_id and user_nickname hold the author of the post whose comment button was tapped, and
     * send() sends them with the comment.
     */
    private String user_id;
    private String user_nickname;
    /**
     * Both counts are parsed with Integer.parseInt in initViews, which throws
     * NumberFormatException if the extra is missing or not a decimal integer.
     */
    int plate_attention_nums;//板块关注人数
    int plate_posts_nums;//与板块的帖子数量
    private static final String TAG = "CommunityPostPlateActivity";
    ListView listView;

    /**
     * Views must be injected before initViews uses them, and the image loader must exist before
     * initViews shows the header image. The first page is then requested with the progress dialog
     * shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attentions);
        mAppContext = getApplicationContext();
        ViewUtils.inject(this);
        imagaLoader = new ImageLoaderUtils(mAppContext);
        initViews();
        getquestionList(true);
    }

    /**
     * xUtils binds these four view ids to this method. Send reads the box text at tap time but
     * relies on post_id and author set by the last comment-button tap. The post button opens the
     * publish screen for this board with request code 99.
     */
    @OnClick({R.id.tv_attention, R.id.send, R.id.menu_back, R.id.menu_right})
    public void onButtonClick(View v) {
        switch (v.getId()) {
            // 点击关注
            case R.id.tv_attention:
                addAttention(true);
                break;
            case R.id.send:// 评论评论内容
                comment_content = my_comment.getText().toString();
                send(true);
                break;
            case R.id.menu_back:
                finish();
                break;
            case R.id.menu_right:// 跳转到发帖页面
                Intent intent = new Intent();
                intent.putExtra("plate_id", plate_id);
                intent.setClass(mAppContext, PublishThemeActivity.class);
                startActivityForResult(intent, 99);
                break;

        }
    }

    /**
     * Empty until initViews copies the "plate_id" extra into it; the item click and publish
     * intents pass it on.
     */
    String plate_id = "";

    /**
     * Fills the header from the Intent extras, then wires the list's item click, scroll and
     * refresh listeners, and finally attaches an empty post list and its adapter.
     */
    @SuppressLint("ResourceAsColor")
    public void initViews() {
        plate_id = getIntent().getStringExtra("plate_id");
        menutitle.setText(R.string.online_attentiontitle);
        menuRight.setImageResource(R.drawable.ic_menu_post);
        menuRight.setVisibility(View.VISIBLE);
        attention_title.setText(getIntent().getStringExtra("plate_name"));

        // Only "0" is drawn as not followed. Any other value, null included, gets the gray "取消关注"
        // style.
        ifHaveAttent = getIntent().getStringExtra("ifHaveAttent");// 0代表没有关注，1代表关注
        if ("0".equals(ifHaveAttent)) {
            tv_attention.setText("关注");
            tv_attention.setBackgroundResource(R.drawable.menu_button_gold_shape);
            tv_attention.setTextColor(getResources().getColor(R.color.white));
        } else {
            tv_attention.setText("取消关注");
            tv_attention.setBackgroundResource(R.color.bg_gray);
            tv_attention.setTextColor(getResources().getColor(R.color.text_main_color));
        }
        plate_attention_nums = Integer.parseInt(getIntent().getStringExtra("plate_attention_nums"));
        plate_posts_nums = Integer.parseInt(getIntent().getStringExtra("plate_posts_nums"));
        // Html.fromHtml draws the number in the gold color after the label; for example 12
        // followers shows "关注：12" with the 12 colored.
        attention_number.setText(Html.fromHtml("关注：<font color=\"#c98945\">" + plate_attention_nums + "</font>"));// 关注多少人
        post_number.setText(Html.fromHtml("帖子：<font color=\"#c98945\">" + plate_posts_nums + "</font>"));// 与之相关的帖子
        url = "https://203.0.113.21:443/app/images/" + getIntent().getStringExtra("plate_image_url").toString();
        imagaLoader.display(attention_image, url);
        // The inner ListView is used directly for listeners and the adapter, and the
        // pull-to-refresh wrapper around it handles the drag gestures.
        listView = mPullRefreshListView.getRefreshableView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The pull-to-refresh list adds its loading header as the first row, so adapter
                // positions are one ahead of questionlist. For example, tapped position 3 opens
                // questionlist index 2.
                AttentionCommunityListBean bean = questionlist.get(position - 1);
                Intent i = new Intent();
                i.putExtra("post_id", bean.getPost_id());
                i.putExtra("plate_id", plate_id);
                i.setClass(mAppContext, CommunityPostMessageActivity.class);
                startActivity(i);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A finger drag on the list hides the comment box; other scroll states leave it
                // alone.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    comment_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // OnRefreshListener2 tells the two directions apart: pulling down reloads from page 1, and
        // pulling up fetches the next page.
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

        // The list starts empty; handler appends rows as pages arrive and notifies the adapter.
        questionlist = new ArrayList<>();
        adapter = new QuestionListAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may change
     * views directly. On an "OK" reply it flips the follow state, restyles the button and moves
     * the follower count by one.
     */
    private Handler addhandler = new Handler() {
        @SuppressLint("ResourceAsColor")
        public void handleMessage(Message msg) {
            if (null != dialog)
                dialog.dismiss();
            // msg.obj holds the reply body as a String for both outcomes, and it is logged before
            // the outcome is checked.
            Log.e(TAG, (String) msg.obj);
            String status;
            switch (msg.what) {
                case Const.REQUEST_SERVER_FAILURE:
                    Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
                    break;

                case Const.REQUEST_SERVER_SUCCESS:
                    String data = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        status = jsonObject.getString("status");
                        if ("FAIL".equals(status)) {
                            Toast.makeText(mAppContext, R.string.toast_fail, Toast.LENGTH_SHORT).show();
                        } else if ("OK".equals(status)) {
                            // The branch follows the state from before the request: "0" means the
                            // add call succeeded, so the board is now followed.
                            if ("0".equals(ifHaveAttent)) {
                                tv_attention.setText("取消关注");
                                tv_attention.setBackgroundResource(R.color.bg_gray);
                                tv_attention.setTextColor(getResources().getColor(R.color.text_main_color));
                                Toast.makeText(mAppContext, R.string.add_attention_ok, Toast.LENGTH_SHORT).show();
                                ifHaveAttent = "1";
                                // For example, 12 followers becomes 13 after following.
                                plate_attention_nums++;
                            } else if ("1".equals(ifHaveAttent)) {
                                tv_attention.setText("关注");
                                tv_attention.setBackgroundResource(R.drawable.menu_button_gold_shape);
                                tv_attention.setTextColor(getResources().getColor(R.color.white));
                                Toast.makeText(mAppContext, R.string.cancel_attention, Toast.LENGTH_SHORT).show();
                                ifHaveAttent = "0";
                                // After unfollowing, 12 becomes 11, and the count is never taken
                                // below 0.
                                if (plate_attention_nums > 0) {
                                    plate_attention_nums--;
                                }
                            }
                            // Shown again in both branches with the same colored format that
                            // initViews uses.
                            attention_number.setText(Html.fromHtml("关注：<font color=\"#c98945\">" + plate_attention_nums + "</font>"));
                        } else {
                            Utils.sessionTimeout(mAppContext);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    /**
     * Takes the reply for one page of posts. A non-empty page is appended and re-enables paging,
     * while an empty one stops start from advancing. Any failure undoes a pull-up's page advance;
     * for example, start 3 goes back to 2, so the next pull-up asks for 3 again.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (null != dialog)
                dialog.dismiss();
            Log.e(TAG, (String) msg.obj);
            String status;
            switch (msg.what) {
                case Const.REQUEST_SERVER_FAILURE:
                    Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
                    // A failed pull-up takes back its page advance, so the next one asks for that page again.
                    if (loadingMore) start--;
                    break;

                case Const.REQUEST_SERVER_SUCCESS:
                    String data = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        status = jsonObject.getString("status");
                        if ("FAIL".equals(status)) {
                            // A "FAIL" reply carries its message in "resultdesc", and that text is
                            // shown as is.
                            String result_desc = jsonObject.getString("resultdesc");
                            Toast.makeText(mAppContext, result_desc, Toast.LENGTH_SHORT).show();
                            if (loadingMore) start--;
                        } else if ("OK".equals(status)) {
                            // 开始解析数据
                            String results = jsonObject.getString("results");
                            // "results" is a JSON array string, which Gson turns into a list of
                            // post beans through the TypeToken's generic type.
                            Gson gson = new Gson();
                            Type listType = new TypeToken<ArrayList<AttentionCommunityListBean>>() {
                            }.getType();// 得到的是帖子列表
                            List<AttentionCommunityListBean> listquestion = gson.fromJson(results, listType);
                            // An empty or absent page ends paging. The return skips the
                            // onRefreshComplete at the end of the method, so it is called here
                            // first.
                            if (null == listquestion || listquestion.size() == 0) {
                                // 没有更多数据
                                loadingMore = false;
                                mPullRefreshListView.onRefreshComplete();
                                return;
                            }
                            // A non-empty page turns paging back on, including after an earlier
                            // empty page.
                            loadingMore = true;
                            questionlist.addAll(listquestion);
                            adapter.notifyDataSetChanged();
                        } else {
                            Utils.sessionTimeout(mAppContext);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse error is handled like a failed request, so the page advance is
                        // undone.
                        if (loadingMore) start--;
                    }
                    break;
            }
            // Stops the refresh indicator for every path that reaches here: failure, FAIL, OK with
            // rows, or session timeout.
            mPullRefreshListView.onRefreshComplete();
        }
    };

    /**
     * Takes the reply to a support or un-support request for the row in viewholder. It flips that
     * post's ifHaveSupports and icon, then replaces its supporter list and count with those in the
     * reply.
     */
    private Handler handlerSupport = new Handler() {
        public void handleMessage(Message msg) {
            if (null != dialog)
                dialog.dismiss();
            Log.e(TAG, (String) msg.obj);
            String status;
            switch (msg.what) {
                case Const.REQUEST_SERVER_FAILURE:
                    Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
                    break;
                case Const.REQUEST_SERVER_SUCCESS:
                    String data = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        status = jsonObject.getString("status");
                        if ("FAIL".equals(status)) {
                            Toast.makeText(mAppContext, R.string.toast_fail, Toast.LENGTH_SHORT).show();
                        } else if ("OK".equals(status)) {
                            // The tapped row's post is found by the position stored in viewholder
                            // when the button was pressed.
                            AttentionCommunityListBean bcommunityListBean = questionlist.get(viewholder.position);
                            if ("1".equals(bcommunityListBean.getIfHaveSupports())) {
                                Toast.makeText(mAppContext, R.string.toast_support_cancel_ok, Toast.LENGTH_SHORT).show();
                                bcommunityListBean.setIfHaveSupports("0");
                                viewholder.support_image.setImageResource(R.drawable.support_hollow);
                            } else {
                                Toast.makeText(mAppContext, R.string.toast_support_ok, Toast.LENGTH_SHORT).show();
                                bcommunityListBean.setIfHaveSupports("1");
                                viewholder.support_image.setImageResource(R.drawable.support);
                                viewholder.people_layout.setVisibility(View.VISIBLE);
                            }
                            // 开始解析数据
                            String results = jsonObject.getString("results");
                            Gson gson = new Gson();
                            Type listType = new TypeToken<AttentionCommunityListBean>() {
                            }.getType();// 得到的是帖子的信息
                            AttentionCommunityListBean attentionCommunityListBean = gson.fromJson(results, listType);
                            // An empty supporter list in the reply hides the names row, for
                            // example after removing the only support. This can undo the VISIBLE
                            // set just above.
                            if (attentionCommunityListBean.getListSnsPostsSupports().size() == 0) {
                                viewholder.people_layout.setVisibility(View.GONE);
                            } else {
                                // A new adapter is attached to the row's name list each time,
                                // filled from the reply's supporters.
                                NickNameListAdapter nickNameListAdapter = new NickNameListAdapter(mAppContext);
                                viewholder.lv_people_name.setAdapter(nickNameListAdapter);
                                nickNameListAdapter.setData(attentionCommunityListBean.getListSnsPostsSupports());
                            }
                            // The row's post keeps the reply's supporters and count, so the row
                            // drawn again shows them.
                            bcommunityListBean.setListSnsPostsSupports(attentionCommunityListBean.getListSnsPostsSupports());
                            bcommunityListBean.setCountSupports(attentionCommunityListBean.getCountSupports());
                            questionlist.set(viewholder.position, bcommunityListBean);// 赞了之后对列表某一项进行更新
                        } else {
                            Utils.sessionTimeout(mAppContext);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


    /**
     * Takes the reply to a posted comment. It closes the comment box, stores the reply's comment
     * list on the tapped post and redraws that row's comment list with a new adapter.
     */
    private Handler handlerCommon = new Handler() {
        public void handleMessage(Message msg) {
            if (null != dialog)
                dialog.dismiss();
            Log.e(TAG, (String) msg.obj);
            String status;
            switch (msg.what) {
                case Const.REQUEST_SERVER_FAILURE:
                    Toast.makeText(mAppContext, R.string.app_connnect_failure, Toast.LENGTH_SHORT).show();
                    break;

                case Const.REQUEST_SERVER_SUCCESS:
                    String data = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        status = jsonObject.getString("status");
                        if ("FAIL".equals(status)) {
                            Toast.makeText(mAppContext, R.string.toast_send_fail, Toast.LENGTH_SHORT).show();
                        } else if ("OK".equals(status)) {
                            // Like handlerSupport, this depends on viewholder still pointing at
                            // the row whose comment button was tapped before send.
                            AttentionCommunityListBean bcommunityListBean = questionlist.get(viewholder.position);
                            Toast.makeText(mAppContext, R.string.toast_send_ok, Toast.LENGTH_SHORT).show();
                            closeComment();
                            // 开始解析数据
                            String results = jsonObject.getString("results");
                            Gson gson = new Gson();
                            Type listType = new TypeToken<AttentionCommunityListBean>() {
                            }.getType();// 得到的是帖子的信息
                            AttentionCommunityListBean attentionCommunityListBean = gson.fromJson(results, listType);
                            // The post's comments are replaced by the list from the reply, not
                            // added to the old ones.
                            bcommunityListBean.setListSnsPostsComments(attentionCommunityListBean.getListSnsPostsComments());
                            questionlist.set(viewholder.position, bcommunityListBean);// 评论之后对列表某一项进行更新
                            // The row's comment list gets a fresh adapter so it shows the new
                            // comments without redrawing the whole list.
                            CommentCommunityAdapter commentCommunityAdapter = new CommentCommunityAdapter(mAppContext);
                            viewholder.question_lv_comment.setAdapter(commentCommunityAdapter);
                            commentCommunityAdapter.setData(attentionCommunityListBean.getListSnsPostsComments());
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
    };

    /**
     * 加入或取消关注
     *
     * @param ifDialog 是否显示加载对话框
     */
    private void addAttention(boolean ifDialog) {
        // The board id is sent under the key "plate_ids", and it is read again from the Intent
        // rather than from the plate_id field.
        if (ifDialog)
            createDialog();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("plate_ids", getIntent().getStringExtra("plate_id"));
        RequestServerUtils util = new RequestServerUtils();
        // Only "0" calls the add endpoint; any other value calls the delete endpoint. Both replies
        // go to addhandler.
        if ("0".equals(ifHaveAttent)) {
            util.load2Server(map, "https://203.0.113.20:443/fw_sns_service/snsAction/doAddUserAttentPlate", addhandler);
        } else {
            util.load2Server(map, "https://203.0.113.20:443/fw_sns_service/snsAction/doDelUserAttentPlate", addhandler);
        }


    }

    /**
     * One ProgressDialog is made on first use and shown again on later calls. It cannot be
     * cancelled, so it stays until a handler dismisses it.
     */
    private void createDialog() {
        if (dialog == null) {
            dialog = ProgressDialog.show(this, null, getString(R.string.app_connecting_dialog_text));
            dialog.setCancelable(false);
        } else {
            dialog.show();
        }
    }

    /**
     * 根据该版块的id获取帖子问题列表
     *
     * @param ifDialog 是否显示加载对话框
     */
    private void getquestionList(boolean ifDialog) {
        // Requests page start of this board's posts with Const.MAX_DATA_LIMIT rows per page, and
        // the reply goes to handler.
        if (ifDialog) {
            createDialog();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("plate_id", getIntent().getStringExtra("plate_id"));
        map.put("page", start);
        map.put("pageNum", Const.MAX_DATA_LIMIT);
        RequestServerUtils util = new RequestServerUtils();
        util.load2Server(map, "https://203.0.113.20:443/fw_sns_service/snsAction/listSnsPostsByPlateId", handler);

    }

    /**
     * Moves start forward only while the last page had rows. For example, start 2 with loadingMore
     * true asks for page 3, and with loadingMore false asks for page 2 again. No dialog is shown
     * on pull-up.
     */
    private void nextPage() {
        if (loadingMore) {
            start++;
        }
        getquestionList(false);
    }

    /**
     * Clears the rows and notifies the adapter before the request, so old posts vanish at once.
     * loadingMore is left unchanged until the first non-empty page sets it to true.
     */
    private void startPage() {
        start = 1;
        questionlist.clear();
        adapter.notifyDataSetChanged();
        getquestionList(true);
    }

    /**
     * 点赞或取消点赞
     *
     * @param ifDialog 是否显示加载对话框
     */
    private void support(boolean ifDialog) {
        // Needs viewholder and post_id, which the row's support listener sets just before calling
        // this.
        if (ifDialog)
            createDialog();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("post_id", post_id);
        RequestServerUtils util = new RequestServerUtils();
        // The tapped post's current state picks the call: "1" removes the support, and anything
        // else adds one. Both replies go to handlerSupport.
        if ("1".equals(questionlist.get(viewholder.position).getIfHaveSupports())) {
            util.load2Server(map, "https://203.0.113.20:443/fw_sns_service/snsAction/doDelSnsPostsSupports2List", handlerSupport);
        } else {
            util.load2Server(map, "https://203.0.113.20:443/fw_sns_service/snsAction/doAddSnsPostsSupports2List", handlerSupport);
        }


    }

    /**
     * Draws each post in questionlist as a row. Each bind stores the row's position in its holder
     * so the support and comment buttons know which post they act on.
     */
    class QuestionListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return questionlist.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Views are looked up and the picture is sized only when a row is first inflated; recycled
         * rows reuse the holder kept in the view's tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AttentionCommunityListBean bcommunityListBean = questionlist.get(position);
            ViewHolder holder;
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = View.inflate(mAppContext, R.layout.item_attention_appear, null);
                holder.question_user_headimg = (XCRoundImageView) convertView.findViewById(R.id.question_user_headimg);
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
                // The post picture fills the row width and is as tall as the screen is wide in
                // pixels, for example 1080 px tall on a 1080 px wide screen, which gives a square
                // on a full-width row.
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                ViewGroup.LayoutParams params = holder.qustion_image.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = dm.widthPixels;
                holder.qustion_image.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A post with no user image shows the default avatar instead of loading one.
            if (bcommunityListBean.getUser_image() != null) {
                String imageUrl = "https://203.0.113.21:443/app/images/" + bcommunityListBean.getUser_image();
                imagaLoader.configDefaultLoadingImage(R.drawable.user_head);
                imagaLoader.display(holder.question_user_headimg, imageUrl);
            } else {
                holder.question_user_headimg.setImageResource(R.drawable.user_head);
            }
            // A recycled row bound to a post without images or tags shows the layout's default
            // picture and no tag text, not what the previous post showed there.
            if (bcommunityListBean.getListSnsPostsImages().size() > 0) {
                CommunityImageBean communityImageBean = bcommunityListBean.getListSnsPostsImages().get(0);
                String imgurl = "https://203.0.113.21:443/app/images/" + communityImageBean.getPost_image_url();
                imagaLoader.configDefaultLoadingImage(R.drawable.ic_pic_default_h);
                imagaLoader.display(holder.qustion_image, imgurl);
            } else {
                holder.qustion_image.setImageResource(R.drawable.ic_pic_default_h);
            }
            // Tags are joined as "#name " each, so tags a and b give "#a #b ".
            if (bcommunityListBean.getListSnsPostTags().size() > 0) {
                StringBuilder tagString = new StringBuilder();
                List<TagBean> tagList = bcommunityListBean.getListSnsPostTags();
                for (int i = 0; i < tagList.size(); i++) {
                    tagString.append("#" + tagList.get(i).getTag_name() + " ");
                }
                holder.label_attention.setText(tagString.toString());
            } else {
                holder.label_attention.setText("");
            }
            holder.question_start_time.setText(bcommunityListBean.getPost_add_time());
            holder.question_text_title.setText(bcommunityListBean.getPost_title());
            holder.question_main_content.setText(bcommunityListBean.getPost_content());
            holder.question_user_name.setText(bcommunityListBean.getUser_nickname());
            holder.question_text_focus.setText(bcommunityListBean.getCountSupports());// 赞
            // The author id and the logged-in user's id are captured for this bind. The avatar
            // listener compares them to open the user's own home page or another member's page.
            final String dest_user_id = bcommunityListBean.getUser_id();
            final String current_id = Session.getInstance().getPersistUserData("user_id");


            holder.question_user_headimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

            // The holder is reused when the row view is recycled, so position is set again on
            // every bind. It is also stored as the tag of both buttons so their listeners read the
            // row's current position.
            holder.position = position;
            holder.do_support.setTag(holder);//对position进行保存
            holder.do_support.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores this row's holder for the later request and reply handler, then takes
                    // the post id before support() is called.
                    viewholder = (ViewHolder) view.getTag();
                    AttentionCommunityListBean bQuestion = questionlist.get(viewholder.position);
                    post_id = bQuestion.getPost_id();
                    support(true);
                }
            });
            holder.do_comment.setTag(holder);
            holder.do_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Besides the post id, the post's author id and nickname are stored for
                    // send(), and then the comment box is toggled.
                    viewholder = (ViewHolder) view.getTag();
                    AttentionCommunityListBean bQuestion = questionlist.get(viewholder.position);
                    post_id = bQuestion.getPost_id();
                    user_id = bQuestion.getUser_id();
                    user_nickname = bQuestion.getUser_nickname();
                    comment();
                }
            });

            // The icon follows the stored support state, which handlerSupport updates after each
            // toggle.
            if ("1".equals(bcommunityListBean.getIfHaveSupports())) {
                holder.support_image.setImageResource(R.drawable.support);// 填充图片
            } else {
                holder.support_image.setImageResource(R.drawable.support_hollow);// 填充图片
            }


            // Each bind creates a new supporter adapter. The nameListAdapter field ends up holding
            // the adapter of the row bound last.
            if (bcommunityListBean.getListSnsPostsSupports().size() > 0) {
                nameListAdapter = new NickNameListAdapter(mAppContext);
                holder.lv_people_name.setAdapter(nameListAdapter);
                nameListAdapter.addAll(bcommunityListBean.getListSnsPostsSupports());
                holder.people_layout.setVisibility(View.VISIBLE);
            } else {
                holder.people_layout.setVisibility(View.GONE);
            }

            // Comments are handled the same way: a new adapter per bind, and the comment area
            // hidden when the post has none.
            if (bcommunityListBean.getListSnsPostsComments().size() > 0) {
                commentAdapter = new CommentCommunityAdapter(mAppContext);
                holder.question_lv_comment.setAdapter(commentAdapter);
                commentAdapter.addAll(bcommunityListBean.getListSnsPostsComments());
                holder.comment_layout.setVisibility(View.VISIBLE);
            } else {
                holder.comment_layout.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Caches a row's views. position is the questionlist index the row was last bound to, and the
     * button listeners and reply handlers read it.
     */
    static class ViewHolder {
        public XCRoundImageView question_user_headimg;
        public TextView question_user_name;
        public TextView question_start_time;
        public TextView question_text_title;
        public ImageView qustion_image;
        public TextView question_text_focus;// 赞的数量
        public TextView question_main_title;
        public TextView question_main_content;
        public TextView question_government_alreadyreply;
        public View comment_line;
        public NoScrollGridView question_gv_photo;
        public NoScrollListView question_lv_comment;
        public LinearLayout do_support;
        public LinearLayout do_comment;
        public TextView label_attention;
        public LinearLayout people_layout;// 显示点赞的人设置
        public ListView lv_people_name;// 显示点赞人员的列表
        public ImageView support_image;// 点赞的图片
        public int position;
        public LinearLayout comment_layout;
    }

    /**
     * 评论
     */
    private void comment() {
        // Clears the box and toggles its visibility. A tap while the box is open hides it even if
        // it comes from a different row, although post_id and the author have already changed to
        // that row.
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
     * 关闭评论框
     */
    public void closeComment() {
        // Called by handlerCommon after a successful send, so the box closes and the next comment
        // tap opens it again.
        comment_layout.setVisibility(View.GONE);
        isComment = false;
    }


    /**
     * 发送评论内容到服务器
     *
     * @param ifDialog 是否显示加载对话框
     */
    public void send(boolean ifDialog) {
        // Sends the text read at tap time with the post and author stored by the last
        // comment-button tap. The title and "comment_superid_list" are empty strings, and the
        // reply goes to handlerCommon.
        if (ifDialog)
            createDialog();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("post_id", post_id);
        map.put("user_id", user_id);
        map.put("user_nickname", user_nickname);
        map.put("comment_title", "");
        map.put("comment_content", comment_content);
        map.put("comment_superid_list", "");
        RequestServerUtils util = new RequestServerUtils();
        util.load2Server(map, "https://203.0.113.20:443/fw_sns_service/snsAction/doAddSnsComments2List", handlerCommon);


    }
}

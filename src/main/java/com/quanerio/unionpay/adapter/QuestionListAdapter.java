/*
 * Binds each report bean to a list row, showing avatar, title, content, photo grid, supporter
 * names and comments, and sends support toggles and new comments to the server. Clicks on a row's
 * comment or support button store that row's holder in `viewholder` and its id in `report_id`.
 * `send()` and `support()` then post requests whose replies reach `handlerCommon` or
 * `handlerSupport`. Those handlers find the bean again through `viewholder.position`, update it in
 * `list` and redraw that row's views directly, without `notifyDataSetChanged`. The owning
 * `QuestionFragment` supplies the progress dialog, the comment input and activity launching.
 */
package com.quanerio.unionpay.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.quanerio.unionpay.R;
import com.quanerio.unionpay.activity.MemberInformationActivity;
import com.quanerio.unionpay.activity.PersonalHomePageActivity;
import com.quanerio.unionpay.activity.ShowImagesZoom;
import com.quanerio.unionpay.bean.ImageBean;
import com.quanerio.unionpay.bean.QuestionReportBean;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.fragment.QuestionFragment;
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

/**
 * The adapter keeps per-click state in fields (`viewholder`, `report_id`, `comment_info`), so one
 * support or comment action is handled at a time, always for the row clicked last.
 */
public class QuestionListAdapter extends BaseAdapter {
    /**
     * Backing data for `getCount` and `getView`; `setData` can swap it for the caller's own list
     * object.
     */
    List<QuestionReportBean> list;
    private Context mAppContext = null;

    /**
     * The image loader is built once here and shared by every row, with the default head image
     * shown while avatars load.
     */
    public QuestionListAdapter(Context context, QuestionFragment fragment) {
        mAppContext = context;
        list = new ArrayList<QuestionReportBean>();
        this.fragment = fragment;

        imagaLoader = new ImageLoaderUtils(context);
        imagaLoader.configDefaultLoadingImage(R.drawable.user_head);
    }

    /**
     * Appends the given reports and refreshes the list; passing null makes `ArrayList.addAll`
     * throw.
     */
    public void addAll(List<QuestionReportBean> list) {
        this.list.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * The old list is cleared first, then a non-null argument becomes the backing list itself, not
     * a copy, so later changes the caller makes to it show up here. With null the adapter keeps
     * its now-empty list.
     */
    public void setData(List<QuestionReportBean> ulist) {
        list.clear();
        if (ulist != null) {
            list = ulist;
        }
        this.notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<QuestionReportBean> getData() {
        return list;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Looks up the holder (new or recycled), then fills every view from `list.get(position)`,
     * which throws if `position` is past the end. Child adapters and listeners are built anew on
     * each call, so nothing from a row's earlier bean carries over in them.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        final QuestionReportBean bean = list.get(position);
        ViewHolder holder;
        // A null `convertView` means a fresh row: the layout is inflated, its views are cached in
        // a holder and stored as the tag. Recycled rows reuse that cached holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mAppContext,
                    R.layout.item_question_appear, null);
            // 显示内容文本框
            holder.question_user_headimg = (XCRoundImageView) convertView
                    .findViewById(R.id.question_user_headimg);
            holder.question_user_name = (TextView) convertView
                    .findViewById(R.id.question_user_name);
            holder.question_user_time = (TextView) convertView
                    .findViewById(R.id.question_user_time);
            holder.question_government_alreadyreply = (TextView) convertView
                    .findViewById(R.id.question_government_alreadyreply);
            holder.question_main_title = (TextView) convertView
                    .findViewById(R.id.question_main_title);
            holder.question_main_content = (TextView) convertView
                    .findViewById(R.id.question_main_content);
            holder.question_gv_photo = (NoScrollGridView) convertView
                    .findViewById(R.id.question_gv_photo);

            holder.lv_people_name = (ListView) convertView
                    .findViewById(R.id.lv_people_name);
            holder.question_lv_comment = (NoScrollListView) convertView
                    .findViewById(R.id.question_lv_comment);
            holder.do_support = (LinearLayout) convertView.findViewById(R.id.do_support);
            holder.do_comment = (LinearLayout) convertView.findViewById(R.id.do_comment);
            holder.support_image = (ImageView) convertView.findViewById(R.id.support_image);
            holder.people_layout = (LinearLayout) convertView
                    .findViewById(R.id.people_layout);
            holder.comment_layout = (LinearLayout) convertView
                    .findViewById(R.id.comment_layout);
            holder.comment_line = convertView
                    .findViewById(R.id.comment_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ViewUtils.inject(convertView);

        // The avatar URL is a fixed image base plus the bean's image name; with no image name, no
        // load is started.
        if (null != bean.getUser_image()) {
            String imageUrl = "https://203.0.113.10:443/app/images/" + bean.getUser_image();
            imagaLoader.display(holder.question_user_headimg, imageUrl);
        }
        final String dest_user_id = bean.getUser_id();
        final String current_id = Session.getInstance().getPersistUserData(
                "user_id");
        // Tapping the avatar opens the personal home page when the report's author is the
        // logged-in user. For anyone else it opens the member page, passing the author id as
        // `dest_user_id`. `dest_user_id` must be non-null, since `equals` is called on it.
        holder.question_user_headimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent();
                if (dest_user_id.equals(current_id)) {
                    i.setClass(mAppContext, PersonalHomePageActivity.class);
                    fragment.startActivity(i);
                } else {
                    i.putExtra("dest_user_id", dest_user_id);
                    i.setClass(mAppContext, MemberInformationActivity.class);
                    fragment.startActivity(i);
                }
            }
        });

        // Only the exact string "1" shows the official-reply badge; null or any other value hides
        // it, which also resets recycled rows.
        if ("1".equals(bean.getIfHaveOfficialComment())) {
            holder.question_government_alreadyreply.setVisibility(View.VISIBLE);
        } else {
            holder.question_government_alreadyreply.setVisibility(View.GONE);
        }

        // A new image adapter per bind keeps a recycled grid from showing the previous report's
        // photos.
        RectangularImageAdapter imageAdapter = new RectangularImageAdapter(mAppContext);
        holder.question_gv_photo.setAdapter(imageAdapter);
        imageAdapter.addAll(bean.getListReportsImage());

        // The bean is stored on the grid so the item listener reads the report bound last from
        // `parent.getTag()` rather than a captured value.
        holder.question_gv_photo.setTag(bean);
        // 点击列表项
        holder.question_gv_photo
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        QuestionReportBean bean = (QuestionReportBean) parent
                                .getTag();
                        // 图片
                        List<ImageBean> list = bean.getListReportsImage();
                        ArrayList<String> photoList = new ArrayList<String>();
                        // Every image name is turned into a full URL in list order, and the tapped
                        // index goes along, so the viewer opens on that picture. For example, with
                        // three photos, tapping the second sends index 1.
                        for (int i = 0; i != list.size(); i++) {
                            photoList.add("https://203.0.113.10:443/app/images/"
                                    + list.get(i).getImage_url());
                        }
                        // 跳转到图片查看界面
                        Intent intent = new Intent(mAppContext,
                                ShowImagesZoom.class);
                        intent.putStringArrayListExtra(
                                Const.EXTRA_IMAGE_CALL_FLAG, photoList);
                        intent.putExtra(Const.EXTRA_CURRENT_IMG_POSITION, position);
                        fragment.startActivity(intent);
                    }
                });

        // With at least one supporter, a fresh name adapter fills the supporter list and the
        // supporter area shows; otherwise the area is hidden.
        if (bean.getListReportsSupports().size() > 0) {
            nameListAdapter = new NickNameListAdapter(mAppContext);
            holder.lv_people_name.setAdapter(nameListAdapter);
            nameListAdapter.addAll(bean.getListReportsSupports());
            holder.people_layout.setVisibility(View.VISIBLE);
        } else {
            holder.people_layout.setVisibility(View.GONE);
        }
        // Official comments are added before non-official ones, so they always appear at the top
        // of the comment list.
        CommentTextAdapter commentAdapter = new CommentTextAdapter(mAppContext);
        holder.question_lv_comment.setAdapter(commentAdapter);
        commentAdapter.addAll(bean.getListReportsOfficialComment());
        commentAdapter.addAll(bean.getListReportsNoOfficialComment());
        // The divider ends up visible only when there are supporters and also at least one
        // comment. For example, 2 supporters and 0 comments hides it at the next check.
        if (bean.getListReportsSupports().size() == 0) {
            holder.comment_line.setVisibility(View.GONE);
        } else {
            holder.comment_line.setVisibility(View.VISIBLE);
        }
        // With no comments of either kind, the whole comment area and the divider are hidden.
        if (bean.getListReportsOfficialComment().size() == 0
                && bean.getListReportsNoOfficialComment().size() == 0) {
            holder.comment_layout.setVisibility(View.GONE);
            holder.comment_line.setVisibility(View.GONE);
        } else {
            holder.comment_layout.setVisibility(View.VISIBLE);
        }

        // The holder carries the row's current position and is the tag of both buttons, so a click
        // reads the position of whatever bean the recycled row shows now.
        holder.position = position;
        holder.do_comment.setTag(holder);
        holder.do_comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Records which row and report the comment is for before handing control to the
                // fragment. `send()` and `handlerCommon` later read these fields.
                viewholder = (ViewHolder) arg0.getTag();
                QuestionReportBean bean = list.get(viewholder.position);
                report_id = bean.getReport_id();

                fragment.comment();
            }
        });
        // The icon shows the filled drawable for "1" and the hollow one for anything else,
        // including null.
        if ("1".equals(bean.getIfHaveSupports())) {
            holder.support_image.setImageResource(R.drawable.support);
        } else {
            holder.support_image.setImageResource(R.drawable.support_hollow);
        }
        holder.do_support.setTag(holder);
        holder.do_support.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Records the clicked row and report, then starts the support request. `support()`
                // and `handlerSupport` read `viewholder` again.
                viewholder = (ViewHolder) arg0.getTag();
                QuestionReportBean bean = list.get(viewholder.position);
                report_id = bean.getReport_id();
                support();
            }
        });
        holder.question_user_name.setText(bean.getUser_nickname());
        holder.question_user_time.setText(bean.getReport_add_time());
        holder.question_main_title.setText(bean.getReport_title());
        holder.question_main_content.setText(bean.getReport_content());
        return convertView;
    }

    /**
     * Holder of the row clicked last. Both handlers use its position to find the bean and its
     * views to redraw that row.
     */
    ViewHolder viewholder;
    private static final String TAG = "QuestionListAdapter";
    /**
     * Runs on the thread that created the adapter, since the no-argument `Handler` binds to that
     * thread's looper. It first dismisses the fragment's dialog and logs the raw reply; `msg.obj`
     * must be a String or the cast throws.
     */
    private Handler handlerSupport = new Handler() {
        public void handleMessage(Message msg) {
            if (fragment.dialog != null) {
                fragment.dialog.dismiss();
            }
            Log.e(TAG, (String) msg.obj);
            switch (msg.what) {
                case Const.REQUEST_SERVER_FAILURE:
                    Toast.makeText(mAppContext, R.string.app_connnect_failure,
                            Toast.LENGTH_SHORT).show();
                    break;
                case Const.REQUEST_SERVER_SUCCESS:
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        // "FAIL" shows a failure toast, "OK" applies the change, and any other
                        // status is treated as an expired session.
                        String success = jsonObject.getString("status");
                        if ("FAIL".equals(success)) { // 失败
                            Toast.makeText(mAppContext, R.string.toast_fail,
                                    Toast.LENGTH_SHORT).show();
                        } else if ("OK".equals(success)) { // 成功
                            QuestionReportBean bean = list
                                    .get(viewholder.position);
                            // The bean's flag still holds the value from before the request, so
                            // "1" here means the support was just cancelled and the flag flips to
                            // "0". Otherwise it flips to "1".
                            if ("1".equals(bean.getIfHaveSupports())) {
                                Toast.makeText(mAppContext,
                                        R.string.toast_support_cancel_ok,
                                        Toast.LENGTH_SHORT).show();
                                bean.setIfHaveSupports("0");
                                viewholder.support_image
                                        .setImageResource(R.drawable.support_hollow);
                            } else {
                                Toast.makeText(mAppContext,
                                        R.string.toast_support_ok,
                                        Toast.LENGTH_SHORT).show();
                                bean.setIfHaveSupports("1");
                                viewholder.support_image
                                        .setImageResource(R.drawable.support);
                                fragment.hideKeyboard();
                                viewholder.people_layout
                                        .setVisibility(View.VISIBLE);
                            }
                            Gson gson = new Gson();
                            Type beanType = new TypeToken<QuestionReportBean>() {
                            }.getType();
                            // The reply's `results` object carries the updated supporter list,
                            // which decides whether the supporter area stays visible and what
                            // names it shows.
                            QuestionReportBean pBean = gson.fromJson(jsonObject.getString("results"), beanType);
                            if (pBean.getListReportsSupports().size() == 0) {
                                viewholder.people_layout.setVisibility(View.GONE);
                            } else {
                                NickNameListAdapter nameAdapter = new NickNameListAdapter(mAppContext);
                                viewholder.lv_people_name.setAdapter(nameAdapter);
                                nameAdapter.setData(pBean.getListReportsSupports());
                            }
                            // The same bean object is stored back at its position. The row's views
                            // were already updated above, so the list is not refreshed.
                            list.set(viewholder.position, bean);
                        } else {
                            Utils.sessionTimeout(mAppContext);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default: {
                }
                break;
            }
        }
    };
    /**
     * Loader shared by all rows for avatar images, configured in the constructor.
     */
    ImageLoaderUtils imagaLoader;
    ImageView support_image;
    /**
     * Holds the supporter-name adapter built by the most recent `getView` that had supporters.
     */
    NickNameListAdapter nameListAdapter;
    /**
     * 回复信息
     */
    public String comment_info = null;
    /**
     * Id of the report whose comment or support button was clicked last; sent as `report_id` by
     * both requests.
     */
    String report_id;
    /**
     * Owning fragment, used for the progress dialog, keyboard, comment box and starting
     * activities.
     */
    private QuestionFragment fragment;
    CommentTextAdapter commentAdapter;

    /**
     * Sends `comment_info` as a plain comment on `report_id`, so a comment click must come first
     * to set the id. A null or empty text only shows a toast and sends nothing.
     */
    public void send() {
        if (TextUtils.isEmpty(comment_info)) {
            Toast.makeText(mAppContext, R.string.toast_common_null,
                    Toast.LENGTH_SHORT).show();
        } else {
            fragment.createDialog();

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("report_id", report_id);
            map.put("comment_content", comment_info);
            // An empty superior-comment list and type "0" go with every comment sent from here.
            map.put("comment_superid_list", "");
            map.put("comment_type", "0");

            RequestServerUtils util = new RequestServerUtils();
            util.load2Server(
                    map,
                    "https://203.0.113.11:443/fw_sns_service/reportsAction/doAddReportComments2List",
                    handlerCommon);
        }
    }

    /**
     * Handles the comment reply on the creating thread: dismisses the dialog and logs the reply.
     * Other `what` codes than failure and success do nothing further.
     */
    private Handler handlerCommon = new Handler() {
        public void handleMessage(Message msg) {
            if (fragment.dialog != null) {
                fragment.dialog.dismiss();
            }
            Log.e(TAG, (String) msg.obj);
            switch (msg.what) {
                case Const.REQUEST_SERVER_FAILURE:
                    Toast.makeText(mAppContext, R.string.app_connnect_failure,
                            Toast.LENGTH_SHORT).show();
                    break;
                case Const.REQUEST_SERVER_SUCCESS:
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        String success = jsonObject.getString("status");
                        if ("FAIL".equals(success)) { // 失败
                            Toast.makeText(mAppContext, R.string.toast_send_fail,
                                    Toast.LENGTH_SHORT).show();
                        } else if ("OK".equals(success)) { // 成功
                            // The bean comes from the row clicked last, so the fields set by the
                            // comment click must still refer to the report being answered.
                            QuestionReportBean bean = list
                                    .get(viewholder.position);
                            Toast.makeText(mAppContext, R.string.toast_send_ok,
                                    Toast.LENGTH_SHORT).show();
                            fragment.closeComment();
                            Gson gson = new Gson();
                            Type beanType = new TypeToken<QuestionReportBean>() {
                            }.getType();
                            QuestionReportBean pBean = gson.fromJson(jsonObject.getString("results"), beanType);
                            // Only the non-official comments are replaced with the server's list.
                            // The official comments on the bean are kept. The row's comment adapter
                            // holds its own copy, so the row gets a new one, as getView builds it.
                            bean.setListReportsNoOfficialComment(pBean.getListReportsNoOfficialComment());
                            list.set(viewholder.position, bean);
                            // Official comments go in first, then the updated non-official ones,
                            // the same order `getView` uses, so the row matches what a rebind
                            // would show.
                            CommentTextAdapter adapter = new CommentTextAdapter(mAppContext);
                            viewholder.question_lv_comment.setAdapter(adapter);
                            adapter.addAll(bean.getListReportsOfficialComment());
                            adapter.addAll(bean.getListReportsNoOfficialComment());
                            if (list.size() == 0) {
                                viewholder.comment_layout
                                        .setVisibility(View.GONE);
                            } else {
                                viewholder.comment_layout
                                        .setVisibility(View.VISIBLE);
                            }

                        } else {
                            // Any status other than "OK" or "FAIL" is treated as an expired
                            // session.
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
     * Chooses the request from the current flag: "1" sends the first URL, any other value sends
     * the second. The flag itself changes only when `handlerSupport` gets an "OK" reply.
     */
    private void support() {
        fragment.createDialog();

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("report_id", report_id);
        RequestServerUtils util = new RequestServerUtils();
        if ("1".equals(list.get(viewholder.position).getIfHaveSupports())) {
            util.load2Server(
                    map,
                    "https://203.0.113.11:443/fw_sns_service/reportsAction/doDelReportSupports2List",
                    handlerSupport);
        } else {
            util.load2Server(
                    map,
                    "https://203.0.113.11:443/fw_sns_service/reportsAction/doAddReportSupports2List",
                    handlerSupport);
        }
    }

    /**
     * Caches one row's views plus the position bound last; stored as the row tag and as the tag of
     * both buttons.
     */
    static class ViewHolder {
        public NoScrollGridView question_gv_photo;
        public TextView question_user_name;
        public TextView question_user_time;
        public TextView question_government_alreadyreply;
        public TextView question_main_title;
        public TextView question_main_content;
        public XCRoundImageView question_user_headimg;
        public ListView lv_people_name;
        public NoScrollListView question_lv_comment;
        public LinearLayout do_support;
        public LinearLayout do_comment;
        /**
         * Updated on every bind, so click listeners map the holder back to the bean the row shows
         * now.
         */
        public int position;
        public ImageView support_image;
        public LinearLayout comment_layout;
        public LinearLayout people_layout;
        public View comment_line;
    }


}

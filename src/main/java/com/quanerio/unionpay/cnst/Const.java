/*
 * Gathers the app's shared constants as static finals: the preferences file name, API credential
 * names and values, every server endpoint formed by appending an action path to one private base
 * URL, request parameter names, paging size, image storage and download locations, server status
 * codes, and int request codes plus intent extra keys. Every value except IMAGE_DIR_PATH is a
 * compile-time constant; IMAGE_DIR_PATH is built from a runtime call when the class is
 * initialized.
 */
package com.quanerio.unionpay.cnst;

import android.os.Environment;

public class Const {
    /**
     * Name of the preferences file; renaming it means values saved under the old name are no
     * longer found.
     */
    public final static String SHARED_PREF          = "quanerio_prefs";
    public final static String API_KEY_VALUE        = "YOUR_API_KEY";        // APP KEY的值
    public final static String API_SECRET_VALUE     = "YOUR_API_SECRET";            // APP SECRET的值

    /**
     * The name constants are the keys that go with the value constants above, so each key and its
     * value must change together.
     */
    public final static String API_KEY_NAME         = "apiKey";                        // APP KEY的名称
    public final static String API_SECRET_NAME      = "apiSecret";                        // APP SECRET的名称
    public final static String API_MD5_NAME         = "apiMd5";                        // apiMd5的名称
    public final static String API_SESSION_NAME     = "sessionId";                          // 传送给Server Session名称
    /**
     * Every endpoint below is this base plus an action path; because the base ends with a slash,
     * paths are appended without one. Being private, it reaches other classes only through the
     * derived constants, and changing it moves all of them at once.
     */
    private final static String SERVER_URL          = "https://203.0.113.10:443/fw_sns_service/";
    /**
     * SERVER_URL and the literal are both constants, so LOGIN_URL and every other endpoint built
     * this way is a compile-time constant that Java inlines into the classes that use it; after
     * editing SERVER_URL those classes must be recompiled too, or they keep the old address.
     */
    public final static String LOGIN_URL            = SERVER_URL + "userAction/doLogin"; // 连接WEB URL
    public final static String REG_URL              = SERVER_URL + "userAction/doReg";
    /**
     * Parameter names used when registering or logging in; they must match the names the server
     * reads.
     */
    public final static String NICK_NAME            = "nickName";                   //用户注册是发回的参数
    public final static String USER_NAME            = "userName";
    public final static String USER_PASS            = "userPass";
    public final static String TOKEN                = "token";
    /**
     * MY_ALLNEWS sits under snsAction while the other MY_ endpoints sit under userAction, so the
     * constant prefix does not show which server action group a path belongs to.
     */
    public final static String MY_ALLNEWS           = SERVER_URL + "snsAction/listChatMsgRecord";         //我的全部消息
    public final static String MY_COLLECTION        = SERVER_URL + "userAction/listFavoritesByType";
    public final static String MY_ATTENTION         = SERVER_URL + "userAction/listUsersByAttent";           //我的关注
    public final static String MY_FANS              = SERVER_URL + "userAction/listFans";                   //我的粉丝
    public final static String MY_COMMENT           = SERVER_URL + "userAction/listCommentsByType";
    public final static String MY_POSTLIST          = SERVER_URL + "userAction/listSnsPostsByUserId";
    public final static String CHECK_USER_TEL       = SERVER_URL + "userAction/checkUserNameAndTel";          //校验用户信息
    public final static String CHECK_EMAIL_SECURITY = SERVER_URL + "userAction/checkUserEmail";
    public final static String RESET_PASS           = SERVER_URL +"userAction/doResetUserPass";               // 重置密码
    public final static String MY_NEWSTYPE          = SERVER_URL +"userAction/listNotifByType";
    public final static String GET_USER_INFORMATION         = SERVER_URL + "userAction/getUserAccount";//获取用户信息
    public final static String ALL_USER_INFORMATION         = SERVER_URL + "userAction/getUserAccountByUserId";//获取用户信息
    public final static String UPDATE_USER_IMAGE            = SERVER_URL + "userAction/doUpdateUserImage";
    public final static String UPDATE_USER_INFORMATION      = SERVER_URL + "userAction/doUpdateUserAccount";
    public final static String ADD_ATTENTION                = SERVER_URL + "snsAction/doAddUserAttentPlate";
    public final static String CANCEL_ATTENTION             = SERVER_URL + "snsAction/doDelUserAttentPlate";
    public final static String LIST_FANS_BY_USERID          = SERVER_URL + "snsAction/listFansByUserId";
    public final static String LIST_USERS_BY_USERID         = SERVER_URL + "snsAction/listUsersByUserId";

    public final static String CHAT_MSG_BY_USER     = SERVER_URL + "snsAction/listChatMsgByUser";

    public final static String ADD_CHAT_MSG         = SERVER_URL + "snsAction/doAddChatMsg";
    /**
     * Adding and removing a post support differ only in the doAdd and doDel prefix of the same
     * action path.
     */
    public final static String GET_POST_SUPPORT     = SERVER_URL + "snsAction/doAddSnsPostsSupports2List";
    public final static String CANCEL_POST_SUPPORT  = SERVER_URL + "snsAction/doDelSnsPostsSupports2List";
    public final static String DEL_SNS_POST         = SERVER_URL +"snsAction/doDelSnsPost";

    //帖子收藏
    public final static String ADD_SNS_POSTS_FAVORITE   = SERVER_URL +"snsAction/doAddSnsPostsFavorite";
    public final static String ADD_USER_BLACKLIST       = SERVER_URL +"userAction/doAddUserBlacklist";      // 添加黑名单
    public final static String DEL_USER_BLACKLIST       = SERVER_URL +"userAction/doDelUserBlacklist";      // 删除黑名单
    public final static String ADD_USER_ATTENTUSER      = SERVER_URL +"userAction/doAddUserAttentUser";
    public final static String DEL_USER_ATTENTUSER      = SERVER_URL +"userAction/doDelUserAttentUser";
    /**
     * This removal is the same endpoint as CANCEL_POST_SUPPORT, under the same snsAction group.
     */
    public final static String CANCEL_ONLINE_SUPPORT    = SERVER_URL +"snsAction/doDelSnsPostsSupports2List";
    public final static String ADD_COMMENT              = SERVER_URL +"snsAction/doAddSnsComments2List";


    /**
     * The news endpoints list content three ways, as channel hot news, by date and by attention,
     * each on its own path rather than through a sort parameter.
     */
    public final static String CONTENT_FOCUS          = SERVER_URL + "newsAction/listChannelHotNews";
    public final static String CONTENT_ORDER_DATE     = SERVER_URL + "newsAction/listNewsContentOrderDate";
    public final static String CONTENT_ORDER_ATTENT   = SERVER_URL + "newsAction/listNewsContentOrderAttent";
    public final static String GET_SOCIAL_SECTOR      = SERVER_URL + "snsAction/listSnsPlates";//得到社区板块
    public final static String GET_POST_PLANT_SECTOR  = SERVER_URL + "snsAction/listSnsPostsByPlateId";
    public final static String GET_ATTENTION_LIST_SECTOR  = SERVER_URL + "snsAction/listSnsPostsByUserAttent";//获取我的关注帖子
    public final static String GET_POST_MESSAGE       = SERVER_URL + "snsAction/getSnsPosts";
    public final static String GET_SNSPOSTS_BY_HOT    = SERVER_URL + "snsAction/listSnsPostsByHot";
    public final static String GET_LIST_LABEL         = SERVER_URL + "snsAction/listSnsTags";

    public final static String DO_COMPLAIN            = SERVER_URL + "othersAction/doComplain";
    public final static String DO_ACCUSATION          = SERVER_URL + "othersAction/doAccusation";
    public final static String FEED_BACK              = SERVER_URL + "/othersAction/doFeedBack";

    public final static String ADD_NEWS_COMMENTS      = SERVER_URL + "newsAction/doAddNewsComments2List";
    public final static String DEL_NEWS_SUPPORTS      = SERVER_URL + "newsAction/doDelNewsSupports2List";
    public final static String ADD_NEWS_SUPPORTS      = SERVER_URL + "newsAction/doAddNewsSupports2List";
    public final static String ADD_LABEL              = SERVER_URL + "snsAction/doAddSnsTags";
    public final static String NEWS_CONTENT           = SERVER_URL + "newsAction/getNewsContent";
    public final static String ADD_NEWS_FAVORITE      = SERVER_URL + "newsAction/doAddNewsFavorite";             // 资讯收藏
    public final static String DEL_NEWS_FAVORITE      = SERVER_URL + "newsAction/doDelNewsFavorite";             // 取消资讯收藏

    public final static String HOTSEARCH_KEYS         = SERVER_URL + "othersAction/listTopSearchKeys";            //热点
    /**
     * One title search endpoint serves all result kinds; its response fills the lists held by
     * SearchListBean.
     */
    public final static String HOTSEARCH_LIST         = SERVER_URL + "othersAction/searchByTitle";                 //公共搜索接口
    public final static String SEND_SMS               = SERVER_URL + "smsAction/sendSms";                   //发送短信

    public final static String LIST_REPORTS           = SERVER_URL + "reportsAction/listReports"; // 获取报告列表
    public final static String DEL_REPORTS_FAVORITE   = SERVER_URL + "reportsAction/doDelReportsFavorite";// 取消报告收藏
    public final static String ADD_REPORTS_FAVORITE   = SERVER_URL + "reportsAction/doAddReportsFavorite";// 加入报告收藏
    public final static String DEL_REPORT_SUPPORTS    = SERVER_URL + "reportsAction/doDelReportSupports2List";// 取消报告点赞
    public final static String ADD_REPORT_SUPPORTS    = SERVER_URL + "reportsAction/doAddReportSupports2List";// 报告点赞
    public final static String ADD_REPORT_COMMENTS    = SERVER_URL + "reportsAction/doAddReportComments2List";// 报告评论
    public final static String REPORTS                = SERVER_URL + "reportsAction/getReports"; // 获取报告内容
    public final static String UPLOAD_REPORTS         = SERVER_URL + "reportsAction/doUploadReports"; // 上传报告

    //submit reports
    public final static String SUBMIT_REPORTS         = SERVER_URL + "reportsAction/doSubmitReports";               //提交报告信息
    public static final String DO_UNIAUTH             = SERVER_URL + "uniAction/doUniAuth";

    //上传主题图片
    public final static String UPLOAD_THEME_POST = SERVER_URL + "snsAction/doUploadSnsPostImage";
    public final static String SUBMIT_THEME_POST = SERVER_URL + "snsAction/doAddSnsPost";


    // 一些公用的常量
    public final static String WAP_SHOP_URL                 = "http://shop.example/qypt_aaa/bankApp.action";    // 商户网站URL
    /**
     * PAGE and PAGE_NUM are the parameter names for the page index and the page size; with
     * MAX_DATA_LIMIT at 20, a list of 45 items spans three pages of 20, 20 and 5.
     */
    public final static String PAGE                         = "page";					                // 第几页
    public final static String PAGE_NUM                     = "pageNum";			                    // 每页显示多少条数据
    public final static int  MAX_DATA_LIMIT                 = 20;                                         //每页数据条数
    public final static String IMAGE_PATH                   = "quanerio/image/";
    /**
     * Joins the external storage directory, turned to text by string concatenation, with a slash
     * and IMAGE_PATH, so a storage root of /storage/emulated/0 gives
     * /storage/emulated/0/quanerio/image/; the storage path is read once, when the class is
     * initialized.
     */
    public final static String IMAGE_DIR_PATH               = Environment.getExternalStorageDirectory() + "/" + IMAGE_PATH;
    /**
     * Images are fetched from a separate host, so changing SERVER_URL does not change where image
     * links point.
     */
    public final static String IMAGE_URL                    = "https://203.0.113.11:443/app/images/";
    /**
     * Server status values to compare a response against: 1 for success, 0 for failure.
     */
    public final static int    REQUEST_SERVER_SUCCESS       = 1;         // 服务器返回数据正常
    public final static int    REQUEST_SERVER_FAILURE       = 0;         // 服务器返回数据失败
    /**
     * The int codes are unique only within a group: MSG_STATUS_LIST and TAKE_PICTURE are both 3,
     * and SELECT_CITY and REQUEST_SERVER_SUCCESS are both 1, so one handler that mixes codes from
     * different groups cannot tell them apart.
     */
    public final static int PUBLISH_QUESTION                = 2;
    public final static int MSG_STATUS_LIST = 3;

    /**
     * Request codes that tell a result handler which screen returned: the camera uses 4, the album
     * 3 and city selection 1.
     */
    public final static int TAKE_PHOTOGRAPH = 4;    // 拍照
    public final static int TAKE_PICTURE    = 3;    // 打开相册
    public final static int SELECT_CITY     = 1;    //选择城市
    /**
     * Keys for intent extras; sender and receiver must use the same constant, or the receiving
     * side reads nothing under its key.
     */
    public final static String EXTRA_IMAGE_LIST = "image_list";
    public final static String EXTRA_CURRENT_IMG_POSITION = "current_img_position";
    public final static String EXTRA_IMAGE_CALL_FLAG = "select_image_call_flag";
    public final static int MAX_IMAGE_SIZE = 50;
    /**
     * Both limits are plain ints with no unit given here; the code that reads them decides what
     * they bound.
     */
    public final static int MAX_TEXT_INPUT_LENGTH = 500;
}

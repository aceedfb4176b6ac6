/*
 * Keeps UI configuration, device identifiers, account values and notification counters in one
 * private preferences file behind a lazily created singleton. Values are stored as strings, ints
 * or booleans through a few private helpers. All writes use apply, so they change the in-memory
 * copy at once and reach disk in the background. Many keys are built at call time: some are
 * prefixed with the stored device udid, others with the stored app kind, so changing either stored
 * value switches which set of entries is read. init must supply a context before first use.
 */
package com.eltevio.dgc.util.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixmerel.tools.utils.LogUtils;

import selnotia.ixoshop.R;

/**
 * SharedPreferences,ui配置信息存储.
 */
public class SharedPrefUtils {
    private static final String SP_NAME = "s_oc_sp";

    private static final String CHANNEL_CLASSIFY = "channel_classify";//是否显示子频道分类
    private static final String S_ID = "s_id";
    private static final String T_UDID = "t_udid";
    private static final String S_UDID = "s_udid";
    private static final String SAFE_MD5 = "safe_md5";
    private static final String S_IBG_KIND = "s_ibg_kind";
    private static final String APP_THEME_COLOR = "app_theme_color";
    private static final String S_IBG_VER = "s_ibg_ver";
    private static final String S_IMEI = "s_imei";//设备识别号
    private static final String S_PM = "s_pm";//推送码
    private static final String S_KIND_PM = "s_kind_pm";//和推送码绑定的用户ID
    private static final String S_NET_STATUS = "s_net_status";//网络状态

    private static final String PHONE_NUM = "phone_num";
    private static final String USER_IMG_ID = "user_img_id";
    private static final String USER_NAME = "user_name";
    private static final String PWD = "user_pwd";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String ADDRESS = "address";
    private static final String IS_ALLOW_POLL = "is_allow_poll";

    private static final String APP_LANGUAGE = "app_language_";
    private static final String TIPS_VER = "tips_ver";//小贴士版本号
    private static final String DNS_URL = "dns_url";
    private static final String APP_START_AD_MAP = "app_start_ad_map";
    private static final String APP_FOCUS_BTN_NAME = "app_focus_btn_name";//关注按钮名称
    private static final String APP_UN_FOCUS_BTN_NAME = "app_unfocus_btn_name";
    private static final String APP_PIN_DAO_NAME = "app_pindao_name";//频道名称
    private static final String SKIN_RES_PATH = "skin_res_path"; //换肤文件路径
    private static final String SKIN_RES_VER = "skin_res_ver"; //换肤文件版本号

    private static final String NF_CNT = "nf_cnt";//新的朋友个数
    private static final String GF_CNT = "gf_cnt";//圈子成员通知个数
    private static final String UF_CNT = "uf_cnt";//申请加圈子的个数
    private static final String NF_NEW = "nf_new";//新的朋友通知
    private static final String GF_NEW = "gf_new";//圈子成员通知
    private static final String UMSG_NEW = "umsg_new";//消息中心通知
    private static final String WALLET_NEW = "wallet_new";//采矿通知
    private static final String NM_CNT = "nm_cnt";//是否通知被at用户
    private static final String FREQ_CNT = "freq_cnt";//发现通知
    private static final String CREQ_CNT = "creq_cnt";//开通圈子数量
    private static final String CIRCLE_CNT = "circle_cnt";//好友圈数量
    private static final String ALL_CHART_UDID = "all_chart_udid";//好友圈全部评论udid
    private static final String NEW_APP_VER = "new_app_ver";//app新版本
    private static final String FEED_CNT = "feed_cnt";//动态数
    private static final String PD_NEW = "pd_new";//馆内资讯更新

    private static final String IS_OPEN_LIFE = "is_open_life";//生活功能
    private static final String IS_CLOSE_CREATE_PD = "is_close_create_pd";//发现创建馆
    private static final String IS_HAS_BRIDGE = "is_has_bridge";//桥梁
    private static final String IS_OPEN_CODE = "is_open_code";//是否开启激活码
    private static final String IS_CLOSE_ANONYMITY = "is_close_anonymity";//是否关闭匿名
    private static final String IS_CLOSE_PAY = "is_close_pay";//是否关闭消息中心支付
    private static final String IS_CLOSE_MONEY_PAY = "is_close_money_pay";//是否关闭充值
    private static final String TABS = "tabs";//tab列表

    private static SharedPreferences sp = null;
    /**
     * Volatile, so a thread that sees a non-null instance also sees the sp assigned before it
     * inside the lock.
     */
    private static volatile SharedPrefUtils instance = null;
    /**
     * Set by init. The bottom-bar name getters also use it to load their default strings, so it
     * must still be non-null when they fall back.
     */
    private static Context mContext;

    /**
     * 初始化
     *
     * @param mCtx
     */
    public static void init(Context mCtx) {
        mContext = mCtx;
        getInstance();
    }

    /**
     * 获取单例.
     *
     * @return instance
     */
    public static SharedPrefUtils getInstance() {
        if (instance == null) {
            synchronized (SharedPrefUtils.class) {
                if (instance == null) {
                    try {
                        // There is no fallback context here. If init was never called with a
                        // context, the NullPointerException is only logged, sp stays null and the
                        // instance is still returned, so every later accessor throws
                        // NullPointerException.
                        sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                    } catch (NullPointerException e) {
                        LogUtils.e(e.getMessage() + "Context", e);
                    }

                    instance = new SharedPrefUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 存储中文名称按枢轴排序
     *
     * @param flag
     */
    public void putChannelClassify(boolean flag) {
        putBoolean(CHANNEL_CLASSIFY, flag);
    }

    /**
     * 获取中文名称按枢轴排序
     *
     * @return boolean
     */
    public boolean getChannelClassify() {
        // Reads false when the flag was never stored.
        return getBooleanOut(CHANNEL_CLASSIFY);
    }

    /**
     * 存储设备编号udid
     *
     * @param udid
     */
    public void putSUDID(String udid) {
        // Changing the stored udid changes the scope of every udid-prefixed key. Values saved
        // under the old udid remain in the file but are no longer read.
        putIn(S_UDID, udid);
    }

    /**
     * 获取设备编号udid
     *
     * @return String
     */
    public String getsUdid() {
        TextUtils.isEmpty(getOut(S_UDID));
        // Returns null until putSUDID has stored a value. Many other keys use this result as their
        // prefix.
        return getOut(S_UDID);
    }

    /**
     * 存储临时设备编号t_udid
     *
     * @param temp_udid
     */
    public void putTempUDID(String temp_udid) {
        putIn(T_UDID, temp_udid);
    }

    /**
     * 获取临时设备编号t_udid
     *
     * @return String
     */
    public String getTempUdid() {
        return getOut(T_UDID);
    }

    /**
     * 存储id
     *
     * @param s_ID
     */
    public void putSId(String s_ID) {
        // The key is the udid followed by "s_id", so udid "abc" gives "abcs_id". With no udid
        // stored, string concatenation turns null into "null" and gives "nulls_id", so writes
        // before and after the udid is saved land in different entries.
        putIn(this.getsUdid() + S_ID, s_ID);
    }

    /**
     * 获取id
     *
     * @return String
     */
    public String getsId() {
        return getOut(this.getsUdid() + S_ID);
    }

    /**
     * 存储 严格认证密钥
     *
     * @param safe_md5
     */
    public void putSafeMd5(String safe_md5) {
        putIn(this.getsUdid() + SAFE_MD5, safe_md5);
    }

    /**
     * 获取 严格认证密钥
     *
     * @return String
     */
    public String getSafeMd5() {
        return getOut(this.getsUdid() + SAFE_MD5);
    }

    /**
     * 存储IMEI
     *
     * @param imei
     */
    public void putIMEI(String imei) {
        putIn(S_IMEI, imei);
    }

    /**
     * 获取IMEI
     *
     * @return String
     */
    public String getIMEI() {
        return getOut(S_IMEI);
    }

    /**
     * 存储应用类型
     *
     * @param app_kind
     */
    public void putAppKind(String app_kind) {
        // The stored kind prefixes the bottom-bar names and feature switches below, so setting it
        // changes which of those entries are read.
        putIn(S_IBG_KIND, app_kind);
    }

    /**
     * 获取应用类型
     *
     * @return String
     */
    public String getsIbgKind() {
        return getOut(S_IBG_KIND);
    }

    /**
     * 存储theme的顶部颜色值
     *
     * @param theme_color
     */
    public void putAppThemeColor(String theme_color) {
        putIn(APP_THEME_COLOR, theme_color);
    }

    /**
     * 获取theme的顶部颜色值
     *
     * @return String
     */
    public String getsAppThemeColor() {
        return getOut(APP_THEME_COLOR);
    }

    /**
     * 存储版本号
     *
     * @param app_ver
     */
    public void putAppVer(int app_ver) {
        putInteger(S_IBG_VER, app_ver);
    }

    /**
     * 获取版本号
     *
     * @return int
     */
    public int getsIbgVer() {
        // Returns -1 when no version was stored.
        return getInteger(S_IBG_VER);
    }

    /**
     * 存储 推送码
     *
     * @param pm
     */
    public void putPm(int pm) {
        // Scoped to the current udid like the string values. An unset entry reads back as -1.
        putInteger(this.getsUdid() + S_PM, pm);
    }

    /**
     * 获取 推送码
     *
     * @return int
     */
    public int getPm() {
        return getInteger(this.getsUdid() + S_PM);
    }

    /**
     * 存储和推送码绑定的用户id
     *
     * @param pm
     */
    public void putKindPm(String pm) {
        // Logs the value at error level before saving it.
        LogUtils.e("pm" + pm);
        putIn(this.getsUdid() + S_KIND_PM, pm);
    }

    /**
     * 获取和推送码绑定的用户id
     *
     * @return String
     */
    public String getKindPm() {
        return getOut(this.getsUdid() + S_KIND_PM);
    }

    /**
     * 保存网络状态
     *
     * @param net_status
     */
    public void putNetStatus(String net_status) {
        putIn(S_NET_STATUS, net_status);
    }

    /**
     * 获取网络状态
     *
     * @return String
     */
    public String getsNetStatus() {
        return getOut(S_NET_STATUS);
    }

    /**
     * 存储用户头像ID
     */
    public void putUsrImgId(String img_id) {
        putIn(this.getsUdid() + USER_IMG_ID, img_id);
    }

    /**
     * 获取用户头像ID
     *
     * @return String
     */
    public String getUserImgId() {
        return getOut(this.getsUdid() + USER_IMG_ID);
    }

    /**
     * 存储用户手机号码
     */
    public void putPhoneNum(String phoneNum) {
        putIn(this.getsUdid() + PHONE_NUM, phoneNum);
    }

    /**
     * 获取用户手机号码
     *
     * @return String
     */
    public String getPhoneNum() {
        return getOut(this.getsUdid() + PHONE_NUM);
    }

    /**
     * 存储用户名
     */
    public void putUserName(String userName) {
        putIn(this.getsUdid() + USER_NAME, userName);
    }

    /**
     * 获取用户名
     *
     * @return String
     */
    public String getUserName() {
        return getOut(this.getsUdid() + USER_NAME);
    }

    /**
     * 存储用户登录密码
     */
    public void putPwd(String pwd) {
        putIn(this.getsUdid() + PWD, pwd);
    }

    /**
     * 获取用户登录密码
     *
     * @return String
     */
    public String getPwd() {
        return getOut(this.getsUdid() + PWD);
    }

    /**
     * 存储纬度
     */
    public void putLatitude(String Latitude) {
        putIn(LATITUDE, Latitude);
    }

    /**
     * 获纬度
     *
     * @return String
     */
    public String getLatitude() {
        return getOut(LATITUDE);
    }

    /**
     * 存储经度
     */
    public void putLongitude(String Longitude) {
        putIn(LONGITUDE, Longitude);
    }

    /**
     * 获取经度
     *
     * @return String
     */
    public String getLongitude() {
        return getOut(LONGITUDE);
    }

    /**
     * 存储地址
     */
    public void putAddress(String address) {
        putIn(ADDRESS, address);
    }

    /**
     * 获取地址
     *
     * @return String
     */
    public String getAddress() {
        return getOut(ADDRESS);
    }

    /**
     * 存储是否允许小水滴接口
     *
     * @param isAllow
     */
    public void putAllowPoll(boolean isAllow) {
        putBoolean(IS_ALLOW_POLL, isAllow);
    }

    /**
     * 获取是否允许小水滴接口
     *
     * @return boolean
     */
    public boolean getAllowPoll() {
        return getBooleanOut(IS_ALLOW_POLL);
    }

    /**
     * 存储应用语言类型
     *
     * @param languageId
     */
    public void putAppLanguage(int languageId) {
        // The key ends in an underscore and gets no suffix. Reads back -1 when no language was
        // ever stored.
        putInteger(APP_LANGUAGE, languageId);
    }

    /**
     * 获取应用语言类型
     *
     * @return int
     */
    public int getAppLanguage() {
        return getInteger(APP_LANGUAGE);
    }

    /**
     * 存储应用tip的ver类型
     *
     * @param tips_ver
     */
    public void putTipsVer(String tips_ver) {
        putIn(TIPS_VER, tips_ver);
    }

    /**
     * 获取应用tip的ver类型
     *
     * @return String
     */
    public String getTipsVer() {
        return getOut(TIPS_VER);
    }

    /**
     * 存储dns对应的url
     *
     * @param dns_url
     */
    public void putDNSUrl(String dns_url) {
        putIn(DNS_URL, dns_url);
    }

    /**
     * 获取dns对应的url
     *
     * @return String
     */
    public String getDnsUrl() {
        return getOut(DNS_URL);
    }

    /**
     * 存储app启动的广告的map
     *
     * @param adMap
     */
    public void putAppStartAdMap(String adMap) {
        putIn(APP_START_AD_MAP, adMap);
    }

    /**
     * 获取app启动的广告的map
     *
     * @return String
     */
    public String getAppStartAdMap() {
        return getOut(APP_START_AD_MAP);
    }

    /**
     * 存储app底部按钮栏关注的名称
     *
     * @param name
     */
    public void putAppFocusBtnName(String name) {
        // The key is prefixed with the stored app kind, so kind "k1" gives "k1app_focus_btn_name"
        // and each kind keeps its own label. With no kind stored, the prefix is "null".
        putIn(getOut(S_IBG_KIND) + APP_FOCUS_BTN_NAME, name);
    }

    /**
     * 获取app底部按钮栏关注的名称
     *
     * @return String
     */
    public String getAppFocusBtnName() {
        String name = getOut(getOut(S_IBG_KIND) + APP_FOCUS_BTN_NAME);
        // TextUtils.isEmpty is true for both a missing (null) and an empty value. In either case
        // the bundled default string is returned instead of the stored one.
        if (TextUtils.isEmpty(name) || name.equals("")) {
            name = mContext.getString(R.string.oc_focus_btn_name);
        }
        return name;

    }

    /**
     * 存储app底部按钮栏关注的名称
     *
     * @param name
     */
    public void putAppUnFocusBtnName(String name) {
        putIn(getOut(S_IBG_KIND) + APP_UN_FOCUS_BTN_NAME, name);
    }

    /**
     * 获取app底部按钮栏关注的名称
     *
     * @return String
     */
    public String getAppUnFocusBtnName() {
        String name = getOut(getOut(S_IBG_KIND) + APP_UN_FOCUS_BTN_NAME);
        if (TextUtils.isEmpty(name) || name.equals("")) {
            // Same fallback as the focus label, using the un-focus default resource.
            name = mContext.getString(R.string.oc_un_focus_btn_name);
        }
        return name;

    }

    /**
     * 存储app底部按钮栏频道的名称
     *
     * @param name
     */
    public void putAppPinDaoName(String name) {
        putIn(getOut(S_IBG_KIND) + APP_PIN_DAO_NAME, name);
    }

    /**
     * 获取app底部按钮栏频道的名称
     *
     * @return String
     */
    public String getAppPinDaoName() {
        String name = getOut(getOut(S_IBG_KIND) + APP_PIN_DAO_NAME);
        if (TextUtils.isEmpty(name) || name.equals("")) {
            // Loads the default through Resources, which yields the same string as
            // Context.getString for this id.
            name = mContext.getResources().getString(R.string.oc_app_dao_name);
        }
        return name;
    }

    /**
     * 存储换肤的临时文件路径
     *
     * @param tempPicPath
     */
    public void putSkinResPath(String tempPicPath) {
        putIn(SKIN_RES_PATH, tempPicPath);
    }

    /**
     * 获取换肤的临时文件路径
     *
     * @return String
     */
    public String getSkinResPath() {
        return getOut(SKIN_RES_PATH);
    }

    /**
     * 存储换肤的版本id
     *
     * @param skinPath
     * @param skinVer
     */
    public void putSkinResVer(String skinPath, String skinVer) {
        // The version is keyed by the skin path itself, so each path keeps its own version entry.
        // A null path gives the key "nullskin_res_ver".
        putIn(skinPath + SKIN_RES_VER, skinVer);
    }

    /**
     * 获取换肤的版本id
     *
     * @return String
     */
    public String getSkinResVer(String skinPath) {
        return getOut(skinPath + SKIN_RES_VER);
    }

    /**
     * 存储at名称个数提示
     *
     * @param nm_cnt
     */
    public void putNMCnt(int nm_cnt) {
        putInteger(NM_CNT, nm_cnt);
    }

    /**
     * 获取at名称
     *
     * @return int
     */
    public int getNMCnt() {
        return getInteger(NM_CNT);
    }

    /**
     * 存储圈子新的朋友的个数
     *
     * @param nf_cnf
     */
    public void putNfCnt(String nf_cnf) {
        // These counters are kept as strings and read null until first written. The int counters
        // below read -1 instead.
        putIn(this.getsUdid() + NF_CNT, nf_cnf);
    }

    /**
     * 获取圈子新的朋友的个数
     *
     * @return String
     */
    public String getNfCnt() {
        return getOut(this.getsUdid() + NF_CNT);
    }

    /**
     * 存储圈子成员通知个数
     *
     * @param gf_cnt
     */
    public void putGfCnt(String gf_cnt) {
        putIn(this.getsUdid() + GF_CNT, gf_cnt);
    }

    /**
     * 获取圈子成员通知个数
     *
     * @return String
     */
    public String getGfCnt() {
        return getOut(this.getsUdid() + GF_CNT);
    }

    /**
     * 存储申请加圈子的个数
     *
     * @param uf_cnt
     */
    public void putUfCnt(String uf_cnt) {
        putIn(this.getsUdid() + UF_CNT, uf_cnt);
    }

    /**
     * 获取申请加圈子的个数
     *
     * @return String
     */
    public String getUfCnt() {
        return getOut(this.getsUdid() + UF_CNT);
    }

    /**
     * 存储圈子新的朋友的通知
     *
     * @param nf_new
     */
    public void putNfNew(String nf_new) {
        putIn(this.getsUdid() + NF_NEW, nf_new);
    }

    /**
     * 获取圈子新的朋友的通知
     *
     * @return String
     */
    public String getNfNew() {
        return getOut(this.getsUdid() + NF_NEW);
    }

    /**
     * 存储圈子成员通知
     *
     * @param gf_new
     */
    public void putGfNew(String gf_new) {
        putIn(this.getsUdid() + GF_NEW, gf_new);
    }

    /**
     * 获取圈子成员通知
     *
     * @return String
     */
    public String getGfNew() {
        return getOut(this.getsUdid() + GF_NEW);
    }

    /**
     * 存储消息中心通知
     *
     * @param umsg_new
     */
    public void putUmsgNew(int umsg_new) {
        // Int counters read -1 when unset, which is distinct from a stored zero.
        putInteger(this.getsUdid() + UMSG_NEW, umsg_new);
    }

    /**
     * 获取消息中心通知
     *
     * @return int
     */
    public int getUmsgNew() {
        return getInteger(this.getsUdid() + UMSG_NEW);
    }

    /**
     * 存储采矿通知
     *
     * @param wallect_new
     */
    public void putWalletNew(int wallect_new) {
        putInteger(this.getsUdid() + WALLET_NEW, wallect_new);
    }

    /**
     * 获取采矿通知
     *
     * @return int
     */
    public int getWalletNew() {
        return getInteger(this.getsUdid() + WALLET_NEW);
    }

    /**
     * 认证/未认证申请返回个数
     *
     * @param freq_cnt
     */
    public void putFreqCnt(int freq_cnt) {
        putInteger(this.getsUdid() + FREQ_CNT, freq_cnt);
    }

    /**
     * 获取认证申请个数
     */
    public int getFreqCnt() {
        return getInteger(this.getsUdid() + FREQ_CNT);
    }

    /**
     * 存储开通圈子数目
     *
     * @param creq_cnt
     */
    public void putCreqCnt(String creq_cnt) {
        putIn(this.getsUdid() + CREQ_CNT, creq_cnt);
    }

    /**
     * 获取开通圈子个数
     *
     * @return String
     */
    public String getCreqCnt() {
        return getOut(this.getsUdid() + CREQ_CNT);
    }

    /**
     * 存储好友圈个数
     *
     * @param circle_cnt
     */
    public void putCircleCnt(String circle_cnt) {
        putIn(this.getsUdid() + CIRCLE_CNT, circle_cnt);
    }

    /**
     * 获取好友圈个数
     *
     * @return String
     */
    public String getCircleCnt() {
        return getOut(this.getsUdid() + CIRCLE_CNT);
    }

    /**
     * 存储好友圈全部评论个数
     *
     * @param all_chart_cnt
     */
    public void putAllChartCnt(Integer all_chart_cnt) {
        // The Integer is unboxed inside putInteger, so passing null throws NullPointerException.
        putInteger(this.getsUdid() + ALL_CHART_UDID, all_chart_cnt);
    }

    /**
     * 获取 好友圈全部评论个数
     *
     * @return Integer
     */
    public Integer getAllChartCnt() {
        // Never null, because an unset entry gives -1.
        return getInteger(this.getsUdid() + ALL_CHART_UDID);
    }

    /**
     * 存储app的新版本
     *
     * @param app_ver
     */
    public void putNewAppVer(int app_ver) {
        putInteger(NEW_APP_VER, app_ver);
    }

    /**
     * 获取app的新版本
     *
     * @return int
     */
    public int getNewAppVer() {
        return getInteger(NEW_APP_VER);
    }

    /**
     * 存储动态数
     *
     * @param feed_cnt
     */
    public void putFeedCnt(int feed_cnt) {
        putInteger(this.getsUdid() + FEED_CNT, feed_cnt);
    }

    /**
     * 获取动态数
     *
     * @return int
     */
    public int getFeedCnt() {
        return getInteger(this.getsUdid() + FEED_CNT);
    }

    /**
     * 存储馆内资讯更新
     *
     * @param pd_new
     */
    public void putPdNew(int pd_new) {
        putInteger(this.getsUdid() + PD_NEW, pd_new);
    }

    /**
     * 获取馆内资讯更新数
     *
     * @return
     */
    public int getPdNew() {
        return getInteger(this.getsUdid() + PD_NEW);
    }

    /**
     * 保存是否打开生活功能
     *
     * @param openLife
     */
    public void putOpenLifeValue(String openLife) {
        // Feature switches are prefixed with the stored app kind rather than the udid. They follow
        // changes to the stored kind and are unaffected by changes to the udid.
        putIn(this.getsIbgKind() + IS_OPEN_LIFE, openLife);
    }

    /**
     * 获取是否打开生活
     *
     * @return
     */
    public String getIsOpenLife() {
        return getOut(this.getsIbgKind() + IS_OPEN_LIFE);
    }

    /**
     * 保存是否关闭创建馆
     *
     * @param isPdCreate
     */
    public void putCloseCreatePd(boolean isPdCreate) {
        // Stored as a boolean. Reading this key through a string getter would throw
        // ClassCastException, so each key must keep one type.
        putBoolean(this.getsIbgKind() + IS_CLOSE_CREATE_PD, isPdCreate);
    }

    /**
     * 获取是否关闭创建馆
     *
     * @return
     */
    public boolean getIsCloseCreatePd() {
        // An unset switch reads false, so a kind that never received this flag acts as not closed.
        return getBooleanOut(this.getsIbgKind() + IS_CLOSE_CREATE_PD);
    }

    /**
     * 保存是否有桥梁功能
     *
     * @param isHas
     */
    public void putBridgeInfo(String isHas) {
        putIn(this.getsIbgKind() + IS_HAS_BRIDGE, isHas);
    }

    /**
     * 获取是否有桥梁馆
     *
     * @return
     */
    public String getBridgeInfo() {
        return getOut(this.getsIbgKind() + IS_HAS_BRIDGE);
    }

    /**
     * 保存是否开启激活码
     *
     * @param openCode
     */
    public void putOpenCode(String openCode) {
        putIn(this.getsIbgKind() + IS_OPEN_CODE, openCode);
    }

    /**
     * 获取是否开启激活码
     *
     * @return
     */
    public String getIsOpenCode() {
        return getOut(this.getsIbgKind() + IS_OPEN_CODE);
    }

    /**
     * 保存是否关闭匿名功能
     *
     * @param closeAnonymity
     */
    public void putCloseAninymity(boolean closeAnonymity) {
        putBoolean(this.getsIbgKind() + IS_CLOSE_ANONYMITY, closeAnonymity);
    }

    /**
     * 获取是否关闭匿名
     *
     * @return
     */
    public boolean getIsCloseAninymity() {
        return getBooleanOut(this.getsIbgKind() + IS_CLOSE_ANONYMITY);
    }

    /**
     * 保存消息中心是否关闭支付功能
     *
     * @param closePay
     */
    public void putClosePay(boolean closePay) {
        putBoolean(this.getsIbgKind() + IS_CLOSE_PAY, closePay);
    }

    /**
     * 获取消息中心是否关闭支付功能
     *
     * @return
     */
    public boolean getIsClosePay() {
        return getBooleanOut(this.getsIbgKind() + IS_CLOSE_PAY);
    }

    /**
     * 保存是否关闭消息中心充值
     *
     * @param closePay
     */
    public void putCloseMoneyPay(boolean closePay) {
        putBoolean(this.getsIbgKind() + IS_CLOSE_MONEY_PAY, closePay);
    }

    /**
     * 获取是否关闭消息中心充值
     *
     * @return
     */
    public boolean getIsCloseMoneyPay() {
        return getBooleanOut(this.getsIbgKind() + IS_CLOSE_MONEY_PAY);
    }

    /**
     * 保存tab的json
     *
     * @param tabsJson
     */
    public void putTabs(String tabsJson) {
        // The tab list is kept as raw JSON text. No parsing or validation happens here.
        putIn(this.getsIbgKind() + TABS, tabsJson);
    }

    /**
     * 获取tab的json
     *
     * @return
     */
    public String getTabs() {
        return getOut(this.getsIbgKind() + TABS);
    }

    /**
     * Every String value is written through here. apply returns before the disk write and reports
     * no result, unlike the commit used by the posts helper.
     */
    private void putIn(String key, String value) {
        if (key == null) {
            // Only the key is checked. A null value is passed to putString, which
            // SharedPreferences treats the same as removing the entry.
            throw new IllegalArgumentException("key can not be null");
        }

        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private String getOut(String key) {
        // Returns null for a missing key. A key holding a non-string value makes getString throw
        // ClassCastException.
        return sp.getString(key, null);
    }

    private void putBoolean(String key, boolean value) {
        if (key == null) {
            throw new IllegalArgumentException("key can not be null");
        }

        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private Boolean getBooleanOut(String key) {
        // Defaults to false. The public getters unbox this Boolean into a plain boolean.
        return sp.getBoolean(key, false);
    }

    private void putInteger(String key, Integer value) {
        if (key == null) {
            throw new IllegalArgumentException("key can not be null");
        }

        SharedPreferences.Editor editor = sp.edit();
        // The Integer is unboxed here, so a null value throws NullPointerException.
        editor.putInt(key, value);
        editor.apply();
    }

    private Integer getInteger(String key) {
        // -1 is both the default for a missing key and the value returned after a mismatched entry
        // is cleared.
        int temp = -1;
        try {
            temp = sp.getInt(key, -1);
        } catch (Exception e) {
            // stored value has another type: drop it and read the default
            removeValue(key);
            // removeValue uses apply, which drops the key from the in-memory map at once. This
            // second read therefore finds nothing and returns -1 without throwing.
            temp = sp.getInt(key, -1);
        }
        return temp;
    }

    private void removeValue(String key) {
        if (key == null) {
            throw new IllegalArgumentException("key can not be null");
        }
        // apply updates the in-memory map before returning, and getInteger's retry read depends on
        // that.
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.apply();
    }

}

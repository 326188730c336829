/*
 * Integer result codes grouped into success, common failures, page failures, logging, QR scanning,
 * tip and permission codes. Of these, the provider code shown uses CODE_ERROR_NO_PERMISSION (401)
 * for a JS API call that is not authorized. Every value listed is distinct, so a code identifies
 * exactly one constant.
 */
package com.ximalaya.ting.android.hybridview.constant;

import lib.hybrid.base.core.bridge.HybridObject;

/**
 * 错误码
 */
public class ErrorCode implements HybridObject {
    /**
     * Zero means success; StatisticsResponse.stat builds its response with the same literal 0.
     */
    public static final int CODE_SUCCESS = 0;



    /**
     * Codes from here on are not in numeric order. The common group spans the 1003, 10011, 20013,
     * 30011, 40011 and 60011 ranges, and page codes sit between 50001 and 50022, so search the
     * whole class before adding a value to avoid a clash.
     */
    public static final int CODE_PAGESPEED_MONITOR = 70011;
    // ------  共有回调错误码  start ----------
    // 未知错误
    public static final int COMMON_ERR_UNKNONN = -1;
    // 动作没有权限
    public static final int COMMON_ERR_ACTION_PERMISSIONS = 1;
    // 动作不存在
    public static final int COMMON_ERR_ACTION_NOTEXIST = 2;
    // 动作版本未发现
    public static final int COMMON_ERR_ACTION_VERSIONNOTFOUND = 3;
    // 网络不可用
    public static final int COMMON_ERR_NETDISABLE = 10011;
    // 获取分类出错
    public static final int COMMON_ERR_GETCATGFAIL = 10012;
    // 未登录
    public static final int COMMON_ERR_NOTLOGIN = 1003;
    // 缓存出错
    public static final int COMMON_ERR_CACHEFAIL = 30013;
    // 初始化出错
    public static final int COMMON_ERR_INIFAIL = 30011;
    public static final int COMMON_ERR_ERRORCOD = 30012;
    // 缺少某项设备权限
    public static final int COMMON_ERR_DEVICE_PERMISSON = 20013;
    // 扫描wifi 失败
    public static final int COMMON_ERR_SCANWIFI = 20014;
    // 定位失败
    public static final int COMMON_ERR_LOCATEFAIL = 40011;
    // 定位失败
    public static final int COMMON_ERR_LOCATEFAIL_GEO = 40013;

    public static final int CARD_DOWNLOAD_INVALID_CARDID = 80014;


    // 请求参数错误
    public static final int COMMON_ERR_ILLEGAL_ARGS = 60011;
    // 解析json 出错
    public static final int COMMON_ERR_PASEJSONRERROR = 60012;
    // 构建json 出错
    public static final int COMMON_ERR_BUILDJSONRERROR = 60018;
    // 复制的时候出错
    public static final int COMMON_ERR_COPYFAIL = 60017;
    // view 为 null
    public static final int COMMON_ERR_VIEWISNULL = 60016;
    // ----  共有错误码  end  -----

    // ----  页面相关错误码 start  ---------------------
    // url 是空的
    public static final int COMMON_ERR_URLISNULL = 50001;
    // 打开页面失败
    public static final int COMMON_ERR_OPENPAGEFAIL = 50002;
    // 获取数据失败
    public static final int COMMON_ERR_GETDATAFAIL = 50015;
    // requestCode 错误
    public static final int COMMON_ERR_REQUESTCODEERROR = 50016;
    // 动作被取消
    public static final int COMMON_ERR_ACTIONCANCEL = 50017;
    // 读取图片失败
    public static final int COMMON_ERR_READIMAGEERROR = 50018;
    // 页面取消注册失败
    public static final int COMMON_ERR_UNREGISERFAIL = 50019;
    // 页面id 为空
    public static final int COMMON_ERR_PAGEID_EMPTY = 50020;
    // 页面栈id 为空
    public static final int COMMON_ERR_STACKID_EMPTY = 50021;
    // 启动绑定失败
    public static final int COMMON_ERR_STARTBINDFAIL = 50022;

    // context 是空的
    public static final int COMMON_ERR_CONTEXTISNULL = 50012;
    // ----  页面相关错误码 end   -----------------------


    /*
     * 添加日志的动作ID为空
     */
    public static final int CODE_ADD_LOG_ACTIONID_NULL = 8001;

    //扫码
    public static final int CODE_QRCODE_SCANNING = 3001;    //二维码正在扫码中
    /**
     * The QR codes 3001 and 3002 differ from the common codes 30011 to 30013 only by a trailing
     * digit, so compare full values when matching.
     */
    public static final int CODE_QRCODE_FAIL = 3002;    //二维码扫描失败


    //提示码
    public static final int TIP_NET_ERROR = 9011;           //网络异常
    /**
     * The tip codes run from 9011 to 9015, with 9014 not assigned here.
     */
    public static final int TIP_EMPTY_TICKET = 9012;        //提示票据为空
    public static final int TIP_EMPTY_ORDER = 9013;         //提示订单号为空
    public static final int TIP_EMPTY_DATA = 9015;          //提示数据为空

    //权限
    public static final int CODE_ERROR_NO_PERMISSION = 401; //无此jssdk权限




}

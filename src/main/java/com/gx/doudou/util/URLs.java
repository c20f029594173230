/*
 * Holds the server base address, the directories derived from it and the relative names of the
 * server's handler pages, all as public static strings. The directory fields are computed once, at
 * class initialization, from BaseURL and from each other, so they end in a slash and a file or
 * handler name can be joined on directly. The fields are not final, but reassigning BaseURL later
 * leaves every derived directory unchanged. Only the system property read during initialization
 * redirects all of them at once.
 */
package com.gx.doudou.util;

public class URLs {

    /**
     * The trailing slash is needed because sub-directories are appended directly, e.g. BaseURL +
     * "admin/". The system property doudou.server, when set, points the app at another server.
     */
    public static String BaseURL = System.getProperty("doudou.server", "http://appserver.sample-host.example/");
    // 根目录
    public static String BaseURL_Admin = BaseURL + "admin/";
    /**
     * Like BaseURL_Admin, this is BaseURL followed by one sub-directory, and it keeps the trailing
     * slash so names can be appended.
     */
    public static String BaseURL_Pub = BaseURL + "pub/";
    /**
     * Chained from BaseURL_Admin, so it resolves to BaseURL plus "admin/upload/"; static fields
     * initialize in textual order, so this line must stay below BaseURL_Admin.
     */
    public static String BaseURL_Admin_Upload = BaseURL_Admin + "upload/";
    // 聊天和滑动广告图片目录
    public static String BaseURL_Chat_Img = BaseURL_Admin_Upload + "chat/";
    /**
     * Each image directory nests one level under the upload directory, giving BaseURL plus
     * "admin/upload/sliding/" here.
     */
    public static String BaseURL_Sliding_Img = BaseURL_Admin_Upload + "sliding/";
    public static String BaseURL_MapMarker_Img = BaseURL_Admin_Upload + "map/";
    /**
     * The package directory hangs directly off BaseURL rather than under "admin/", so it does not
     * depend on the upload chain.
     */
    public static String BaseURL_GamePath = BaseURL + "apk/";
    // 多级分类列表
    public static String MultiCategory = "MultiCategory.ashx";
    // 属性分类
    public static String SingleCategory = "Category.ashx";
    // 商家列表
    public static String SingleItem = "ItemDetail.ashx";
    // 搜索
    public static String Search = "search.ashx";
    // 幻灯片
    public static String Sliding = "sliding.ashx";
    // 抵荔枝回复声音的地址
    public static String Reply = "reply.ashx";
    // 送货评价
    public static String Songhuo_Pingjia = "songhuo_pingjia.ashx";
    // 抵荔枝回复声音的地址
    public static String Upload_Reply = "upload_reply.ashx";
    // 抵荔枝投稿
    public static String Upload_Contribute = "upload.ashx";
    // 触发吃什么的进入界面
    public static String Biz_Hot = "hot.ashx";
    // OBSOLETED，废弃
    public static String GetCategory2 = "GetCategory2.ashx";
    // OBSOLETED，废弃
    public static String Get9Display = "Get9Display.ashx";
    // 获取虚拟货币信息
    public static String GetCoinInfo = "coin.ashx";
    // 申请提现
    public static String CoinCash = "coin_upload.ashx";
    // 开屏动画显示状态
    public static String GetSplashStatus = "splash.ashx";
    // 主界面图床
    public static String mainui_img = "mainui_img.ashx";
    // 你问我答
    public static String Chat_GetInfo = "chat.ashx";
    /**
     * Chat handlers are bare names with no directory part, unlike the BaseURL fields above.
     */
    public static String Chat_Upload = "upload_chat.ashx";
    public static String Chat_Voice_Upload = "Chat_voice.ashx";
    public static String Chat_Single = "chat_single.ashx";
    // 抢活动  Begin
    public static String Qiang_List = "Qiang_List.ashx";
    /**
     * As with the other handler names, these carry only a file name and need a base directory
     * before they form a full address.
     */
    public static String Qiang = "Qiang.ashx";
    public static String UserInfo = "UserInfo.ashx";
    public static String Upload_Result = "upload_result.ashx";
    public static String Qiang_Result = "Qiang_Result.ashx";
    // 抢活动  End
    // 交易大厅 Begin
    public static String Jiaoyi_Type = "Jiaoyi_Type.ashx";
    /**
     * The two list handlers are distinct server pages, not aliases.
     */
    public static String Jiaoyi_List = "Jiaoyi_List.ashx";
    public static String Jiaoyi_List2 = "Jiaoyi_List2.ashx";
    public static String Jiaoyi_Detail = "Jiaoyi_detail.ashx";
    public static String Jiaoyi_Search = "Jiaoyi_search.ashx";
    // 交易大厅 End


    // 版本升级 Begin  参数0为普通升级内容，1为餐饮升级内容
    public static String PublicInfo = "0";
    /**
     * These two are parameter values rather than handler names, so no base directory should be
     * joined to them.
     */
    public static String CanYin = "1";
    // 版本升级  End

    // 新接口 Begin
    public static String BizList = "BizList.ashx";
    /**
     * The names below mix letter case as the server spells them; changing the case may change
     * which page is requested.
     */
    public static String BizSonghuo_Deliverty = "BizSonghuo_Deliverty.ashx";
    public static String GoodsTypeList = "GoodsTypeList.ashx";
    public static String GoodsList = "GoodsList.ashx";
    public static String GoodsPrice = "GoodsPrice.ashx";
    public static String GoodsOrder = "GoodsOrder.ashx";
    public static String ActivityList = "Activity.ashx";
    public static String ActivityDetail = "ActivityDetail.ashx";
    public static String ActivityDetalDetail = "ActivityDetailDetail.ashx";
    public static String ActivityVote = "ActivityVote.ashx";
    public static String MultiNew = "multinew.ashx";
    // 菜谱接口
    public static String Cai = "cai.ashx";
    // 菜谱的详情接口
    public static String CaiDetail = "caidetail.ashx";
    // 首页一级一级点击进入时候的数据显示
    public static String MapCenter = "mapcenter.ashx";
    // 分类列表显示用的接口和更新接口都是这个
    public static String MapCenter_BizType = "MapCenter_BizType.ashx";
    // 分类的详细页幻灯接口
    public static String BizTypeDetail_Sliding = "BizTypeDetail_Sliding.ashx";
    // 服务平台
    // 我的地址
    public static String MyAddress = "MyAddress.ashx";
    // 我的订单
    public static String MyOrders = "GoodsOrder_My.ashx";
    // 评价接口
    public static String GoodsOrder_Rate = "GoodsOrder_Rate.ashx";
    // 可以下单的商品信息页面
    public static String GoodsDetail = "GoodsDetail.ashx";
    /**
     * These two are .aspx pages rather than .ashx handlers, while still being relative names.
     */
    public static String MyOrderDetail = "page.aspx";// 动态页 包含
    public static String TimePage = "time.aspx";// 动态页 预定时间页

    // 新接口 End
    //用户登录面
    public static String User_Login = "UserNew.ashx";
    //游戏中心
    public static String GameCenter = "GameCenter.ashx";
    // 推荐
    public static String GoodsListRecommend = "GoodsListRecommend.ashx";
    /**
     * Recommendation handler for businesses, the counterpart of GoodsListRecommend.
     */
    public static String BizListRecommend = "BizListRecommend.ashx";

    //微信支付
    public static String Pay_weixin = "pay_wx.ashx";
    //支付宝支付
    public static String Pay_zhifubao = "pay_zfb.ashx";
    //支付状态检测
    public static String pay_check = "pay_check.ashx";
    //支付结果
    public static String pay_result = "pay_result.ashx";
}

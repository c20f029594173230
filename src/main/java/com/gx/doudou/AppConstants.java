/*
 * String constants shared across the app: extra keys for a message screen, field names read from
 * the WeChat SDK's result, and the WeChat and QQ application IDs.
 */
package com.gx.doudou;

public class AppConstants {
	
	public static class ShowMsgActivity {
		public static final String BAThumbData = "showmsg_thumb_data";
		public static final String STitle = "showmsg_title";
		public static final String SMessage = "showmsg_message";
	}
	
	
	// 微信开放平台应用ID
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";

	// 微信SDK返回结果关联字段定义
	public static final String WX_RESULT = "result";
	public static final String WX_ACTION = "action";
	public static final String WX_ACTION_INVITE = "invite";
	public static final String WX_RESULT_CODE = "ret";
	public static final String WX_RESULT_MSG = "msg";


	public static String APP_ID = "YOUR_QQ_APP_ID";
}

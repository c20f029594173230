/*
 * Carries one chat message's sender, content, date, picture flag and system avatar as strings,
 * with an empty constructor for filling fields directly.
 */
package com.gx.doudou.controls;

public class ChatInfo {

	public String username;
	public String openid;
	public String p_content;
	public String p_date;
	public String head_img;//系统头像
	public String is_pic;//是否为图片消息

	public String categoryName;//目录名称
	
	/**
	 * The cid argument is stored in categoryName.
	 */
	public ChatInfo(String username, String openid, String content, String date, String is_pic, String cid, String head_img){

		this.username = username;
		this.openid = openid;
		this.p_content = content;
		this.p_date = date;
		this.is_pic = is_pic;
		this.categoryName = cid;
		this.head_img = head_img;
	}
	
	public ChatInfo() {
	}
	
}

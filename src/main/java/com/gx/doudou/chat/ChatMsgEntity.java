package com.gx.doudou.chat;

import com.gx.doudou.base.common;
import com.gx.doudou.controls.ChatInfo;

/**
 * One chat message. msgType true means a received message (left row), false one of my own.
 * For a picture or a voice message, text holds the file name under the chat upload folder.
 */
public class ChatMsgEntity {
	private String name;
	private String date;
	private String openid;
	private String text;
	private String head_img;
	private boolean isPic;
	private boolean isVoice;
	private boolean msgType;
	private boolean isSending;

	/** The message of a chat record from the server; when not logged in every message counts as received. */
	public static ChatMsgEntity from(ChatInfo chat) {
		ChatMsgEntity msgEntity = new ChatMsgEntity();
		msgEntity.setName(chat.username);
		msgEntity.setDate(chat.p_date);
		msgEntity.setOpenid(chat.openid);
		msgEntity.setText(chat.p_content);
		msgEntity.setIsPic(chat.is_pic.equals("True"));
		msgEntity.setIsVoice(chat.is_pic.length() == 0);
		msgEntity.setHead_img(chat.head_img);
		msgEntity.setMsgType(!common.isLogin || !chat.openid.equals(common.MyQQ_OPENID));
		return msgEntity;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * "" for a QQ user's head, otherwise an index into MyApp.heads.
	 */
	public String getHead_img() {
		return head_img;
	}

	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}

	public boolean getIsPic() {
		return isPic;
	}

	public void setIsPic(boolean isPic) {
		this.isPic = isPic;
	}

	public boolean getIsVoice() {
		return isVoice;
	}

	public void setIsVoice(boolean isVoice) {
		this.isVoice = isVoice;
	}

	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}

	// 发送中显示进度条；列表中的消息都已发出
	public boolean getIsSending() {
		return isSending;
	}
}

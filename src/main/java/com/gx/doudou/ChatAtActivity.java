/*
 * Shows the signed-in user's own chat messages. On create it fetches them for common.MyQQ_OPENID,
 * converts each ChatInfo to a ChatMsgEntity, and binds a fresh adapter to the list. A loading
 * dialog covers the request until it finishes.
 */
package com.gx.doudou;

import android.os.Bundle;
import android.widget.ListView;

import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.base.common;
import com.gx.doudou.chat.ChatMsgEntity;
import com.gx.doudou.chat.ChatMsgViewAdapter;
import com.gx.doudou.controls.ChatInfo;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.util.JsonUtils;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class ChatAtActivity extends BaseActivity{

	private List<ChatMsgEntity> MsgList = new ArrayList<ChatMsgEntity>();
	
	ListView chat_lv;
	
	private FlippingLoadingDialog pDialog = null;

	private ChatMsgViewAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_at);
		DisplaySearchBar = false;
		DisplayTopBanner = false;
		showTitleBtnLeft = true;	
		super.setTitleText("我的在线咨询");	
				
		initView();
		
		initListview();
	}

	private void initView() {
		chat_lv = (ListView)findViewById(R.id.chat_lv);

	}
	
	private void initListview()
	{		
		pDialog = new FlippingLoadingDialog(this, "正在获取数据");
		pDialog.show();
		
		// The id query parameter is the user's openid from common.
		String szURL = URLs.BaseURL_Pub + URLs.Chat_Single + "?id=" + common.MyQQ_OPENID;
		AsyncHttpClient client = new AsyncHttpClient(); 
		client.get(szURL, new AsyncHttpResponseHandler() {									
			@Override
			public void onSuccess(String response) {		
				ArrayList<ChatInfo> chatList = JsonUtils.GetAllChat(response);				
				
				MsgList = new ArrayList<ChatMsgEntity>();
				for(int i=0;i<chatList.size();i++)
				{
					// 添加聊天信息
					MsgList.add(0, ChatMsgEntity.from(chatList.get(i)));
				}
				
				dataChanged();
			}
			
			@Override
			public void onFinish() {
				// onFinish runs after success or failure, so the dialog closes either way.
				pDialog.dismiss();
				pDialog = null;
				
				super.onFinish();
			}
		});			
	}

	private void dataChanged() {
		// 通知listView刷新
		mAdapter = new ChatMsgViewAdapter(ChatAtActivity.this, MsgList);
		common.SetListViewAnimation(ChatAtActivity.this, mAdapter, chat_lv);
		// Selects the last row, so the list opens scrolled to its end.
		chat_lv.setSelection(chat_lv.getCount() - 1);
	}
}

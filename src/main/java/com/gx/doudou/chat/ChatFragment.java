/*
 * One chat room page: it loads the room's messages from the server, sends typed text, and starts
 * the gallery or the camera for a picture. Messages live in MsgList, which the adapter shares.
 * FooterRefresh replaces its contents with the server's list, oldest first, and is the only
 * loader: it runs on first show, on a footer pull and after a text is sent. Sending and picking
 * both need a login and open the login screen otherwise. Dialogs and picture results go through
 * the host activity, which must be a ChatActivity.
 */
package com.gx.doudou.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.gx.doudou.ChatActivity;
import com.gx.doudou.LoginActivity;
import com.gx.doudou.R;
import com.gx.doudou.base.common;
import com.gx.doudou.controls.ChatInfo;
import com.gx.doudou.dialog.MMAlert;
import com.gx.doudou.util.JsonUtils;
import com.gx.doudou.util.MyToast;
import com.gx.doudou.util.URLs;
import com.gx.doudou.views.PullToRefreshView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One chat room page of ChatActivity: the room szCategoryName's messages, sending text, and
 * pictures from the gallery (request 0) or the camera (request 1), which ChatActivity uploads.
 */
public class ChatFragment extends Fragment {

	/**
	 * Sent as the categoryName query value and parsed as an integer when sending text, so it must
	 * hold a decimal number.
	 */
	public String szCategoryName;
	/**
	 * Set by the host before the view is created, so that this page loads in onCreateView.
	 */
	public boolean isFirstFragment = false;

	/**
	 * Guards initFragment, so a page's first load runs once however often the page is selected.
	 */
	private boolean bInit = false;
	/**
	 * Shared with mAdapter by reference; it is cleared and refilled in place so the adapter sees
	 * the new rows.
	 */
	private List<ChatMsgEntity> MsgList = new ArrayList<ChatMsgEntity>();
	private ChatMsgViewAdapter mAdapter;
	private ListView chat_lv;
	private EditText et_chat_content;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_chat, container, false);

		chat_lv = (ListView) rootView.findViewById(R.id.chat_lv);
		mAdapter = new ChatMsgViewAdapter(getActivity(), MsgList);
		chat_lv.setAdapter(mAdapter);

		PullToRefreshView chat_pull_refresh_view = (PullToRefreshView) rootView.findViewById(R.id.chat_pull_refresh_view);
		// Only a pull at the bottom reloads, because the header pull is off.
		chat_pull_refresh_view.setHeaderEnabled(false);
		chat_pull_refresh_view.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				FooterRefresh(false, view);
			}
		});

		et_chat_content = (EditText) rootView.findViewById(R.id.et_chat_content);
		rootView.findViewById(R.id.btn_chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CheckLogin()) {
					SendText();
				}
			}
		});
		rootView.findViewById(R.id.btn_chat_pic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CheckLogin()) {
					ShowPictureMenu();
				}
			}
		});

		// The first page is never "selected" by the pager, so it loads itself.
		if (isFirstFragment) {
			initFragment();
		}
		return rootView;
	}

	/** The first load, when this page first shows. */
	public void initFragment() {
		// Later calls do nothing; reloads go through FooterRefresh directly.
		if (!bInit) {
			bInit = true;
			FooterRefresh(true, null);
		}
	}

	/** Back has nothing of this page to close first. */
	public boolean onBackPress() {
		return false;
	}

	/** Redraws the rows after the chat settings changed. */
	public void RefreshListView() {
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Reloads the room's newest messages. bShowDialog shows the loading dialog; view, when not
	 * null, is the pulled footer to complete.
	 */
	public void FooterRefresh(final boolean bShowDialog, final PullToRefreshView view) {
		if (bShowDialog) {
			((ChatActivity) getActivity()).ShowDialog("正在获取聊天信息");
		}
		// The category goes into the query string as given.
		String szURL = URLs.BaseURL_Pub + URLs.Chat_GetInfo + "?categoryName=" + szCategoryName;
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(szURL, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				ArrayList<ChatInfo> chatList = JsonUtils.GetAllChat(response);
				// Old rows are replaced, not merged, so each refresh shows only what this response
				// holds.
				MsgList.clear();
				// Inserting each at index 0 reverses the order: a response of C, B, A (newest
				// first) ends as A, B, C, with the oldest at the top.
				for (int i = 0; i < chatList.size(); i++) {
					// 服务器先给最新的
					MsgList.add(0, ChatMsgEntity.from(chatList.get(i)));
				}
				mAdapter.notifyDataSetChanged();
				// Scrolls to the last row, which holds the newest message.
				chat_lv.setSelection(mAdapter.getCount() - 1);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (bShowDialog) {
					((ChatActivity) getActivity()).CloseDialog();
				}
				if (view != null) {
					view.onFooterRefreshComplete();
				}
			}
		});
	}

	/**
	 * Returns false when not logged in, after opening the login screen; the user must tap again
	 * after logging in.
	 */
	private boolean CheckLogin() {
		if (!common.isLogin) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("login", true);
			startActivity(intent);
		}
		return common.isLogin;
	}

	/** Sends the typed text to the room through the chat upload handler, with is_pic "0". */
	private void SendText() {
		String szContent = et_chat_content.getText().toString();
		// Text that is only whitespace is refused with a toast; otherwise the untrimmed original
		// is sent.
		if (szContent.trim().length() == 0) {
			MyToast.ShowToastShort(getActivity(), "请输入聊天内容", R.drawable.ic_chat_keyboard_normal);
			return;
		}

		JSONObject json = new JSONObject();
		try {
			json.put("username", common.MyQQ_name);
			json.put("openid", common.MyQQ_OPENID);
			json.put("is_pic", "0");
			// Sent here as a number, while the refresh URL sends the same value as text.
			json.put("categoryName", Integer.parseInt(szCategoryName));
			// The client sends no date of its own.
			json.put("p_date", "");
			json.put("p_content", szContent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// The whole message goes as one JSON string in the form field param.
		params.add("param", json.toString());

		((ChatActivity) getActivity()).ShowDialog("正在发送");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLs.BaseURL_Pub + URLs.Chat_Upload, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// Only the exact reply ok clears the box and reloads. The reply forbidden shows a
				// warning, and any other reply leaves the text in the box for another try.
				if (response.equals("ok")) {
					et_chat_content.setText("");
					FooterRefresh(false, null);
				} else if (response.equals("forbidden")) {
					MyToast.ShowToastShort(getActivity(),
							"您已被管理员禁止发言，请联系兜兜官方", R.drawable.ic_chat_error);
				}
			}

			// Closes the sending dialog whatever the outcome.
			@Override
			public void onFinish() {
				super.onFinish();
				((ChatActivity) getActivity()).CloseDialog();
			}
		});
	}

	/**
	 * Starts the gallery or the camera with the activity's own request codes 0 and 1, which
	 * ChatActivity.onActivityResult uploads.
	 */
	private void ShowPictureMenu() {
		String[] items = { "相册", "拍照" };
		MMAlert.showAlert(getActivity(), "发送图片", items, null, new MMAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				if (whichButton == 0) {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// Started from the activity, not the fragment, so the result lands in
					// ChatActivity.onActivityResult with request code 0.
					getActivity().startActivityForResult(intent, 0);
				} else if (whichButton == 1) {
					// Makes sure the picture folder exists before the camera writes into it.
					new File(common.Doudou_Image_Path).mkdirs();
					// Kept in common so the activity can find the photo when the camera returns;
					// the millisecond time keeps file names distinct.
					common.Chat_Camera_File_Path = common.Doudou_Image_Path + System.currentTimeMillis() + ".jpg";
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(common.Chat_Camera_File_Path)));
					getActivity().startActivityForResult(intent, 1);
				}
			}
		});
	}
}

/*
 * Drives ChatActivity and its two ChatFragment rooms, the chat switch in SettingActivity,
 * ChatAtActivity and ChatMsgViewAdapter under Robolectric, and checks the results against the live
 * chat server named in URLs. The helpers list, row and last read ChatMsgEntity objects straight
 * from a room's ListView adapter, so the assertions see the message data rather than drawn views.
 * otherUserSays posts to the server directly, so a message can come from outside the app and be
 * picked up by a refresh. Steps that wait on the server are polled with waitUntil, because their
 * rows appear only after the server answers.
 */
package com.gx.doudou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.gx.doudou.base.common;
import com.gx.doudou.chat.ChatFragment;
import com.gx.doudou.chat.ChatMsgEntity;
import com.gx.doudou.chat.ChatMsgViewAdapter;
import com.gx.doudou.util.URLs;
import com.nostra13.universalimageloader.core.ImageLoader;

/** Job 12, chat: ChatActivity's two rooms, pictures, the chat settings, my chat history. */
public class ChatTest extends AppTest {

	/**
	 * The fragment must already have its view, so the activity has to be built with setup() before
	 * this is called.
	 */
	private static ListView list(ChatFragment room) {
		return (ListView) room.getView().findViewById(R.id.chat_lv);
	}

	/** The row showing the given text, or null. */
	private static ChatMsgEntity row(ListView lv, String text) {
		// Walks the adapter positions in order and returns the first match. With duplicate texts
		// only the earliest row is found, and an empty adapter gives null.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			ChatMsgEntity e = (ChatMsgEntity) lv.getAdapter().getItem(i);
			// The call is text.equals(...) rather than the other way round, so an entity with null
			// text is skipped instead of throwing.
			if (text.equals(e.getText()))
				return e;
		}
		return null;
	}

	/**
	 * Returns the newest row, at the adapter's last position. On an empty adapter that position is
	 * -1, so every caller first waits for at least one row.
	 */
	private static ChatMsgEntity last(ListView lv) {
		return (ChatMsgEntity) lv.getAdapter().getItem(lv.getAdapter().getCount() - 1);
	}

	/** Sends text to room 0 as another user does, straight to the server. */
	private static void otherUserSays(String text) throws Exception {
		// The JSON is built by string concatenation, so text must not hold quotes or backslashes;
		// the tests pass only Chinese text plus a timestamp. categoryName 0 matches the
		// chat.ashx?categoryName=0 feed read for room 0.
		String param = "{\"username\":\"小李\",\"openid\":\"qq_guest_05\",\"is_pic\":\"0\",\"categoryName\":0,\"p_content\":\"" + text + "\"}";
		HttpURLConnection c = (HttpURLConnection) new URL(URLs.BaseURL_Pub + URLs.Chat_Upload).openConnection();
		c.setDoOutput(true);
		// The body is a single form field, param, whose value is the URL-encoded JSON, all in
		// UTF-8 so the Chinese text arrives intact.
		c.getOutputStream().write(("param=" + URLEncoder.encode(param, "UTF-8")).getBytes("UTF-8"));
		// Reading the response code sends the request. Any status other than 200 fails the test
		// before the app is asked to refresh.
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void roomsAreReadSentToAndRefreshed() throws Exception {
		login();
		// the home screen's consultation button starts the chat with no extras
		ChatActivity a = Robolectric.buildActivity(ChatActivity.class).setup().get();
		// Room 0's first load must bring in a reply the server already holds, before anything is
		// sent.
		assertTrue(waitUntil(() -> row(list(a.chat0), "周末上午有门诊，下午休息。") != null));

		// The timestamp makes the text unique for each run, so row() cannot match a message left
		// behind by an earlier run.
		String mine = "请问几点开门？" + System.currentTimeMillis();
		((EditText) a.chat0.getView().findViewById(R.id.et_chat_content)).setText(mine);
		a.chat0.getView().findViewById(R.id.btn_chat_send).performClick();
		assertTrue(waitUntil(() -> row(list(a.chat0), mine) != null));
		ListView lv = list(a.chat0);
		assertEquals(mine, last(lv).getText());
		// getMsgType false marks the user's own message. True, as asserted below for theirs, marks
		// a received one.
		assertFalse(row(lv, mine).getMsgType());
		// The server's room-0 feed must also hold the text, which shows it was uploaded and not
		// only added to the local list.
		assertTrue(Steps.pub("chat.ashx?categoryName=0").contains(mine));

		// another user's message comes with a tap on the list's footer, as a reply
		String theirs = "八点开门" + System.currentTimeMillis();
		otherUserSays(theirs);
		ViewGroup pull = a.chat0.getView().findViewById(R.id.chat_pull_refresh_view);
		// The footer is taken to be the last child of the pull-refresh view. Tapping it asks the
		// server again, and that is how theirs reaches the list.
		pull.getChildAt(pull.getChildCount() - 1).performClick();
		assertTrue(waitUntil(() -> row(list(a.chat0), theirs) != null));
		assertTrue(row(list(a.chat0), theirs).getMsgType());

		// the second room loads when its title is tapped
		a.findViewById(R.id.chat_main_title2).performClick();
		// Tapping the second title must move the pager to page 1 before room 1's list is read.
		assertEquals(1, a.viewPager.getCurrentItem());
		assertTrue(waitUntil(() -> row(list(a.chat1), "哪里可以办理居住证？") != null));
		assertTrue(row(list(a.chat1), "哪里可以办理居住证？").getMsgType());
	}

	@Test
	public void aPhotoFromTheCameraIsSent() throws Exception {
		login();
		Steps.sdCard();
		ChatActivity a = Robolectric.buildActivity(ChatActivity.class).setup().get();
		ListView lv = list(a.chat0);
		// Waiting for the first load keeps the later calls to last(lv) off an empty adapter.
		assertTrue(waitUntil(() -> lv.getAdapter().getCount() > 0));
		a.chat0.getView().findViewById(R.id.btn_chat_pic).performClick();
		// Picks the sheet row at index 1. The asserts below require that this row launches
		// IMAGE_CAPTURE with request code 1.
		Steps.sheetRow(1);
		IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(1, camera.requestCode);
		// the camera writes its photo where it was asked to
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(common.Chat_Camera_File_Path));
		// The result Intent is empty, so the activity has to take the photo from the file rather
		// than from the intent's data.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		assertTrue(waitUntil(() -> "成功发送图片".equals(Steps.toast())));
		// The newest row must become a picture sent under this user's openid. Until the upload
		// finishes, last may still be an older text row, hence the poll.
		assertTrue(waitUntil(() -> last(lv).getIsPic() && last(lv).getOpenid().equals(common.MyQQ_OPENID)));
		assertFalse(last(lv).getMsgType());
		// the picture is served back from the chat folder
		assertTrue(new URL(URLs.BaseURL_Chat_Img + last(lv).getText()).openStream().read() >= 0);
	}

	@Test
	public void chatSettingsOpenFromTheTitleAndComeBack() throws Exception {
		ChatActivity a = Robolectric.buildActivity(ChatActivity.class).setup().get();
		a.findViewById(R.id.ivTitleBtnRight).performClick();
		IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(SettingActivity.class.getName(), open.intent.getComponent().getClassName());
		assertEquals("chat", open.intent.getStringExtra("extra"));
		assertEquals(3, open.requestCode);
		// The chat screen does not consume volume-up: onKeyDown returns false.
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, HomeTest.VOLUME));

		SettingActivity s = Robolectric.buildActivity(SettingActivity.class, open.intent).setup().get();
		((CheckBox) s.findViewById(R.id.setting_chat_sliding)).performClick();
		assertFalse(s.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, HomeTest.VOLUME));
		// Back is dispatched as a full key event, so the settings screen's own back handling must
		// finish it with RESULT_OK.
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());

		// Hands the settings result back to ChatActivity as the answer to request code 3. The
		// activity must then read the changed sliding setting.
		shadowOf(a).receiveResult(open.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		long t = SystemClock.uptimeMillis();
		// The check needs onTouchEvent to return false for a fresh ACTION_DOWN at (10, 10), timed
		// at the current uptime.
		assertFalse("swiping between rooms is off", a.viewPager.onTouchEvent(
				MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0)));
	}

	@Test
	public void myChatHistoryTellsMineFromReplies() throws Exception {
		login();
		// MyCenterActivity's chat row sends the openid
		ChatAtActivity h = Robolectric.buildActivity(ChatAtActivity.class,
				new Intent().putExtra("openid", common.MyQQ_OPENID)).setup().get();
		final ListView lv = h.findViewById(R.id.chat_lv);
		// The adapter may still be null until the history arrives. Checking it first keeps row()
		// from throwing while the condition is polled.
		assertTrue(waitUntil(() -> lv.getAdapter() != null && row(lv, "周末上午有门诊，下午休息。") != null));
		// In this user's history, the clinic answer is a reply (true) and the question asked about
		// it is the user's own (false).
		assertTrue(row(lv, "周末上午有门诊，下午休息。").getMsgType());
		assertFalse(row(lv, "请问县医院周末有门诊吗？").getMsgType());
	}

	/** A received message of the other user, with a built-in head ("1") or the QQ avatar (""). */
	private static ChatMsgEntity received(String text, String head) {
		// setMsgType(true) below puts every entity built here on the other user's side of the
		// list.
		ChatMsgEntity e = new ChatMsgEntity();
		e.setName("小李");
		e.setDate("2015/11/01 08:00:00");
		e.setOpenid("qq_guest_05");
		e.setText(text);
		e.setHead_img(head);
		e.setMsgType(true);
		return e;
	}

	@Test
	public void aVoiceMessageLoadsWhileTheListRunsAndIsReleasedWhenDone() {
		ChatMsgEntity voice = received("v1.amr", "1");
		voice.setIsVoice(true);
		// Registers media for the exact URL the adapter will play: a 1000 ms clip with a 500 ms
		// preparation delay. This tells the shadow player how long to stay PREPARING and how long
		// to play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URLs.BaseURL_Chat_Img + "v1.amr"), new ShadowMediaPlayer.MediaInfo(1000, 500));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Collects each ShadowMediaPlayer as it is created, so the player the adapter makes
		// internally can be inspected.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
		// A null convertView and a null parent make the adapter inflate a fresh row for position
		// 0.
		View row = new ChatMsgViewAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(voice)).getView(0, null, null);
		row.findViewById(R.id.rl_voice).performClick();
		assertEquals(ShadowMediaPlayer.State.PREPARING, players.get(0).getState());
		// 600 ms is past the 500 ms preparation, so the adapter's prepared callback must have
		// started playback.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// Playback started at 500 ms and the clip ends at 1500 ms, so it has finished by 1600 ms.
		// END rather than PLAYBACK_COMPLETED shows the player was released on completion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	@Test
	public void aRowRecycledForABuiltInHeadStopsLoadingTheAvatar() {
		ChatMsgViewAdapter adapter = new ChatMsgViewAdapter(RuntimeEnvironment.getApplication(),
				Arrays.asList(received("你好", ""), received("在吗", "1")));
		View row = adapter.getView(0, null, null);
		ImageView head = row.findViewById(R.id.iv_userhead);
		// Position 0 has an empty head, so ImageLoader starts loading the QQ avatar into this
		// view.
		assertNotNull(ImageLoader.getInstance().getLoadingUriForView(head));
		// Reuses the same row for position 1, which has the built-in head "1". This must cancel
		// the pending load, so ImageLoader no longer maps the view to a URI.
		adapter.getView(1, row, null);
		assertNull(ImageLoader.getInstance().getLoadingUriForView(head));
	}

	@Test
	public void nothingIsSentLoggedOutOrEmpty() throws Exception {
		// No login here, so the first send below must go to LoginActivity instead of the server.
		ChatActivity a = Robolectric.buildActivity(ChatActivity.class).setup().get();
		View room = a.chat0.getView();
		((EditText) room.findViewById(R.id.et_chat_content)).setText("没登录" + System.currentTimeMillis());
		room.findViewById(R.id.btn_chat_send).performClick();
		Steps.next(a, LoginActivity.class);

		login();
		((EditText) room.findViewById(R.id.et_chat_content)).setText("  ");
		room.findViewById(R.id.btn_chat_send).performClick();
		assertEquals("请输入聊天内容", Steps.toast());
		assertTrue(shadowOf(a).getNextStartedActivity() == null);
	}
}

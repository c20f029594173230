/*
 * Drives the trade board screens through Robolectric against the server. The type grids open a
 * type's post list. The list opens a post's detail, switches type from its title, searches and
 * opens the posting form, and a user's own list deletes a post by long press. Each screen is built
 * from the intent its predecessor started, read through Steps.next, so the asserted extras are
 * what passes between screens. Rows are found by post title with index() rather than by fixed
 * position. Typing, cropping and album picks reuse UploadTest's helpers, and touches reuse
 * ShopsTest.touchRow.
 */
package com.gx.doudou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gx.doudou.base.common;
import com.gx.doudou.controls.MyGridLayout;
import com.gx.doudou.mainui.JiaoTypeListActivity;
import com.gx.doudou.util.URLs;

/** Job 14, the trade board: types, lists, search, detail, posting with photos, my posts. */
public class TradeTest extends AppTest {

	/**
	 * The extras a type tile sends, as typeListAndDetailOpenInTurn checks: the type id and its
	 * display name.
	 */
	private static Intent ofType(String id, String name) {
		return new Intent().putExtra("typeid", id).putExtra("typename", name);
	}

	/** The list's row for the post with that title, or -1, once the list is loaded. */
	private static int index(JiaoyiActivity l, String title) {
		// JiaoyiList stays null until the first page arrives, which yields -1 so that a waitUntil
		// can poll. The match is on the first post whose name equals the title.
		for (int i = 0; l.JiaoyiList != null && i < l.JiaoyiList.size(); i++)
			if (l.JiaoyiList.get(i).name.equals(title))
				return i;
		return -1;
	}

	/**
	 * This is the latest AlertDialog shown anywhere, so callers read it right after the action
	 * that opens it.
	 */
	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void typeListAndDetailOpenInTurn() throws Exception {
		// the home screen's trade button: no extras
		JiaoTypeListActivity g = Robolectric.buildActivity(JiaoTypeListActivity.class).setup().get();
		MyGridLayout tiles = g.findViewById(R.id.list);
		// The grid shows twelve tiles, and tile 0 is type "1".
		assertTrue(waitUntil(() -> tiles.getChildCount() == 12));
		tiles.getChildAt(0).performClick();
		Intent type = Steps.next(g, JiaoyiActivity.class);
		assertEquals("1", type.getStringExtra("typeid"));
		assertEquals("二手物品", type.getStringExtra("typename"));

		JiaoyiActivity l = Robolectric.buildActivity(JiaoyiActivity.class, type).setup().get();
		assertTrue(waitUntil(() -> index(l, "九成新自行车转让") >= 0));
		ListView lv = l.findViewById(R.id.lv_jiaoyi);
		// a tap on the strip above the posts opens none
		ShopsTest.touchRow(lv, 1);
		assertNull(shadowOf(l).getNextStartedActivity());
		// performItemClick positions count header rows, so the header count is added to the post's
		// index in JiaoyiList.
		lv.performItemClick(null, lv.getHeaderViewsCount() + index(l, "九成新自行车转让"), 0);
		Intent detail = Steps.next(l, Item_Jiaoyi.class);
		assertEquals("j1", detail.getStringExtra("id"));

		Item_Jiaoyi d = Robolectric.buildActivity(Item_Jiaoyi.class, detail).setup().get();
		// The detail loads asynchronously, so the title is polled before the price and phone are
		// read.
		assertTrue(waitUntil(() -> ((TextView) d.findViewById(R.id.jiaoyi_title)).getText().toString().equals("九成新自行车转让")));
		assertEquals("150", ((TextView) d.findViewById(R.id.jiaoyi_Price)).getText().toString());
		assertEquals("13800000001", ((TextView) d.findViewById(R.id.jiaoyi_phone)).getText().toString());

		// the list switches to another type from its title
		assertTrue(waitUntil(() -> {
			// The tap is repeated on every poll rather than made once, so a tap that opened no
			// dialog is retried until one appears.
			l.findViewById(R.id.tv_title_type).performClick();
			return dialog() != null;
		}));
		// Item 3 switches to a type whose list holds the job post and not the bicycle post.
		shadowOf(dialog()).clickOnItem(3);
		assertTrue(waitUntil(() -> index(l, "招聘餐厅服务员") >= 0 && index(l, "九成新自行车转让") < 0));

		// the older home screens' grid: the second tile is the second type
		JiaoyiTypeActivity t = Robolectric.buildActivity(JiaoyiTypeActivity.class).setup().get();
		assertTrue(waitUntil(() -> ((GridView) t.findViewById(R.id.myGridView)).getAdapter() != null));
		((GridView) t.findViewById(R.id.myGridView)).performItemClick(null, 1, 1);
		// Grid position 1 gives type id "2", so ids run at position + 1, matching tile 0 giving
		// "1" above.
		assertEquals("2", Steps.next(t, JiaoyiActivity.class).getStringExtra("typeid"));
	}

	@Test
	public void aFullPageGivesWayToAnotherType() throws Exception {
		// ten posts of the last type fill a page, so the list keeps its footer
		for (int i = 0; i < 10; i++) {
			// Each POST adds one post, p0 to p9, of type 12 for one user. A reply other than 200
			// fails the test before the list is opened.
			HttpURLConnection c = (HttpURLConnection) new URL(URLs.BaseURL_Pub
					+ "upload.ashx?type=3&jiaoyi_type=12&openid=dd_13900001927&title=p" + i).openConnection();
			c.setRequestMethod("POST");
			assertEquals(200, c.getResponseCode());
		}
		JiaoyiActivity l = Robolectric.buildActivity(JiaoyiActivity.class, ofType("12", "其他")).setup().get();
		assertTrue(waitUntil(() -> index(l, "p0") >= 0));
		assertTrue(waitUntil(() -> {
			l.findViewById(R.id.tv_title_type).performClick();
			return dialog() != null;
		}));
		// Item 0 switches to the first type, whose posts include the bicycle post.
		shadowOf(dialog()).clickOnItem(0);
		// a tap on the second post while the other type loads
		ListView lv = l.findViewById(R.id.lv_jiaoyi);
		// The wait below passes only once every p-post is gone and the bicycle post is listed,
		// even though the touch came in mid-load.
		ShopsTest.touchRow(lv, lv.getHeaderViewsCount() + 1);
		assertTrue(waitUntil(() -> index(l, "九成新自行车转让") >= 0 && index(l, "p0") < 0));
	}

	@Test
	public void typeGridsShowTheTypesTheServerGivesAndSearchWithoutThem() throws Exception {
		// a server with two types: the guesses' list stands in for them
		String types = URLs.Jiaoyi_Type;
		// Jiaoyi_Type is a static field. It is swapped before both screens are built and restored
		// straight after their setup, so later tests query the usual handler again.
		URLs.Jiaoyi_Type = "cai.ashx";
		JiaoyiTypeActivity t = Robolectric.buildActivity(JiaoyiTypeActivity.class).setup().get();
		JiaoTypeListActivity g = Robolectric.buildActivity(JiaoTypeListActivity.class).setup().get();
		URLs.Jiaoyi_Type = types;
		GridView grid = t.findViewById(R.id.myGridView);
		MyGridLayout tiles = g.findViewById(R.id.list);
		assertTrue(waitUntil(() -> grid.getAdapter() != null && tiles.getChildCount() > 0));
		// The GridView and the MyGridLayout each show exactly the two types given.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(2, tiles.getChildCount());
		tiles.getChildAt(1).performClick();
		// Tile 1 is the second of the two types, whose id is "cai2".
		assertEquals("cai2", Steps.next(g, JiaoyiActivity.class).getStringExtra("typeid"));

		// a server that gives no types: the error is told and the search still works
		URLs.Jiaoyi_Type = "down.ashx";
		Activity[] grids = { Robolectric.buildActivity(JiaoyiTypeActivity.class).setup().get(),
				Robolectric.buildActivity(JiaoTypeListActivity.class).setup().get() };
		URLs.Jiaoyi_Type = types;
		// Each of the two screens shows one toast.
		assertTrue(waitUntil(() -> ShadowToast.shownToastCount() == 2));
		// Steps.toast reads the latest toast, and both carry the same failure text.
		assertEquals("交易类别加载失败，请确保网络畅通。", Steps.toast());
		for (Activity a : grids) {
			// Search works from each screen's own top box even though no types were loaded.
			UploadTest.type(a, R.id.main_top_search_et, "推车");
			a.findViewById(R.id.main_top_search_btn).performClick();
			assertEquals("推车", Steps.next(a, JiaoyiActivity.class).getStringExtra("key"));
		}
	}

	@Test
	public void searchFindsPostsAndAnEmptyOneIsRefused() throws Exception {
		JiaoyiActivity l = Robolectric.buildActivity(JiaoyiActivity.class, ofType("1", "二手物品")).setup().get();
		EditText box = l.findViewById(R.id.main_top_search_et);
		// A key of only spaces counts as empty: a toast appears and no search screen opens.
		box.setText("  ");
		l.findViewById(R.id.main_top_search_btn).performClick();
		assertEquals("请输入搜索关键字！", Steps.toast());
		assertNull(shadowOf(l).getNextStartedActivity());

		box.setText("推车");
		l.findViewById(R.id.main_top_search_btn).performClick();
		// The search result is itself a JiaoyiActivity, built from the intent that the list
		// started.
		JiaoyiActivity found = Robolectric.buildActivity(JiaoyiActivity.class, Steps.next(l, JiaoyiActivity.class)).setup().get();
		assertTrue(waitUntil(() -> index(found, "婴儿推车低价出") >= 0));
		// Exactly one post matches the key, and the screen title names the key.
		assertEquals(1, found.JiaoyiList.size());
		assertEquals("交易查询结果：推车", ((TextView) found.findViewById(R.id.tv_title_jiaoyi)).getText().toString());
	}

	@Test
	public void aPostWithPhotosIsListedAndDeletedFromMyPosts() throws Exception {
		login();
		// Mounts the card and its media store, so the camera's file and the album's pictures have
		// somewhere to live.
		Steps.sdCard();
		JiaoyiActivity l = Robolectric.buildActivity(JiaoyiActivity.class, ofType("1", "二手物品")).setup().get();
		assertTrue(waitUntil(() -> index(l, "九成新自行车转让") >= 0));
		l.findViewById(R.id.tv_title_Upload).performClick();
		// The request is kept so that the form's result can be handed back to the list as its
		// answer at the end.
		IntentForResult post = shadowOf(l).getNextStartedActivityForResult();
		UploadActivity_Jiaoyi p = Robolectric.buildActivity(UploadActivity_Jiaoyi.class, post.intent).setup().get();
		// the type picker answers once the types have come
		assertTrue(waitUntil(() -> {
			p.findViewById(R.id.btn_upload_type).performClick();
			return dialog() != null;
		}));
		shadowOf(dialog()).clickOnItem(0);
		// The timestamp makes the title unique, so index(l, title) == 0 finds this post and not an
		// older one.
		String title = "闲置电饭煲" + System.currentTimeMillis();
		UploadTest.type(p, R.id.et_title, title);
		UploadTest.type(p, R.id.et_content, "用了一年，功能完好");
		UploadTest.type(p, R.id.et_price, "60");
		UploadTest.type(p, R.id.et_place, "巡场镇");
		UploadTest.type(p, R.id.et_phone, "13800000000");
		UploadTest.type(p, R.id.et_username, "兜兜");

		// the cover from the camera, cropped
		p.findViewById(R.id.btn_upload_picture_title).performClick();
		// Item 1 of the picture dialog opens the camera; item 0 opens the album, as used below for
		// the content picture.
		shadowOf(dialog()).clickOnItem(1);
		IntentForResult camera = shadowOf(p).getNextStartedActivityForResult();
		// Request code 1 is the camera's; the crop screen's is 202, as cropInto checks.
		assertEquals(1, camera.requestCode);
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// No camera runs. The test writes a 160×120 JPEG where EXTRA_OUTPUT points, then reports
		// RESULT_OK with no data, as a camera that saved to the given file does.
		ImageIO.write(new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
		shadowOf(p).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The camera result makes the form open its crop screen, and cropInto confirms the crop
		// and hands the result back.
		UploadTest.cropInto(p);
		// a shot that is cancelled keeps the cropped cover to send
		File cover = p.imgFile;
		p.findViewById(R.id.btn_upload_picture_title).performClick();
		shadowOf(dialog()).clickOnItem(1);
		// The cancelled shot's request is consumed and answered with RESULT_CANCELED.
		shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(cover, p.imgFile);
		// a content picture from the album
		String photo = UploadTest.photo("pot.jpg");
		p.findViewById(R.id.btn_upload_picture).performClick();
		shadowOf(dialog()).clickOnItem(0);
		IntentForResult album = shadowOf(p).getNextStartedActivityForResult();
		shadowOf(p).receiveResult(album.intent, Activity.RESULT_OK, UploadTest.pickInAlbum(album, photo));

		p.findViewById(R.id.btn_upload_ok).performClick();
		// The form finishes on its own after sending; the test waits for that and then checks
		// RESULT_OK.
		assertTrue(waitUntil(p::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		// The form's result answers the list's earlier request, after which the list shows the new
		// post first.
		shadowOf(l).receiveResult(post.intent, Activity.RESULT_OK, shadowOf(p).getResultIntent());
		assertTrue(waitUntil(() -> index(l, title) == 0));
		// The stored post is fetched by the id of list row 0. A non-empty avatar and an <img> tag
		// in the content show that both picture kinds reached the server.
		JSONObject stored = new JSONObject(Steps.pub("Jiaoyi_detail.ashx?id=" + l.JiaoyiList.get(0).id));
		assertFalse(stored.getString("avatar").isEmpty());
		assertTrue(stored.getString("content").contains("<img"));

		// my posts (the user centre's row), long press, delete
		JiaoyiActivity mine = Robolectric.buildActivity(JiaoyiActivity.class,
				new Intent().putExtra("openid", common.MyQQ_OPENID)).setup().get();
		assertTrue(waitUntil(() -> index(mine, title) == 0));
		ListView lv = mine.findViewById(R.id.lv_jiaoyi);
		// The first post row is child (header count − first visible position), and the long click
		// goes to its LL view, not to the row itself.
		lv.getChildAt(lv.getHeaderViewsCount() - lv.getFirstVisiblePosition()).findViewById(R.id.LL).performLongClick();
		// Item 0 of the long-press menu deletes the post.
		shadowOf(dialog()).clickOnItem(0);
		assertTrue(waitUntil(() -> "删除成功".equals(Steps.toast())));
		assertTrue(waitUntil(() -> mine.JiaoyiList != null && index(mine, title) < 0));
		// The server's list for that openid no longer holds the title either.
		assertFalse(Steps.pub("Jiaoyi_List2.ashx?openid=dd_13800000000&p=0").contains(title));
	}

	@Test
	public void postingNeedsLoginAndAType() throws Exception {
		JiaoyiActivity l = Robolectric.buildActivity(JiaoyiActivity.class, ofType("1", "二手物品")).setup().get();
		// When logged out, posting shows a login prompt instead of opening the form.
		l.findViewById(R.id.tv_title_Upload).performClick();
		assertEquals("您尚未登录", shadowOf(dialog()).getTitle().toString());
		Steps.press(AlertDialog.BUTTON_POSITIVE);
		Steps.next(l, LoginActivity.class);

		login();
		// The form is opened with no extras, so no type is chosen.
		UploadActivity_Jiaoyi p = Robolectric.buildActivity(UploadActivity_Jiaoyi.class).setup().get();
		UploadTest.type(p, R.id.et_title, "没选类别");
		p.findViewById(R.id.btn_upload_ok).performClick();
		assertEquals("请选择交易类别", Steps.toast());
		// The form stays open after the refusal.
		assertFalse(p.isFinishing());
	}
}

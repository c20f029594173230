/*
 * Drives the item detail screen Item_Pic against the server's data. open builds the screen with
 * the id and name a list passes and waits until its web view has been given the content; both
 * tests start from it. One test logs in, reads the replies, writes a reply through the reply
 * dialog and follows the picture tap into the viewer. The other opens a non-news item, calls the
 * page's script bridge directly, and checks the viewer's picture list and the handling of a link.
 * viewer must be called after the tap that starts the viewer, since it takes the next started
 * intent.
 */
package com.gx.doudou;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.gx.doudou.util.URLs;

/** Job 7: a news item with its content and replies, a reply written, its pictures in the viewer. */
public class NewsTest extends AppTest {

	/**
	 * PIC is the item's own picture and BODY_PIC a picture from its content body; the viewer is
	 * expected to list them in that order.
	 */
	static final String PIC = URLs.BaseURL_Admin_Upload + "n610.png", BODY_PIC = URLs.BaseURL_Admin_Upload + "n610a.png";

	/** Opens the item as a column's list does (news columns add "isNews") and waits for its content. */
	static Item_Pic open(boolean news) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Item_Pic.class).putExtra("id", "n610").putExtra("name", "河街茶馆搬迁");
		if (news)
			i.putExtra("isNews", true);
		// setup brings the screen to resumed and visible, but the content arrives later, so the
		// wait below polls until loadDataWithBaseURL has been called.
		Item_Pic pic = Robolectric.buildActivity(Item_Pic.class, i).setup().get();
		ShadowWebView wv = shadowOf((WebView) pic.findViewById(R.id.item_pic_wv));
		assertTrue(waitUntil(() -> wv.getLastLoadDataWithBaseURL() != null));
		assertTrue(wv.getLastLoadDataWithBaseURL().data.contains("河街茶馆下月搬到滨河路"));
		return pic;
	}

	static ImagePagerActivity viewer(Item_Pic pic) {
		// Draining the main looper first lets posted click work run, so the viewer's start is
		// recorded before Steps.next reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return Robolectric.buildActivity(ImagePagerActivity.class, Steps.next(pic, ImagePagerActivity.class)).setup().get();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void newsShowsContentAndRepliesTakesAReplyAndOpensItsPicture() throws Exception {
		login();
		Item_Pic pic = open(true);
		assertEquals("河街茶馆搬迁", text(pic, R.id.tv_pic_name));
		ListView replies = pic.findViewById(R.id.lv_detailPic_reply);
		assertTrue(waitUntil(() -> replies.getAdapter() != null));
		// The last row is checked here because the reply written below is expected at row 0, so
		// replies are listed newest first.
		assertEquals("茶馆要搬了吗", BizDetailTest.row(replies, replies.getAdapter().getCount() - 1, R.id.content));

		pic.findViewById(R.id.tv_detailPic_reply_write).performClick();
		BizDetailTest.answer("搬了也去喝茶");
		// Sending the reply takes a round trip, so the test polls until row 0 shows it; the name
		// checked next is the one login() signs in with.
		assertTrue(waitUntil(() -> BizDetailTest.row(replies, 0, R.id.content).equals("搬了也去喝茶")));
		assertEquals("兜兜", BizDetailTest.row(replies, 0, R.id.name));

		pic.findViewById(R.id.item_pic_pic).performClick();
		ImagePagerActivity v = viewer(pic);
		assertEquals("河街茶馆搬迁", text(v, R.id.tv_image_title));
		// With only the item's own picture listed, the viewer shows one of one.
		assertEquals("1/1", text(v, R.id.tv_image_index));
	}

	@Test
	public void otherItemsHaveNoRepliesAndThePageOpensItsPicturesAndLinks() throws Exception {
		Item_Pic pic = open(false);
		// Without the "isNews" extra the reply bar is hidden.
		assertEquals(View.GONE, pic.findViewById(R.id.Rl_Reply).getVisibility());
		// the page's script lists the content's pictures and hands over the one tapped (the methods
		// carry no @JavascriptInterface, which only a target below 17 lets the script reach)
		assertTrue(pic.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR1);
		WebView wv = pic.findViewById(R.id.item_pic_wv);
		// "imagelistner" is the name the screen registered its bridge under; the cast lets the
		// test call it as the page's script would.
		Item_Pic.JavascriptInterface page = (Item_Pic.JavascriptInterface) shadowOf(wv).getJavascriptInterface("imagelistner");
		page.addImage(BODY_PIC);
		page.openImage(BODY_PIC);
		ImagePagerActivity v = viewer(pic);
		// The item's picture comes first and the added body picture second, so opening BODY_PIC
		// shows index 2 of 2.
		assertArrayEquals(new String[] { PIC, BODY_PIC }, v.getIntent().getStringArrayExtra("images"));
		assertEquals("2/2", text(v, R.id.tv_image_index));
		// a link in the content opens in the app's web screen
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://example.org/a"));
		Intent web = Steps.next(pic, MyWebview.class);
		assertEquals("http://example.org/a", web.getStringExtra("url"));
		// The default of true makes this fail if the extra is missing, so it proves bcontent was
		// put as false.
		assertFalse(web.getBooleanExtra("bcontent", true));
	}
}

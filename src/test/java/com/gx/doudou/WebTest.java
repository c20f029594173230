package com.gx.doudou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.gx.doudou.base.common;

/** Job 8: the titled web page with inline content, and the routes of MyWebview. */
public class WebTest extends AppTest {

	static <T extends Activity> T open(Class<T> cls, Intent i) {
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	@Test
	public void columnIntroShowsInlineUnderItsTitle() {
		// as a column's list sends its intro (SingleCategory, SingleCategory2Activity)
		Intent intro = new Intent().putExtra("name", "特色小吃 栏目介绍").putExtra("url", "")
				.putExtra("bcontent", true).putExtra("content", "<p>珙县本地特色小吃店汇总。</p>");
		WebViewActivity page = open(WebViewActivity.class, intro);
		assertEquals("特色小吃 栏目介绍", ((TextView) page.findViewById(R.id.ivTitleName)).getText().toString());
		ShadowWebView wv = shadowOf((WebView) page.findViewById(R.id.wv_webview));
		assertTrue(wv.getLastLoadDataWithBaseURL().data.endsWith("<p>珙县本地特色小吃店汇总。</p>"));
		assertNull(wv.getLastLoadedUrl());
		page.findViewById(R.id.linearTitleLeft).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void myWebviewShowsWebAddressesAndRoutesOrderChatBusinessAndPicture() {
		// a banner's web address is shown here
		MyWebview w = open(MyWebview.class, new Intent().putExtra("url", common.ShiYong).putExtra("bcontent", false));
		assertEquals(common.ShiYong, shadowOf((WebView) w.findViewById(R.id.wv_webview)).getLastLoadedUrl());
		assertFalse(w.isFinishing());
		w.findViewById(R.id.linearTitleLeft).performClick();
		assertTrue(w.isFinishing());

		// any other link is an order number: its timeline
		w = open(MyWebview.class, new Intent().putExtra("url", "D104").putExtra("bcontent", false));
		assertEquals("D104", Steps.next(w, SonghuoMyOrderTimeline.class).getStringExtra("id"));
		assertTrue(w.isFinishing());
		// or, marked a picture, the user's chat history
		login();
		w = open(MyWebview.class, new Intent().putExtra("url", "chat").putExtra("ispic", true));
		assertEquals("dd_13800000000", Steps.next(w, ChatAtActivity.class).getStringExtra("openid"));

		// inline content: the business, or the picture item
		Intent biz = new Intent().putExtra("bcontent", true).putExtra("id", "b610").putExtra("name", "河街茶馆");
		w = open(MyWebview.class, biz);
		assertEquals("b610", Steps.next(w, Item_Biz.class).getStringExtra("id"));
		w = open(MyWebview.class, new Intent(biz).putExtra("ispic", true));
		assertEquals("河街茶馆", Steps.next(w, Item_Pic.class).getStringExtra("name"));
		assertTrue(w.isFinishing());
	}
}

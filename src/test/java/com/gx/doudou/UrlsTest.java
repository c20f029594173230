package com.gx.doudou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.gx.doudou.base.common;
import com.gx.doudou.util.URLs;

/** Every address the app derives follows the server named by the doudou.server property. */
public class UrlsTest extends AppTest {

	@Test
	public void derivedAddressesFollowTheServerProperty() {
		String base = System.getProperty("doudou.server");
		assertEquals(base, URLs.BaseURL);
		assertTrue(base.endsWith("/"));
		assertEquals(base + "pub/", URLs.BaseURL_Pub);
		assertEquals(base + "admin/upload/", URLs.BaseURL_Admin_Upload);
		assertEquals(base + "admin/upload/chat/", URLs.BaseURL_Chat_Img);
		assertEquals(base + "admin/upload/sliding/", URLs.BaseURL_Sliding_Img);
		assertEquals(base + "admin/upload/map/", URLs.BaseURL_MapMarker_Img);
		assertEquals(base + "apk/", URLs.BaseURL_GamePath);
		assertTrue(common.AboutUs.startsWith(base + "aboutbase.aspx?id="));
	}
}

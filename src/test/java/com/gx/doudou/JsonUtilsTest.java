/*
 * Robolectric-run tests feed JsonUtils parsers literal server replies and check every field of a
 * parsed row. Each check compares a list of expected strings with a list of the row's fields in
 * the same order, so one failure shows every mismatch at once. Besides well-formed rows, the tests
 * cover a reply that is not JSON, a null reply, and chat history given either as an array or as a
 * string holding one.
 */
package com.gx.doudou;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.gx.doudou.controls.Biz_Reply;
import com.gx.doudou.controls.ChatInfo;
import com.gx.doudou.controls.ColumnDetail_Activity;
import com.gx.doudou.controls.ColumnDetail_Biz;
import com.gx.doudou.controls.ColumnDetail_Goods;
import com.gx.doudou.controls.ColumnDetail_Pic;
import com.gx.doudou.util.JsonUtils;

/** The parsers of the server's replies, fed the shapes the server sends. */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

	@Test
	public void goodsRowKeepsPricesShopAndStock() {
		// Count is sent as the number 0 and MaxCountPerUser as a string, yet both come out as
		// strings ("0", "5"); title fills name.
		ColumnDetail_Goods g = JsonUtils.GetAllGoods("[{\"title\":\"苹果\",\"GoodsID\":\"g1\",\"avatar\":\"a.jpg\","
				+ "\"Count\":0,\"MaxCountPerUser\":\"5\",\"NowPrice\":\"3.5\",\"OldPrice\":\"4.0\","
				+ "\"BizID\":\"b1\",\"BizName\":\"甲店\"}]").get(0);
		assertEquals(asList("苹果", "g1", "a.jpg", "0", "5", "3.5", "4.0", "b1", "甲店"), asList(g.name, g.id,
				g.avatar, g.Count, g.MaxCountPerUser, g.NowPrice, g.OldPrice, g.BizID, g.BizName));
	}

	@Test
	public void businessAndNewsRowsOfACategoryPage() {
		String page = "{\"name\":\"美食\",\"intro\":\"\",\"display\":\"0\",\"groups\":[{\"id\":\"1\",\"name\":\"面馆\","
				+ "\"avatar\":\"m.jpg\",\"address\":\"东街1号\",\"phone\":\"0831-1234567\",\"intro\":\"好吃\","
				+ "\"hot\":\"12\",\"vip\":\"1\"}]}";
		// The same page is parsed twice, as businesses and as pictures, and both parsers read
		// their rows from groups.
		ColumnDetail_Biz b = JsonUtils.ColumnByID_Biz(page).get(0);
		assertEquals(asList("面馆", "1", "m.jpg", "东街1号", "0831-1234567", "好吃", "12", "1"),
				asList(b.name, b.id, b.avatar, b.address, b.phone, b.intro, b.hot, b.VIP));
		ColumnDetail_Pic p = JsonUtils.ColumnByID_Pic(page).get(0);
		assertEquals(asList("面馆", "1", "m.jpg"), asList(p.name, p.id, p.avatar));
		// An error page instead of JSON gives null, not an exception in the reply callback.
		assertNull(JsonUtils.ColumnByID_Biz("<html>500</html>"));
		// A null reply, like the HTML one, yields null.
		assertNull(JsonUtils.ColumnByID_Pic(null));
	}

	@Test
	public void chatHistoryAsArrayOrAsStringHoldingOne() {
		String rows = "[{\"username\":\"小明\",\"openid\":\"dd_13800000000\",\"p_content\":\"在吗\","
				+ "\"p_date\":\"2015/10/01 12:00:00\",\"categoryName\":\"0\",\"is_pic\":\"False\",\"head_img\":\"2\"},"
				+ "{\"username\":\"客服\",\"openid\":\"kf\",\"p_content\":\"x.jpg\",\"p_date\":\"2015/10/01 12:01:00\","
				+ "\"categoryName\":\"0\",\"is_pic\":\"True\",\"head_img\":\"\"}]";
		// The second shape wraps the same rows as an escaped JSON string, and both shapes must
		// yield identical rows.
		for (String reply : asList("{\"chatinfo\":" + rows + "}",
				"{\"chatinfo\":" + org.json.JSONObject.quote(rows) + "}")) {
			List<ChatInfo> chat = JsonUtils.GetAllChat(reply);
			assertEquals(2, chat.size());
			ChatInfo c = chat.get(1);
			// The second row keeps is_pic as the string "True" and an empty head_img as "".
			assertEquals(asList("客服", "kf", "x.jpg", "2015/10/01 12:01:00", "0", "True", ""),
					asList(c.username, c.openid, c.p_content, c.p_date, c.categoryName, c.is_pic, c.head_img));
		}
	}

	@Test
	public void repliesAndActivityOptions() {
		Biz_Reply r = JsonUtils.ReplyByID("[{\"name\":\"小红\",\"content\":\"不错\",\"date\":\"2015-10-01\"}]").get(0);
		// The date key fills the datetime field.
		assertEquals(asList("小红", "不错", "2015-10-01"), asList(r.name, r.content, r.datetime));
		ColumnDetail_Activity a = JsonUtils.GetAllActivity("[{\"title\":\"选美食\",\"id\":\"7\",\"avatar\":\"s.jpg\","
				+ "\"bigPic\":\"b.jpg\",\"desc\":\"投一票\",\"num\":\"3\"}]").get(0);
		// bigPic fills big_pic, and num stays the string "3".
		assertEquals(asList("选美食", "7", "s.jpg", "b.jpg", "投一票", "3"),
				asList(a.name, a.id, a.avatar, a.big_pic, a.desc, a.num));
	}
}

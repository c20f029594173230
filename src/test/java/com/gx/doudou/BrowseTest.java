/*
 * Opens the category, column and menu screens with Robolectric and walks their lists, waiting for
 * each server reply before it checks rows, footers and the intents that taps start. open builds a
 * screen through its whole start-up. listed waits until a list has rows. loadMore taps the list's
 * footer. loadMoreFails points the public base URL at a failing path while one load-more request
 * is made, then restores it. Row reading, clicking and intent helpers come from HomeTest and
 * SearchTest, and most lists count a header as row 0, so the first item is at position 1.
 */
package com.gx.doudou;

import static com.gx.doudou.HomeTest.clickRow;
import static com.gx.doudou.HomeTest.next;
import static com.gx.doudou.HomeTest.row;
import static com.gx.doudou.SearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gx.doudou.mainui.FragmentActivity;
import com.gx.doudou.util.URLs;

/** Job 5, browsing: sections, columns and their lists. */
public class BrowseTest extends AppTest {

	/**
	 * setup() runs create, start and resume, so each screen's first load has already begun when
	 * this returns.
	 */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static ListView listed(View root, int rows) throws Exception {
		ListView list = (ListView) root.findViewById(R.id.lv_single_main);
		// getCount includes header and footer views, so for twelve businesses the first page gives
		// 1 + 10 + 1 = 12. A child count above one means rows other than the header have been laid
		// out.
		assertTrue(waitUntil(() -> list.getCount() >= rows && list.getChildCount() > 1));
		return list;
	}

	/** Taps the list's "更多" footer, its last row. */
	static void loadMore(ListView list) {
		// The footer is the adapter's last position; for a footer, getView hands back the footer
		// view itself, which must be a TextView.
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		assertEquals("更多", ((TextView) footer).getText().toString());
		footer.performClick();
	}

	/** Asks for more while the server answers with errors; the loading dialog then closes. */
	static void loadMoreFails(Runnable ask) throws Exception {
		String pub = URLs.BaseURL_Pub;
		// BaseURL_Pub is a static field, so every request built while it points at the down/ path
		// gets an error reply.
		URLs.BaseURL_Pub = URLs.BaseURL + "down/";
		try {
			ask.run();
		} finally {
			// Restored in finally, so later requests, and later tests if ask throws, use the real
			// address again.
			URLs.BaseURL_Pub = pub;
		}
		// The loading dialog must close after a failed request too; otherwise it would stay over
		// the list.
		assertTrue(waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
	}

	/**
	 * The first business section opens two tabbed columns: the first lists twelve businesses ten
	 * at a time and shows popularity, the second lists two and hides it.
	 */
	@Test
	public void businessSectionTabsListAndLoadMore() throws Exception {
		// the home's 商家 button opens the business sections; the first is 餐饮美食 (section 1)
		BizList sections = open(BizList.class, new Intent());
		((ViewGroup) sections.findViewById(R.id.list)).getChildAt(0).performClick();
		Intent intent = next();
		assertEquals("1", intent.getStringExtra("id"));
		CategoryAll tabs = open(CategoryAll.class, intent);
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.pager);
		ViewGroup titles = (ViewGroup) ((ViewGroup) tabs.findViewById(R.id.indicator)).getChildAt(0);
		// The tab strip and the pager fill in only after the column list comes back, so both
		// counts must reach two.
		assertTrue(waitUntil(() -> titles.getChildCount() == 2 && pager.getChildCount() == 2));
		assertEquals("特色小吃", ((TextView) titles.getChildAt(0)).getText().toString());
		// 12 businesses: ten, then the footer brings the last two and goes away
		ListView list = listed(pager.getChildAt(0), 12);
		assertEquals(12, list.getCount());
		// Position 1 is the first business, because the header sits at 0.
		assertEquals("老巡场凉糕", text(row(list, 1), R.id.content));
		// 特色小吃 is a column that shows each business's popularity, 火锅烧烤 one that does not
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.Redu_Value).getVisibility());
		// After the failed request the footer is still there, so the next tap can retry.
		loadMoreFails(() -> loadMore(list));
		loadMore(list);
		// 13 is the header plus all twelve businesses; with the last short page the footer is
		// removed and a toast says everything is shown.
		assertTrue(waitUntil(() -> list.getCount() == 13 && list.getFooterViewsCount() == 0));
		assertEquals("全部显示了，亲", ShadowToast.getTextOfLatestToast());
		clickRow(list, 1);
		Intent biz = next();
		assertEquals(Item_Biz.class.getName(), biz.getComponent().getClassName());
		// Tapping a business opens its detail screen with the business id as the id extra.
		assertEquals("b1", biz.getStringExtra("id"));
		// the second tab
		titles.getChildAt(1).performClick();
		// Tapping the second title moves the pager to that page.
		assertEquals(1, pager.getCurrentItem());
		View hotpot = row(listed(pager.getChildAt(1), 2), 1);
		assertEquals("川南老火锅", text(hotpot, R.id.content));
		assertEquals(View.GONE, hotpot.findViewById(R.id.Redu_Value).getVisibility());
	}

	/**
	 * A news column opened on its own page lists its items and opens them as news; its report
	 * button first asks for a login, and once logged in opens the upload screen.
	 */
	@Test
	public void newsColumnPageNeedsLoginToReport() throws Exception {
		// the home grid's 爆料有奖 opens one news column on its own page
		FragmentActivity page = open(FragmentActivity.class, new Intent()
				.putExtra("id", "57bd11e0-4a10-4762-8b98-4de3a637fa75").putExtra("name", "爆料有奖"));
		// The list sits inside the page's layout, so it is found from the window's decor view.
		ListView list = listed(page.getWindow().getDecorView(), 2);
		assertEquals("爆料：兴隆街路灯坏了三天", text(row(list, 1), R.id.content));
		clickRow(list, 1);
		Intent item = next();
		assertEquals(Item_Pic.class.getName(), item.getComponent().getClassName());
		assertEquals("n8", item.getStringExtra("id"));
		// isNews tells the picture screen that the item is a news post.
		assertTrue(item.getBooleanExtra("isNews", false));
		// reporting while logged out asks to log in first
		View report = page.findViewById(R.id.btnBL);
		report.performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您尚未登录", shadowOf(ask).getTitle().toString());
		// Confirming the dialog opens the login screen with the login extra set to true.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent login = next();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("login", false));
		login();
		report.performClick();
		assertEquals(UploadActivity.class.getName(), next().getComponent().getClassName());
	}

	/**
	 * The first menu cell closes the menu and opens the sections list. Each section's header row
	 * has upload and more buttons. More opens the whole column, whose switch lists a second set of
	 * posts.
	 */
	@Test
	public void menuSectionsWithMoreUploadAndTheColumnSwitch() throws Exception {
		MenuActivity menu = open(MenuActivity.class, new Intent());
		clickRow((AdapterView<?>) menu.findViewById(R.id.gvmenu), 0);
		// The menu finishes itself once a cell is tapped, so it does not stay underneath.
		assertTrue(menu.isFinishing());
		MultiCategory sections = open(MultiCategory.class, next());
		ListView rows = (ListView) sections.findViewById(R.id.ls_main);
		assertTrue(waitUntil(() -> rows.getCount() > 0 && rows.getChildCount() > 0));
		View head = rows.getChildAt(0);
		assertEquals("头条", text(head, R.id.category_title));
		clickRow(rows, 1);
		// Row 1, the first post under the header, opens that post's id.
		assertEquals("n1", next().getStringExtra("id"));
		// uploading to a column needs a login
		head.findViewById(R.id.category_upload).performClick();
		assertEquals("您尚未登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Logged out, the upload button only shows the dialog and starts no screen.
		assertNull(next());
		login();
		head.findViewById(R.id.category_upload).performClick();
		Intent upload = next();
		assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
		// The upload screen gets the column's title as its type.
		assertEquals("头条", upload.getStringExtra("type"));
		// "more" opens the whole column; its 发布/投稿 switch lists editors' posts or readers' ones
		head.findViewById(R.id.category_more).performClick();
		SingleCategory2Activity column = open(SingleCategory2Activity.class, next());
		ListView list = listed(column.getWindow().getDecorView(), 4);
		assertEquals("县城滨河公园下月开放", text(row(list, 2), R.id.content));
		ShopsTest.touchRow(list, 1); // the strip above the posts opens nothing
		assertNull(next());
		ViewGroup sw = (ViewGroup) column.findViewById(R.id.sb_Title);
		assertEquals(View.VISIBLE, sw.getVisibility());
		sw.getChildAt(1).performClick();
		// The second switch button reloads the list, and it must then have three entries, all laid
		// out.
		assertTrue(waitUntil(() -> list.getCount() == 3 && list.getChildCount() == 3));
		clickRow(list, 2);
		Intent item = next();
		assertEquals(Item_Pic.class.getName(), item.getComponent().getClassName());
		assertEquals("n3", item.getStringExtra("id"));
	}

	/**
	 * A grid of a section's columns opens each column with its id and the section's type, and the
	 * first column's twelve items load ten at a time with one failed retry.
	 */
	@Test
	public void columnGridOpensTheColumn() throws Exception {
		MultiCategory2Activity grid = open(MultiCategory2Activity.class,
				new Intent().putExtra("categoryid", "1").putExtra("type", 1));
		AdapterView<?> cells = (AdapterView<?>) grid.findViewById(R.id.main_gridview);
		// The grid fills only after the reply arrives, so both the adapter count and the laid-out
		// cells must reach two.
		assertTrue(waitUntil(() -> cells.getCount() == 2 && cells.getChildCount() == 2));
		assertEquals("火锅烧烤", text(cells.getChildAt(1), R.id.ItemText));
		clickRow(cells, 1);
		Intent column = next();
		assertEquals(SingleCategory2Activity.class.getName(), column.getComponent().getClassName());
		assertEquals("a40149c4-4d14-462b-b5ae-b5de404b7364", column.getStringExtra("id"));
		// The type passed to the grid (1) goes on to the column.
		assertEquals(1, column.getIntExtra("type", -1));
		ListView list = listed(open(SingleCategory2Activity.class, column).getWindow().getDecorView(), 4);
		assertEquals("夜宵烧烤城", text(row(list, 3), R.id.content));
		// 特色小吃's 12: ten, a load-more that fails, then the last two
		clickRow(cells, 0);
		ListView food = listed(open(SingleCategory2Activity.class, next()).getWindow().getDecorView(), 12);
		loadMoreFails(() -> loadMore(food));
		loadMore(food);
		assertTrue(waitUntil(() -> food.getFooterViewsCount() == 0));
		// After the last page the footer is gone, and all twelve items are listed below the
		// header.
		assertEquals(12, food.getCount() - food.getHeaderViewsCount());
	}
}

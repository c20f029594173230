package com.gx.doudou;

import static com.gx.doudou.HomeTest.clickRow;
import static com.gx.doudou.HomeTest.VOLUME;
import static com.gx.doudou.HomeTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gx.doudou.mainui.FragmentActivity;

/** Job 4, search from the title bar's box, and the title bar rules of the base screens. */
public class SearchTest extends AppTest {

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The results screen the search box started, once its first page is listed. */
	static ListView results(Intent search) throws Exception {
		assertEquals(SingleCategory.class.getName(), search.getComponent().getClassName());
		SingleCategory screen = Robolectric.buildActivity(SingleCategory.class, search).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_single_main);
		assertTrue(waitUntil(() -> list.getCount() > 0 && list.getChildCount() > 0));
		return list;
	}

	@Test
	public void titleBarSearchListsMatchesThatOpenTheBusiness() throws Exception {
		// a browse screen as the menu opens it (sections of 餐饮美食) carries the search box
		Activity browse = Robolectric.buildActivity(MultiCategory.class,
				new Intent().putExtra("id", 2).putExtra("type", 1)).setup().get();
		EditText box = (EditText) browse.findViewById(R.id.main_top_search_et);
		box.setText("凉糕");
		browse.findViewById(R.id.main_top_search_btn).performClick();
		assertEquals("", box.getText().toString());
		ListView list = results(next());
		Activity screen = (Activity) list.getContext();
		assertEquals("搜索：凉糕", text(screen.getWindow().getDecorView(), R.id.tv_title_single));
		assertEquals(1, list.getCount());
		assertEquals("老巡场凉糕", text(list.getChildAt(0), R.id.content));
		clickRow(list, 0);
		Intent biz = next();
		assertEquals(Item_Biz.class.getName(), biz.getComponent().getClassName());
		assertEquals("b1", biz.getStringExtra("id"));
		assertTrue(biz.getBooleanExtra("showcoin", false));
	}

	@Test
	public void keyboardSearchPagesInTensAndBlankSearchIsRefused() throws Exception {
		Activity column = Robolectric.buildActivity(SingleCategory2Activity.class, new Intent()
				.putExtra("id", "food1").putExtra("name", "特色小吃").putExtra("type", 1)).setup().get();
		EditText box = (EditText) column.findViewById(R.id.main_top_search_et);
		// blank text: a hint instead of a search
		box.setText("   ");
		column.findViewById(R.id.main_top_search_btn).performClick();
		assertNull(next());
		assertEquals("请输入您要搜索的文字\n\n注意：不能搜索空文字", text(ShadowToast.getLatestToast().getView(), R.id.toast_text));
		// the keyboard's search key; an address word matches all 19 businesses, listed ten a page
		box.setText("巡场镇");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = results(next());
		assertEquals(10, list.getCount());
		ViewGroup pull = (ViewGroup) list.getParent();
		BrowseTest.loadMoreFails(() -> pull.getChildAt(pull.getChildCount() - 1).performClick());
		pull.getChildAt(pull.getChildCount() - 1).performClick();
		assertTrue(waitUntil(() -> list.getCount() == 19));
		pull.getChildAt(pull.getChildCount() - 1).performClick();
		assertTrue(waitUntil(() -> "全部显示了，亲".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(19, list.getCount());
	}

	@Test
	public void columnSwitchListsTheOtherSideFromItsFirstPage() throws Exception {
		// the results screen opened on 头条: the editors' two posts, one page
		SingleCategory column = Robolectric.buildActivity(SingleCategory.class, new Intent()
				.putExtra("id", "bcf17a3d-eff5-4b40-8ee3-fb3b01a313f6").putExtra("name", "头条").putExtra("type", 0)).setup().get();
		ListView list = (ListView) column.findViewById(R.id.lv_single_main);
		assertTrue(waitUntil(() -> list.getCount() == 2));
		ViewGroup pull = (ViewGroup) list.getParent();
		pull.getChildAt(pull.getChildCount() - 1).performClick();
		assertTrue(waitUntil(() -> "全部显示了，亲".equals(ShadowToast.getTextOfLatestToast())));
		// 投稿: the readers' one
		((ViewGroup) column.findViewById(R.id.sb_Title)).getChildAt(1).performClick();
		assertTrue(waitUntil(() -> list.getCount() == 1));
		assertEquals("巡场镇的早市", text(list.getAdapter().getView(0, null, list), R.id.content));
	}

	@Test
	public void titleBarButtonsOfTheBaseScreens() throws Exception {
		// a plain screen: Back button closes it, the menu button and the menu key open the top menu
		Activity column = Robolectric.buildActivity(SingleCategory2Activity.class, new Intent()
				.putExtra("id", "a40149c4-4d14-462b-b5ae-b5de404b7364").putExtra("name", "火锅烧烤").putExtra("type", 1)).setup().get();
		column.findViewById(R.id.ivTitleBtnRight).performClick();
		assertEquals(MainTopRightMenu.class.getName(), next().getComponent().getClassName());
		column.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(MainTopRightMenu.class.getName(), next().getComponent().getClassName());
		// keys the screen leaves, like volume, go on to the window
		assertFalse(column.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, VOLUME));
		assertEquals(View.VISIBLE, column.findViewById(R.id.ivTitleBtnLeft).getVisibility());
		column.findViewById(R.id.linearTitleLeft).performClick();
		assertTrue(column.isFinishing());
		// a fragment screen: its title is the name it was opened with, and the same buttons work
		Activity page = Robolectric.buildActivity(FragmentActivity.class, new Intent()
				.putExtra("id", "d60ac13f-7065-4333-8269-8279c5b43ca1").putExtra("name", "便民信息")).setup().get();
		assertEquals("便民信息", text(page.getWindow().getDecorView(), R.id.ivTitleName));
		page.findViewById(R.id.ivTitleBtnRight).performClick();
		assertEquals(MainTopRightMenu.class.getName(), next().getComponent().getClassName());
		assertFalse(page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, VOLUME));
		page.findViewById(R.id.linearTitleLeft).performClick();
		assertTrue(page.isFinishing());
	}
}

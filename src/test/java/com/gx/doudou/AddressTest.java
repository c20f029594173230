/*
 * Drives the delivery address list and its edit screen under Robolectric for the phone user
 * dd_13800000000, and checks each change against the server's address list. The list is searched
 * by address text through the adapter. Ticks and long-click menus are driven directly, and reloads
 * after a save or a delete are awaited before any assertion.
 */
package com.gx.doudou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.gx.doudou.entity.MyAddress;
import com.gx.doudou.util.URLs;

/** Job 18, addresses: my delivery addresses listed, ticked, deleted, added and edited. */
public class AddressTest extends AppTest {

	static int rowOf(ListView list, String address) {
		// Walks the adapter rather than the visible rows, so an address is found even if its row
		// has no view yet; -1 means absent.
		for (int i = 0; i < list.getCount(); i++)
			if (((MyAddress) list.getItemAtPosition(i)).address.equals(address))
				return i;
		return -1;
	}

	static String myAddresses() throws Exception {
		// The raw server reply as text; callers only test whether it contains an address.
		return Steps.pub(URLs.MyAddress + "?id=dd_13800000000");
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void listTicksOneAddressAndDeletes() throws Exception {
		login();
		ActivityController<MyMoreInfoAddressActivity> c = Robolectric.buildActivity(MyMoreInfoAddressActivity.class).setup();
		MyMoreInfoAddressActivity screen = c.get();
		ListView list = screen.findViewById(R.id.lv_address);
		// The row must have a view as well as an adapter entry, since tapRow taps the child view
		// at that position.
		assertTrue(waitUntil(() -> rowOf(list, "珙县巡场镇河街15号") >= 0 && list.getChildCount() > rowOf(list, "珙县巡场镇河街15号")));
		int row = rowOf(list, "珙县巡场镇河街15号");
		ShopsTest.tapRow(list, row);
		assertTrue(((CheckBox) list.getChildAt(row).findViewById(R.id.chk_address)).isChecked());
		assertEquals("确定选择", text(screen, R.id.btnAdd));
		// The button label follows the tick, so unticking switches it back to adding.
		ShopsTest.tapRow(list, row); // untick: the button adds again
		assertEquals("新增送货地址", text(screen, R.id.btnAdd));

		ShopsTest.tapRow(list, row); // ticked again, then deleted
		// The menu is opened by calling the listener directly, with no view and the position used
		// as the id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 删除
		Steps.press(AlertDialog.BUTTON_POSITIVE); // 删除吧
		// Waiting for a non-empty list as well as the address's absence makes sure the reload has
		// finished, not just that the list was cleared.
		assertTrue(waitUntil(() -> rowOf(list, "珙县巡场镇河街15号") < 0 && list.getCount() > 0));
		assertFalse(myAddresses().contains("珙县巡场镇河街15号"));
		// the reloaded list has no tick: the button adds an address
		assertEquals("新增送货地址", text(screen, R.id.btnAdd));
		screen.findViewById(R.id.btnAdd).performClick();
		// With nothing ticked, the button opens the add screen instead of confirming, so the list
		// stays open.
		assertFalse(screen.isFinishing());
		c.pause().stop().destroy(); // a closed list no longer hears of saves
		// After destroy, no listener registered by the list may remain.
		assertEquals(0, ShopsTest.listeners(MyMoreInfoAddressActivity.class));
	}

	@Test
	public void addWithCheckedPhoneThenEdit() throws Exception {
		login();
		MyMoreInfoAddressActivity screen = Robolectric.buildActivity(MyMoreInfoAddressActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.lv_address);
		assertTrue(waitUntil(() -> list.getCount() > 0));
		screen.findViewById(R.id.btnAdd).performClick();
		MyMoreInfoAddressEditActivity add = Robolectric.buildActivity(MyMoreInfoAddressEditActivity.class,
				shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("新增送货地址", text(add, R.id.tv_title));
		assertEquals("兜兜", text(add, R.id.tv_name)); // filled from the login
		((TextView) add.findViewById(R.id.tv_address)).setText("珙县巡场镇滨河路18号");
		((TextView) add.findViewById(R.id.tv_cell)).setText("1380000000");
		add.findViewById(R.id.btnAddress_Save).performClick();
		// A ten-digit number is refused on the spot, so nothing reaches the server.
		assertEquals("手机号 必须为中国大陆的手机号", Steps.toast());
		assertFalse(myAddresses().contains("滨河路18号"));
		((TextView) add.findViewById(R.id.tv_cell)).setText("13800001518");
		add.findViewById(R.id.btnAddress_Save).performClick();
		assertTrue(waitUntil(add::isFinishing));
		// the list hears of the save and reloads
		assertTrue(waitUntil(() -> rowOf(list, "珙县巡场镇滨河路18号") >= 0));

		int row = rowOf(list, "珙县巡场镇滨河路18号");
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 编辑
		Intent editIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The edit screen is given the id of the row that was long-pressed.
		assertEquals(((MyAddress) list.getItemAtPosition(row)).id, editIntent.getStringExtra("addressid"));
		MyMoreInfoAddressEditActivity edit = Robolectric.buildActivity(MyMoreInfoAddressEditActivity.class, editIntent).setup().get();
		// The edit screen loads the address from the server, so its fields are awaited before they
		// are changed.
		assertTrue(waitUntil(() -> text(edit, R.id.tv_cell).equals("13800001518")));
		assertEquals("编辑送货地址", text(edit, R.id.tv_title));
		((TextView) edit.findViewById(R.id.tv_address)).setText("珙县巡场镇滨河路28号");
		((Button) edit.findViewById(R.id.btnAddress_Save)).performClick();
		assertTrue(waitUntil(() -> rowOf(list, "珙县巡场镇滨河路28号") >= 0));
		assertTrue(myAddresses().contains("滨河路28号"));
		// The old text is gone, so the edit replaced the address rather than adding a new one.
		assertFalse(myAddresses().contains("滨河路18号"));
	}
}

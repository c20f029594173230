/*
 * Drives the contribution form through Robolectric. It covers a cover picked from the album and
 * cropped, content pictures from the album, and a submit counted on the server. It also covers the
 * draft kept on back, the hand-over to the trade form, and the checks that stop a send. The static
 * helpers photo, pickInAlbum, cropInto and type are shared with TradeTest's posting form. A photo
 * is written into the mounted card's pictures folder so the album lists it. The album's and the
 * crop screen's results are then handed to the form with receiveResult, as the system would.
 */
package com.gx.doudou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.gx.doudou.base.common;

/** Job 13, contribute: type, text, a cropped cover, content pictures, the draft, the submit. */
public class UploadTest extends AppTest {

	/** A photo in the device's pictures folder, where the album finds it. */
	static String photo(String name) throws Exception {
		Steps.sdCard();
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File f = new File(dir, name);
		// A blank 120×90 JPEG is enough; its path is what pickInAlbum compares against the album's
		// items.
		ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f.getPath();
	}

	/** Picks the photo in the album the screen opened and returns the album's answer. */
	static Intent pickInAlbum(IntentForResult album, String path) {
		// Fails early if the form opened any screen other than the album.
		assertEquals(AlbumnActivity.class.getName(), album.intent.getComponent().getClassName());
		AlbumnActivity a = Robolectric.buildActivity(AlbumnActivity.class, album.intent).setup().get();
		GridView grid = a.findViewById(R.id.gv_albumn);
		// Clicks every item equal to the path, so if the photo is not among the adapter's items,
		// nothing is chosen.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (path.equals(grid.getAdapter().getItem(i)))
				grid.performItemClick(null, i, i);
		a.findViewById(R.id.btn_albumn_ok).performClick();
		// The album ends with RESULT_OK, and its result intent is what the form then receives.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		return shadowOf(a).getResultIntent();
	}

	/** Crops the picture in the crop screen the form opened and hands the result back. */
	static void cropInto(Activity form) {
		IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
		// Request code 202 marks the crop, distinct from the camera's 1.
		assertEquals(202, crop.requestCode);
		ImageFactoryActivity f = Robolectric.buildActivity(ImageFactoryActivity.class, crop.intent).setup().get();
		f.findViewById(R.id.imagefactory_btn_right).performClick();
		// The crop screen's own result code and intent are relayed unchanged, after which the
		// form's cover area rl_img shows.
		shadowOf(form).receiveResult(crop.intent, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		assertEquals(View.VISIBLE, form.findViewById(R.id.rl_img).getVisibility());
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * The user's contribution count on the server; tests compare it before and after to show that
	 * one send, or none, took place.
	 */
	private static int submitted() throws Exception {
		return new JSONObject(Steps.pub("upload_result.ashx?id=dd_13800000000")).getInt("total");
	}

	@Test
	public void contributionWithCoverAndPicturesIsSubmitted() throws Exception {
		login();
		int before = submitted();
		// The same photo serves as the cover and as the single content picture.
		String photo = photo("street.jpg");
		// a column's upload button names its type (MultiCategory:134)
		UploadActivity u = Robolectric.buildActivity(UploadActivity.class, new Intent().putExtra("type", "僰人一笑")).setup().get();
		type(u, R.id.et_title, "街头趣事" + System.currentTimeMillis());
		type(u, R.id.et_content, "菜市场门口的大黄狗会算数");
		type(u, R.id.et_phone, "13800000000");

		u.findViewById(R.id.btn_upload_picture_title).performClick();
		Steps.sheetRow(0);
		IntentForResult album = shadowOf(u).getNextStartedActivityForResult();
		// The cover album allows one picture, while the content album below allows eight.
		assertEquals(1, album.intent.getIntExtra("max", 0));
		shadowOf(u).receiveResult(album.intent, Activity.RESULT_OK, pickInAlbum(album, photo));
		cropInto(u);
		// a cover shot that is cancelled keeps the chosen cover to send
		File cover = u.imgFile;
		u.findViewById(R.id.btn_upload_picture_title).performClick();
		Steps.sheetRow(1);
		shadowOf(u).receiveResult(shadowOf(u).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(cover, u.imgFile);

		u.findViewById(R.id.btn_upload_picture).performClick();
		Steps.sheetRow(0);
		album = shadowOf(u).getNextStartedActivityForResult();
		assertEquals(8, album.intent.getIntExtra("max", 0));
		shadowOf(u).receiveResult(album.intent, Activity.RESULT_OK, pickInAlbum(album, photo));
		// The one picked photo becomes the single entry in the content grid.
		assertEquals(1, ((GridView) u.findViewById(R.id.imgGrid)).getAdapter().getCount());

		u.findViewById(R.id.btn_upload_ok).performClick();
		assertTrue(waitUntil(u::isFinishing));
		assertTrue(Steps.toast().startsWith("投稿成功"));
		// Exactly one more contribution reached the server.
		assertEquals(before + 1, submitted());
		assertFalse(common.isLoadUpload(u));
	}

	@Test
	public void draftIsKeptAndTheTradeTypeHandsOver() throws Exception {
		// the user centre opens the form with no extras
		UploadActivity u = Robolectric.buildActivity(UploadActivity.class).setup().get();
		String title = "没写完的稿子" + System.currentTimeMillis();
		type(u, R.id.et_title, title);
		type(u, R.id.et_place, "巡场镇");
		u.findViewById(R.id.btn_upload_back).performClick();
		// Back asks about the draft; the positive button closes the form, and the reopened form
		// below shows that the draft was kept.
		Steps.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(u.isFinishing());

		UploadActivity again = Robolectric.buildActivity(UploadActivity.class).setup().get();
		// A fresh form restores the title and place from the draft.
		assertEquals(title, ((EditText) again.findViewById(R.id.et_title)).getText().toString());
		assertEquals("巡场镇", ((EditText) again.findViewById(R.id.et_place)).getText().toString());

		again.findViewById(R.id.btn_upload_type).performClick();
		// Type item 3 hands over to the trade posting form and closes this one.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		Steps.next(again, UploadActivity_Jiaoyi.class);
		assertTrue(again.isFinishing());
	}

	@Test
	public void aContributionWithoutTitleOrCoverIsNotSent() throws Exception {
		login();
		// Counted first, so that the end can show nothing was sent.
		int before = submitted();
		UploadActivity u = Robolectric.buildActivity(UploadActivity.class).setup().get();
		type(u, R.id.et_content, "没有标题");
		u.findViewById(R.id.btn_upload_ok).performClick();
		// A missing title is refused first, before any cover check.
		assertEquals("请输入投稿的标题", Steps.toast());
		type(u, R.id.et_title, "有标题了");
		type(u, R.id.et_phone, "13800000000");
		u.findViewById(R.id.btn_upload_ok).performClick();
		// Once there is a title, a missing cover is refused.
		assertEquals("请选择一张封面图片上传", Steps.toast());
		// Gives any send that had started time to act before the checks that the form stayed open
		// and the count is unchanged.
		idleFor(300);
		assertFalse(u.isFinishing());
		assertEquals(before, submitted());
	}
}

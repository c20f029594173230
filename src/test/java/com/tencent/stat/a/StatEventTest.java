package com.tencent.stat.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.gx.doudou.AppTest;
import com.tencent.stat.StatConfig;
import com.tencent.stat.common.m_2;
import com.tencent.stat.l;

/** Job 28: a stat event encodes the common fields, from the analytics settings and device user. */
public class StatEventTest extends AppTest {

	final Context app = RuntimeEnvironment.getApplication();

	/** An event of the given type, in session 7, whose own field is "kv", or whose encoding fails. */
	static StatEvent event(final f type, final boolean encodes) {
		return new StatEvent(RuntimeEnvironment.getApplication(), 7) {
			@Override
			public boolean encode(JSONObject json) throws JSONException {
				if (!encodes)
					throw new JSONException("no value");
				json.put("kv", "click");
				return true;
			}

			@Override
			public f getEventType() {
				return type;
			}
		};
	}

	@Before
	public void settings() {
		StatConfig.setAppKey("A1B2C3");
		StatConfig.setInstallChannel("store");
		StatConfig.setCustomUserId(app, "dd_13800000000");
	}

	@Test
	public void eventCarriesTheCommonFields() throws Exception {
		m_2 user = l.a(app).b(app);
		StatEvent e = event(f.CUSTOM, true);
		JSONObject json = new JSONObject(e.toJsonString());
		assertEquals("A1B2C3", json.getString("ky"));
		assertEquals(1000, json.getInt("et"));
		assertEquals(user.a(), json.getString("ui"));
		assertEquals(user.b() == null ? "" : user.b(), json.optString("mc"));
		assertEquals(user.c(), json.getInt("ut"));
		assertEquals("dd_13800000000", json.getString("cui"));
		assertEquals("1.0", json.getString("av"));
		assertEquals("store", json.getString("ch"));
		assertEquals(7, json.getInt("si"));
		assertEquals(e.getTimestamp(), json.getLong("ts"));
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - e.getTimestamp()) < 60);
		assertEquals("click", json.getString("kv"));
		// the next event takes the next index
		assertEquals(json.getInt("idx") + 1, new JSONObject(event(f.CUSTOM, true).toJsonString()).getInt("idx"));
	}

	@Test
	public void sessionEventsEmptyValuesLaterSettingsAndFailedEncoding() throws Exception {
		// a session event carries no version or channel
		JSONObject session = new JSONObject(event(f.SESSION_ENV, true).toJsonString());
		assertEquals(1, session.getInt("et"));
		assertFalse(session.has("av") || session.has("ch"));

		// an unset user id is left out; settings changed after an event was made don't reach it
		StatConfig.setCustomUserId(app, null);
		StatEvent e = event(f.CUSTOM, true);
		StatConfig.setAppKey("OTHER");
		JSONObject json = new JSONObject(e.toJsonString());
		assertFalse(json.has("cui"));
		assertEquals("A1B2C3", json.getString("ky"));

		// an event that fails to encode its own fields still yields the common ones
		StatEvent bad = event(f.CUSTOM, false);
		JSONObject partial = new JSONObject();
		assertFalse(bad.putCommonFields(partial));
		assertTrue(partial.has("ts") && !partial.has("kv"));
		assertEquals(partial.toString(), bad.toJsonString());
	}
}

package com.gx.doudou;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.gx.doudou.util.TimeUtil;

/** The send time shown on a chat message, from the server's "yyyy/MM/dd HH:mm:ss". */
@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

	@Test
	public void chatDatesCompareTheWholeDate() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Calendar now = Calendar.getInstance();
		// The same day of the month, one or more months back (as far as that day exists).
		Calendar earlier;
		int months = 0;
		do {
			earlier = (Calendar) now.clone();
			earlier.add(Calendar.MONTH, -++months);
		} while (earlier.get(Calendar.DAY_OF_MONTH) != now.get(Calendar.DAY_OF_MONTH));
		String old = format.format(earlier.getTime());
		assertEquals(old, TimeUtil.getChatTime(old));

		Calendar yesterday = (Calendar) now.clone();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		yesterday.set(Calendar.HOUR_OF_DAY, 12);
		yesterday.set(Calendar.MINUTE, 0);
		yesterday.set(Calendar.SECOND, 0);
		assertEquals("昨天 12:00:00", TimeUtil.getChatTime(format.format(yesterday.getTime())));
	}
}

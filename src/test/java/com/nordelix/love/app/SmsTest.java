/*
 * Runs the app's SMS code against SmsProvider and ContactsProvider installed into the Robolectric
 * resolver. setUp builds MainActivity with userStatus 3. send() inserts an outbox message (type 4)
 * and then marks it sent (type 2), idling the looper after each change so observers see both
 * states. The tests check the monthly sent count in default shared preferences, the grouping of
 * conversations by SmsServer and SmsContent, and PinyinComparator ordering.
 */
package com.nordelix.love.app;

import static com.nordelix.love.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.nordelix.love.bean.ContactsInfo;
import com.nordelix.love.bean.SmsInfo;
import com.nordelix.love.device.ContactsProvider;
import com.nordelix.love.device.SmsProvider;
import com.nordelix.love.service.ContactService;
import com.nordelix.love.service.SmsServer;
import com.nordelix.love.ui.MainActivity;
import com.nordelix.love.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/** Counting sent SMS per month, grouping messages by number, and the pinyin order of names. */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {
	private SmsProvider sms;
	private Activity home;

	@Before
	public void setUp() {
		// Both providers are installed first, so they already answer when the activity is set up.
		sms = SmsProvider.install();
		ContactsProvider.install().add("老伴", "13711112222");
		Utils.userStatus = 3;
		home = Robolectric.buildActivity(MainActivity.class).setup().get(); // registers SMSObserver
	}

	private void send(long date) {
		// Thread 9 and read 1 are fixed, and type 4 places the message in the outbox.
		long id = sms.add(9, "13800000000", "hi", date, 4, 1);
		shadowOf(Looper.getMainLooper()).idle(); // in the outbox while it is sent
		sms.sent(id);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachSentMessageCountsOnceInItsMonth() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(home);
		String month = new SimpleDateFormat("yyyy-MM").format(new Date());
		// The counter starts at 5 for the current month, so two single sends should leave 7 and
		// the two queued ones 9.
		sp.edit().putString("SMS_Month", month).putInt("SMS_Number", 5).commit();
		send(System.currentTimeMillis());
		send(System.currentTimeMillis());
		assertEquals(7, sp.getInt("SMS_Number", 0));
		long first = sms.add(9, "13800000000", "a", System.currentTimeMillis(), 4, 1);
		long second = sms.add(9, "13800000000", "b", System.currentTimeMillis(), 4, 1);
		shadowOf(Looper.getMainLooper()).idle(); // two queued in the outbox
		sms.sent(first);
		// Both messages are marked sent before the looper runs, so the observer handles the two
		// changes together, and each must still add exactly one.
		sms.sent(second);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(9, sp.getInt("SMS_Number", 0));

		// A stale month makes the next send reset the count and record the current month, which
		// leaves 1 rather than 10.
		sp.edit().putString("SMS_Month", "2000-01").commit();
		send(System.currentTimeMillis());
		assertEquals(month, sp.getString("SMS_Month", ""));
		assertEquals(1, sp.getInt("SMS_Number", 0));
	}

	private void addConversations() {
		// The 137 number has a sent message and a received unread one, and the 139 number has a
		// received read message and a sent one flagged read 0. Dates 1000 to 4000 fix their order.
		sms.add(1, "13711112222", "早", 1000, 2, 1);
		sms.add(2, "13900000000", "在吗", 2000, 1, 1);
		sms.add(1, "13711112222", "回电", 3000, 1, 0); // received, unread
		sms.add(2, "13900000000", "在", 4000, 2, 0); // sent: never unread
	}

	/**
	 * The newest conversation comes first: 139, whose last message is at 4000. read is 0 for 139
	 * because its only read-0 message was sent, and 1 for 137 because its 回电 was received unread.
	 * The name comes from ContactsProvider, and messages within a group are newest first.
	 */
	private static void assertGrouped(List<SmsInfo> infos) {
		assertEquals(2, infos.size());
		assertEquals("13900000000", infos.get(0).getPhoneNumber());
		assertEquals(0, infos.get(0).getRead());
		assertEquals("13711112222", infos.get(1).getPhoneNumber());
		assertEquals("老伴", infos.get(1).getName());
		assertEquals(1, infos.get(1).getRead());
		assertEquals("回电", infos.get(1).getSmsList().get(0).getText());
		assertEquals("早", infos.get(1).getSmsList().get(1).getText());
	}

	@Test
	public void smsServerAndSmsContentGroupByNumberNewestFirst() throws Exception {
		addConversations();
		// The second argument to startCommand is the start id.
		Robolectric.buildService(SmsServer.class).create().startCommand(0, 1);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SmsServer.loadOK;
			}
		});
		assertGrouped(SmsServer.infos);

		assertGrouped(new SmsContent(home, Uri.parse("content://sms/")).getSmsInfo());
		final List<Integer> progress = new ArrayList<Integer>();
		new SmsContent(home, Uri.parse("content://sms/")).getSmsInfo(new SmsContent.OnGet1Sms() {
			@Override
			public void onGet(List<SmsInfo> infos) {
				progress.add(infos.size());
			}

			@Override
			public void onFinish(List<SmsInfo> infos) {
				assertGrouped(infos);
				progress.add(-1);
			}
		});
		// onGet fires once per message read, with the groups so far. The first message gives one
		// group, the second adds the other number, and the last two join existing groups; onFinish
		// then adds -1.
		assertEquals(Arrays.asList(1, 2, 2, 2, -1), progress);

		ShadowContentResolver.registerProviderInternal("sms", null); // no SMS provider answers
		// With no provider answering, a new service start must still set loadOK and leave an empty
		// list.
		Robolectric.buildService(SmsServer.class).create().startCommand(0, 2);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SmsServer.loadOK;
			}
		});
		assertEquals(0, SmsServer.infos.size());
	}

	@Test
	public void pinyinComparatorOrdersChineseNamesByPinyin() {
		List<ContactsInfo> list = new ArrayList<ContactsInfo>();
		// Zoe, not Chinese, must sort last. The Chinese names follow the pinyin of their first
		// characters: chen, li, liu, wang, zhang.
		for (String name : new String[] { "张三", "Zoe", "李四", "王五", "刘一", "陈六" }) {
			list.add(new ContactsInfo("", name, "", "", 1));
		}
		Collections.sort(list, new ContactService.PinyinComparator());
		List<String> names = new ArrayList<String>();
		for (ContactsInfo c : list) {
			names.add(c.getName());
		}
		assertEquals(Arrays.asList("陈六", "李四", "刘一", "王五", "张三", "Zoe"), names);
	}
}

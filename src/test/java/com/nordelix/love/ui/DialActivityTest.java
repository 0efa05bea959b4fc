/*
 * Drives the dial screen of a logged-in account: the keypad and display, the checks a call must
 * pass, and each way of placing a call. AppConfig.HOW_TO_CALL, a static field, picks the route.
 * Left as is, a call posts a request to the Backend and keeps the calling popup open. NORMAL_CALL
 * starts WindowService and dials a prefixed number. POICOM_CALL starts WindowCallService, dials
 * AppConfig.CALL_SERVER_NUM, and sends the callee as DTMF once the server line rings. The separate
 * normal-call button dials the typed number itself. Results come from the Backend's callRequests,
 * the call record database, started intents and toasts.
 */
package com.nordelix.love.ui;

import static com.nordelix.love.TestSupport.IMSI;
import static com.nordelix.love.TestSupport.waitForStart;
import static com.nordelix.love.TestSupport.waitForToast;
import static com.nordelix.love.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordelix.love.R;
import com.nordelix.love.TestSupport;
import com.nordelix.love.bean.RecordInfo;
import com.nordelix.love.config.AppConfig;
import com.nordelix.love.service.WindowCallService;
import com.nordelix.love.service.WindowService;
import com.nordelix.love.util.PreferenceUtil;
import com.nordelix.love.util.StringUtil;
import com.nordelix.love.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class DialActivityTest {
	private static final String MOBILE = "13900000010";
	private static final String CALLEE = "13512345678";
	private Backend backend;
	private Backend.Account account;
	private DialActivity activity;
	private TextView display;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
		account = TestSupport.logIn(backend, MOBILE, LocalDate.now().plusDays(100).toString());
		activity = Robolectric.buildActivity(DialActivity.class).setup().get();
		display = (TextView) activity.findViewById(R.id.dial_display);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Sets the display directly instead of typing, then presses the main call button.
	 */
	private void call(String number) {
		display.setText(number);
		activity.findViewById(R.id.dial_call).performClick();
	}

	private PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void keypadTypesUpToTwentyAndDeletes() {
		// item_1, item_11 and grid positions 9 and 11 each append one character, giving "10*#" in
		// click order.
		activity.findViewById(R.id.dial_item_1).performClick();
		activity.findViewById(R.id.dial_item_11).performClick();
		GridView grid = (GridView) activity.findViewById(R.id.dial_number);
		grid.performItemClick(null, 9, 9);
		grid.performItemClick(null, 11, 11);
		assertEquals("10*#", display.getText().toString());
		View delete = activity.findViewById(R.id.dial_delete);
		delete.performClick();
		assertEquals("10*", display.getText().toString());
		// Thirty presses leave twenty characters: the display stops growing at 20.
		for (int i = 0; i != 30; i++) {
			activity.findViewById(R.id.dial_item_9).performClick();
		}
		assertEquals(20, display.getText().length());
		// A long press clears the whole display and hides the delete button.
		delete.performLongClick();
		assertEquals("", display.getText().toString());
		assertEquals(View.INVISIBLE, delete.getVisibility());
	}

	@Test
	public void callChecksComeInOrder() throws Exception {
		// With status 0, the call button logs in again; the poll waits for LoginThread to set
		// status 3.
		Utils.userStatus = 0;
		call(CALLEE);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Utils.userStatus == 3; // LoginThread logged in again
			}
		});

		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// A subscriber id other than the registered IMSI is refused; the IMSI is restored so the
		// later checks get past this one.
		shadowOf(tm).setSubscriberId("460000000000555");
		call(CALLEE);
		waitForToast("当前卡未注册!");
		shadowOf(tm).setSubscriberId(IMSI);

		// An end date of yesterday counts as expired.
		PreferenceUtil.setEndDate(activity, LocalDate.now().minusDays(1).toString());
		call(CALLEE);
		waitForToast("用户已过期，请续费!");

		// An end date two days ahead passes with a warning toast naming 3 days, and the empty
		// number is then refused.
		PreferenceUtil.setEndDate(activity, LocalDate.now().plusDays(2).toString());
		call("");
		waitForToast("用户使用期限还剩3天，请续费!");
		waitForToast("请输入要拔打的号码");
		// None of the refused calls writes a record or reaches the Backend.
		assertTrue(Utils.dbHelper.getRecord().isEmpty());
		assertTrue(backend.callRequests.isEmpty());
	}

	@Test
	public void networkCallGoesThroughTheCallServer() throws Exception {
		call(CALLEE);
		// The popup shows at once, before the request has arrived.
		assertTrue(popup().isShowing());
		TestSupport.waitForCallRequest(backend);
		assertEquals(MOBILE + "," + CALLEE, backend.callRequests.get(0));
		ArrayList<RecordInfo> records = Utils.dbHelper.getRecord();
		assertEquals(CALLEE, records.get(0).getPhone());
		// Type 0 is the record type this route writes.
		assertEquals(0, records.get(0).getType());
		// The pause and the idle let the reply's handling reach the main thread before the popup
		// is checked.
		Thread.sleep(300);
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(popup().isShowing()); // success keeps the calling popup open
		assertTrue(Utils.isCalling);

		// Each failure below closes the popup with its own toast: a stopped account, an end date
		// past in the Backend, and a Backend that cannot be reached.
		backend.review(account.cid, "stop", "");
		call(CALLEE);
		waitForToast("该用户已经禁用");
		assertFalse(popup().isShowing());

		account.stopped = false;
		account.enddate = LocalDate.now().minusDays(1).toString();
		call(CALLEE);
		waitForToast("呼叫失败");
		assertFalse(popup().isShowing());

		// With the Backend stopped, the request fails as a network error and isCalling is cleared.
		backend.stop();
		call(CALLEE);
		waitForToast("网络错误");
		assertFalse(Utils.isCalling);
	}

	@Test
	public void normalCallShowsTheOverlayAndCalls() throws Exception {
		// HOW_TO_CALL is static, so this route stays chosen until it is set again.
		AppConfig.HOW_TO_CALL = AppConfig.NORMAL_CALL;
		call(CALLEE);
		waitForStart(activity);
		// Started services come out in order: first the store command with the number, then the
		// show command.
		Intent show = shadowOf(activity).getNextStartedService();
		assertEquals(WindowService.class.getName(), show.getComponent().getClassName());
		assertEquals("1", show.getStringExtra("doWhat"));
		assertEquals(CALLEE, show.getStringExtra("phoneNum"));
		assertEquals("2", shadowOf(activity).getNextStartedService().getStringExtra("doWhat"));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		// The dialed number is a fixed prefix, a comma, the callee and a trailing # that the URI
		// string shows as %23.
		assertEquals("tel:558880," + CALLEE + "%23", dial.getDataString());
	}

	@Test
	public void poicomCallGoesToTheCallServerNumber() throws Exception {
		AppConfig.HOW_TO_CALL = AppConfig.POICOM_CALL;
		call(CALLEE);
		waitForStart(activity);
		assertEquals(WindowCallService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:" + AppConfig.CALL_SERVER_NUM, dial.getDataString());
		// showOnPopStr holds the callee for WindowCallService to display.
		assertEquals(CALLEE, Utils.showOnPopStr);
		assertEquals(CALLEE, Utils.dbHelper.getRecord().get(0).getPhone());

		// Started services are only recorded, not run, so the overlay is built here by hand.
		WindowCallService overlay = Robolectric.buildService(WindowCallService.class).create().get();
		overlay.onStart(null, 1); // as OverlayTest: startForeground(0, null) fails only in the shadow
		assertTrue(overlay.isAdded);
		activity.sendBroadcast(new Intent(AppConfig.POICOM_ALERTING)); // the call server's line rings
		shadowOf(activity.getMainLooper()).idle();
		Intent dtmf = null;
		// Keeps the last POICOM_DTMF broadcast; if none was sent, dtmf stays null and the next
		// line fails.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			dtmf = AppConfig.POICOM_DTMF.equals(sent.getAction()) ? sent : dtmf;
		}
		assertEquals(StringUtil.del86Head(CALLEE), dtmf.getStringExtra("number")); // as poicomCall keeps it
		// The alerting broadcast also removes the overlay.
		assertFalse(overlay.isAdded);
		Field count = WindowCallService.class.getDeclaredField("mCount");
		count.setAccessible(true);
		count.setInt(overlay, 34); // the timer would end the call and fail it at 35
		Thread.sleep(1500);
		// isCalling is still true after the tick that would have failed the call, so the alerting
		// stopped the timer from failing it.
		assertTrue(Utils.isCalling);
	}

	@Test
	public void normalCallButtonCallsDirectly() {
		display.setText(CALLEE);
		// The normal-call button dials the number as typed and records it.
		activity.findViewById(R.id.dial_normal_call).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:" + CALLEE, dial.getDataString());
		assertEquals(CALLEE, Utils.dbHelper.getRecord().get(0).getPhone());

		display.setText("*99#"); // a short service code: no special number, and none to parse
		activity.findViewById(R.id.dial_normal_call).performClick();
		// The service code is recorded exactly as typed.
		assertEquals("*99#", Utils.dbHelper.getRecord().get(0).getPhone());

		display.setText("#*365*#");
		// A long press opens the dialer with ACTION_DIAL instead of calling.
		activity.findViewById(R.id.dial_normal_call).performLongClick();
		assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
	}
}

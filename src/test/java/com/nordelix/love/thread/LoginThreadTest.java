/*
 * Runs LoginThread on the test thread against an account held in the Backend. Between runs it
 * changes the account's review state, card or end date, then checks Utils.userStatus, the stored
 * preferences and which screen is started. setUp binds the account to the test IMEI and IMSI so a
 * login matches by default, and builds a ServiceActivity that serves as the context for toasts and
 * started screens. Outcomes shown as toasts are awaited with waitForToast.
 */
package com.nordelix.love.thread;

import static com.nordelix.love.TestSupport.IMEI;
import static com.nordelix.love.TestSupport.IMSI;
import static com.nordelix.love.TestSupport.started;
import static com.nordelix.love.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.nordelix.love.TestSupport;
import com.nordelix.love.bean.Info;
import com.nordelix.love.ui.InformationActivity;
import com.nordelix.love.ui.OrderActivity;
import com.nordelix.love.ui.ServiceActivity;
import com.nordelix.love.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginThreadTest {
	private Backend backend;
	private Backend.Account account;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
		// The end date 100 days ahead keeps the service current, so only the review state decides
		// the outcome.
		account = backend.addAccount("13900000003", "2", LocalDate.now().plusDays(100).toString());
		account.devnumber = IMEI;
		account.phonenumber = IMSI;
		activity = Robolectric.buildActivity(ServiceActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private void login() {
		// run() instead of start(): the login happens on the calling thread, so its stored state
		// can be asserted right after.
		new LoginThread(activity, IMEI, IMSI).run();
	}

	@Test
	public void successStoresTheAccount() {
		account.profile.put("cusname", "王五");
		account.sms = "7";
		account.allnet = "2048";
		// A passed review with a profile is the only case here that stores the account.
		backend.review(account.cid, "pass", "");
		login();

		// userStatus values seen in these tests are 0 for nothing bought, 1 for no profile, 2
		// under review, 3 logged in and 4 refused.
		assertEquals(3, Utils.userStatus);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals(account.cid, sp.getString("userAccount", ""));
		assertEquals("13900000003", sp.getString("phoneNumber", ""));
		assertEquals(IMSI, sp.getString("deviceIMSI", ""));
		assertEquals(account.enddate, sp.getString("endDate", ""));
		// sysDate holds the day of the login.
		assertEquals(LocalDate.now().toString(), sp.getString("sysDate", ""));
		assertEquals("王五", sp.getString("userName", ""));
		// The account's string fields are stored as numbers: sms "7" becomes int 7 and allnet
		// "2048" becomes long 2048.
		assertEquals(7, sp.getInt("SMS_Number", 0));
		assertEquals(2048L, sp.getLong("flowMax", 0));
		// A successful login starts no screen.
		assertEquals(Collections.emptyList(), started(activity));
	}

	@Test
	public void noProfileOrARefusedOneOpensTheForm() throws Exception {
		// With no profile at all, the status is 1 and the information form opens with nothing
		// filled in.
		login();
		waitForToast("请填写用户资料并提交审核！");
		assertEquals(1, Utils.userStatus);
		assertEquals(Arrays.asList(InformationActivity.class.getName()), started(activity));

		account.profile.put("cusname", "赵六");
		// A refused review appends its reason to the toast and passes the profile as the "info"
		// extra, so the form opens filled in.
		backend.review(account.cid, "notpass", "身份证号有误");
		login();
		waitForToast("审核未通过!身份证号有误");
		assertEquals(4, Utils.userStatus);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(InformationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("赵六", ((Info) next.getSerializableExtra("info")).getNameString());
	}

	@Test
	public void anotherCardOpensTheChangeDeviceScreen() throws Exception {
		// A card that differs from the account's phonenumber opens OrderActivity with updateFlag
		// 1.
		account.phonenumber = "460000000000777";
		login();
		waitForToast("您更换了手机卡，请重置");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("updateFlag", 0));
	}

	@Test
	public void auditAndStopAndNoServiceOnlyTellTheUser() throws Exception {
		// These outcomes only toast: in audit sets status 2, and stopped leaves the status
		// unchecked.
		backend.review(account.cid, "inaudit", "");
		login();
		waitForToast("用户正在审核中，请等待！");
		assertEquals(2, Utils.userStatus);

		backend.review(account.cid, "stop", "");
		login();
		waitForToast("用户已被停用，暂不能使用！");

		// review("stop") leaves the account stopped, so it is cleared here; an empty end date then
		// means nothing has been bought, and the status falls to 0.
		account.stopped = false;
		account.enddate = "";
		login();
		waitForToast("对不起，您还没购买服务！");
		assertEquals(0, Utils.userStatus);
		assertEquals(Collections.emptyList(), started(activity));
	}
}

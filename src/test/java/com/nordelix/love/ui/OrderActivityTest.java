package com.nordelix.love.ui;

import static com.nordelix.love.TestSupport.IMEI;
import static com.nordelix.love.TestSupport.IMSI;
import static com.nordelix.love.TestSupport.started;
import static com.nordelix.love.TestSupport.waitForStart;
import static com.nordelix.love.TestSupport.waitForToast;
import static com.nordelix.love.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.nordelix.love.R;
import com.nordelix.love.TestSupport;
import com.nordelix.love.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {
	private static final String MOBILE = "13800000001";
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private OrderActivity open(int updateFlag) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class);
		intent.putExtra("updateFlag", updateFlag);
		return Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
	}

	private void fill(OrderActivity activity, String phone, String code, boolean tick) {
		((EditText) activity.findViewById(R.id.phonenum)).setText(phone);
		((EditText) activity.findViewById(R.id.checknum)).setText(code);
		if (tick) {
			activity.findViewById(R.id.regist_check).performClick();
		}
	}

	private String getCode(OrderActivity activity) throws Exception {
		fill(activity, MOBILE, "", false);
		activity.findViewById(R.id.get_checknum).performClick();
		waitForToast("验证码获取成功，请查看手机");
		return backend.lastCode(MOBILE);
	}

	@Test
	public void freeTrialRegistersAndOpensTheProfile() throws Exception {
		OrderActivity activity = open(0);
		fill(activity, MOBILE, getCode(activity), true);
		activity.findViewById(R.id.try_btn).performClick();

		waitForStart(activity);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(InformationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("useType", 0));
		Backend.Account account = backend.accountByMobile(MOBILE);
		assertEquals("1", account.usetype);
		assertEquals(LocalDate.now().plusDays(Backend.TRIAL_DAYS).toString(), account.enddate);
		assertEquals(IMEI, account.devnumber);
	}

	@Test
	public void buyRegistersAndOpensBuyActivity() throws Exception {
		OrderActivity activity = open(0);
		fill(activity, MOBILE, getCode(activity), true);
		activity.findViewById(R.id.buy_btn).performClick();

		waitForStart(activity);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(BuyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("orderType", 0));
		assertEquals(MOBILE, next.getStringExtra("mobile"));
		assertEquals("", backend.accountByMobile(MOBILE).enddate);
	}

	@Test
	public void codeRequestsWithinTwoMinutesAreRefused() throws Exception {
		OrderActivity activity = open(0);
		getCode(activity);
		activity.findViewById(R.id.get_checknum).performClick();
		waitForToast("两次获取短信验证码的时间间隔不能小于2分钟");

		Intent come = new Intent("com.poicom.love.check_num_come"); // the code arriving by SMS
		come.putExtra("checknum", "4321");
		activity.sendBroadcast(come);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("4321", ((EditText) activity.findViewById(R.id.checknum)).getText().toString());
	}

	@Test
	public void badInputIsRefusedWithItsToast() throws Exception {
		OrderActivity activity = open(0);
		String code = getCode(activity);

		fill(activity, "1380000000", code, false);
		activity.findViewById(R.id.try_btn).performClick();
		waitForToast("请输入正确的手机号码");

		fill(activity, MOBILE, code, false);
		activity.findViewById(R.id.try_btn).performClick();
		waitForToast("请阅读并同意业务服务协议");

		String wrong = code.equals("0000") ? "1111" : "0000";
		fill(activity, MOBILE, wrong, true);
		activity.findViewById(R.id.try_btn).performClick();
		waitForToast("您输入的短信验证码有误");
		assertNull(backend.accountByMobile(MOBILE));
	}

	@Test
	public void changeDeviceBindsThisPhoneThenLogsIn() throws Exception {
		Backend.Account account = backend.addAccount(MOBILE, "1", LocalDate.now().plusDays(9).toString());
		account.devnumber = "860000000000999";
		account.phonenumber = "460000000000999";
		final OrderActivity activity = open(1);
		fill(activity, MOBILE, getCode(activity), true);
		activity.findViewById(R.id.update_device_btn).performClick();

		waitForToast("设备重置成功");
		assertEquals(IMEI, account.devnumber);
		assertEquals(IMSI, account.phonenumber);
		// LoginThread: the account has no profile yet, so it is sent to fill one in
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent last = shadowOf(activity).peekNextStartedActivity();
				return last != null && last.getComponent().getClassName().equals(InformationActivity.class.getName());
			}
		});
		assertEquals(Arrays.asList(MainActivity.class.getName(), InformationActivity.class.getName()),
				started(activity));
		assertEquals(1, Utils.userStatus);
		assertEquals(account.cid, Utils.userAccount);
	}
}

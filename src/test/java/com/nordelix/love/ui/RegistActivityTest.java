package com.nordelix.love.ui;

import static com.nordelix.love.TestSupport.IMEI;
import static com.nordelix.love.TestSupport.IMSI;
import static com.nordelix.love.TestSupport.started;
import static com.nordelix.love.TestSupport.waitForStart;
import static com.nordelix.love.TestSupport.waitForToast;
import static com.nordelix.love.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowBuild;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {
	private Backend backend;
	private Backend.Account account;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
		account = backend.addAccount("13900000002", "1", LocalDate.now().plusDays(60).toString());
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void activatesBySoldUserNumberAndCheckDigits() throws Exception {
		final RegistActivity activity = Robolectric.buildActivity(RegistActivity.class).setup().get();
		waitForToast("设备未激活！"); // its login on open

		((EditText) activity.findViewById(R.id.regist_name)).setText(account.cid);
		((EditText) activity.findViewById(R.id.regist_phone)).setText("0000");
		activity.findViewById(R.id.regist_check).performClick();
		activity.findViewById(R.id.regist_btn).performClick();
		waitForToast("对不起，您输入的验证码有误，不能激活！");

		((EditText) activity.findViewById(R.id.regist_phone)).setText("0002");
		activity.findViewById(R.id.regist_btn).performClick();
		waitForStart(activity);
		assertEquals(IMEI, account.devnumber);
		assertEquals(1, Utils.userStatus);
		assertEquals(account.cid, Utils.userAccount);
		assertEquals(Arrays.asList(InformationActivity.class.getName()), started(activity));
	}

	@Test
	public void logsInOnOpenWhenTheDeviceIsActiveAndThenCalls() throws Exception {
		account.devnumber = IMEI;
		backend.review(account.cid, "pass", "");
		ShadowBuild.setModel("DESAY TS1618");
		RuntimeEnvironment.getApplication().onCreate(); // the model's flags: no market version
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		final RegistActivity activity = Robolectric.buildActivity(RegistActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals(3, sp.getInt("userStatus", 0));
		assertEquals(account.cid, sp.getString("userAccount", ""));
		assertEquals(account.enddate, sp.getString("endDate", ""));
		assertEquals(IMSI, account.phonenumber);

		DialActivity dial = Robolectric.buildActivity(DialActivity.class).setup().get();
		((TextView) dial.findViewById(R.id.dial_display)).setText("13911112222");
		dial.findViewById(R.id.dial_call).performClick();
		TestSupport.waitForCallRequest(backend); // past the date checks
	}

	@Test
	public void termsAndBuyOpenTheirScreens() {
		RegistActivity activity = Robolectric.buildActivity(RegistActivity.class).setup().get();
		activity.findViewById(R.id.regist_service).performClick();
		activity.findViewById(R.id.buy_btn).performClick();
		assertEquals(Arrays.asList(ServiceActivity.class.getName(), BuyActivity.class.getName()),
				started(activity));
	}
}

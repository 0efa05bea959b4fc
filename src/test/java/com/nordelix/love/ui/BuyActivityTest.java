/*
 * Opens BuyActivity with orderType 2 for an account whose end date is ten days away, both in the
 * Backend and in preferences. It then pays either the default way or with a recharge card.
 * payByCard chooses the card option, types the card and presses pay. Each test checks the end date
 * on both sides, the toasts and the screens started.
 */
package com.nordelix.love.ui;

import static com.nordelix.love.TestSupport.IMEI;
import static com.nordelix.love.TestSupport.started;
import static com.nordelix.love.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.nordelix.love.R;
import com.nordelix.love.TestSupport;
import com.nordelix.love.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class BuyActivityTest {
	private static final String MOBILE = "13900000004";
	/**
	 * Ten days ahead is well inside the three-year limit, so a renewal is allowed.
	 */
	private final String endDate = LocalDate.now().plusDays(10).toString();
	private Backend backend;
	private Backend.Account account;
	private BuyActivity activity;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
		account = backend.addAccount(MOBILE, "2", endDate);
		account.devnumber = IMEI;
		PreferenceUtil.setPhoneNum(RuntimeEnvironment.getApplication(), MOBILE);
		PreferenceUtil.setEndDate(RuntimeEnvironment.getApplication(), endDate);
		// Today's date as the stored system date, the value LoginThread stores after a login.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("sysDate", LocalDate.now().toString()).commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyActivity.class);
		intent.putExtra("orderType", 2);
		activity = Robolectric.buildActivity(BuyActivity.class, intent).setup().get();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private void payByCard(String card) {
		// info_check2 switches payment to the card; without it, paymoney takes the default route
		// seen in alipayEndsUnpaid.
		activity.findViewById(R.id.info_check2).performClick();
		((EditText) activity.findViewById(R.id.money_num)).setText(card);
		activity.findViewById(R.id.paymoney).performClick();
	}

	@Test
	public void alipayEndsUnpaid() {
		// The default route changes the end date on neither side and shows no toast and no screen.
		activity.findViewById(R.id.paymoney).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(endDate, account.enddate);
		assertEquals(endDate, PreferenceUtil.getEndDate(activity));
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(Collections.emptyList(), started(activity));
	}

	@Test
	public void aRechargeCardRenewsForAYear() throws Exception {
		backend.addCard("8888-0001");
		payByCard("8888-0001");
		waitForToast("续费成功");
		// Worked example: an end date of today plus 10 days renews to that same day one year
		// later, in the Backend and in preferences alike.
		String renewed = LocalDate.parse(endDate).plusYears(1).toString();
		assertEquals(renewed, account.enddate);
		assertEquals(renewed, PreferenceUtil.getEndDate(activity));
		assertEquals(Arrays.asList(MainActivity.class.getName()), started(activity));

		payByCard("8888-0001"); // a card pays once
		waitForToast("充值密码有误");
		// The refused second use leaves the renewed date unchanged.
		assertEquals(renewed, account.enddate);
	}

	@Test
	public void aMissingCardIsAskedForAndDetailsOpenTheProfile() throws Exception {
		// An empty card is refused with a toast asking for it.
		payByCard("");
		waitForToast("请输入充值密码");
		activity.findViewById(R.id.detail_info).performClick();
		assertEquals(Arrays.asList(InformationActivity.class.getName()), started(activity));
	}

	@Test
	public void moreThanThreeYearsLeftNeedsNoRenewal() throws Exception {
		// 1200 days is more than three years, so the remaining-years check answers, even though
		// this card was never added.
		PreferenceUtil.setEndDate(activity, LocalDate.now().plusDays(1200).toString());
		payByCard("8888-0002");
		waitForToast("您剩余使用年限多于3年,暂不需要续费!");
	}
}

package com.nordelix.love.ui;

import static com.nordelix.love.TestSupport.waitForToast;
import static com.nordelix.love.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.nordelix.love.R;
import com.nordelix.love.TestSupport;
import com.nordelix.love.bean.ContactsInfo;
import com.nordelix.love.util.PreferenceUtil;
import com.nordelix.love.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalDate;
import java.util.concurrent.Callable;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class RecordEnterActivityTest {
	private static final String MOBILE = "13900000011";
	private static final String NUMBER = "13522223333";
	private Backend backend;
	private RecordEnterActivity activity;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
		TestSupport.logIn(backend, MOBILE, LocalDate.now().plusDays(100).toString());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordEnterActivity.class);
		intent.putExtra("phone", NUMBER);
		activity = Robolectric.buildActivity(RecordEnterActivity.class, intent).setup().get();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private Intent next() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void savesToContactsOrWritesAnSms() {
		activity.findViewById(R.id.record_enter_con).performClick();
		Intent save = next();
		assertEquals(ContactsNewActivity.class.getName(), save.getComponent().getClassName());
		ContactsInfo contact = (ContactsInfo) save.getSerializableExtra("contacts");
		assertEquals("", contact.getId());
		assertEquals(NUMBER, contact.getMobile());

		activity.findViewById(R.id.record_enter_sms).performClick();
		Intent sms = next();
		assertEquals(SMSReplyActivity.class.getName(), sms.getComponent().getClassName());
		assertEquals(NUMBER, ((ContactsInfo) sms.getSerializableExtra("contacts")).getMobile());
	}

	@Test
	public void callsNormallyOrThroughTheCallServer() throws Exception {
		activity.findViewById(R.id.record_enter_normal_call).performClick();
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + NUMBER, call.getDataString());
		assertEquals(NUMBER, Utils.dbHelper.getRecord().get(0).getPhone());

		activity.findViewById(R.id.record_enter_call).performClick();
		TestSupport.waitForCallRequest(backend);
		assertEquals(MOBILE + "," + NUMBER, backend.callRequests.get(0));
		assertEquals(2, Utils.dbHelper.getRecord().size());
		final PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.call_cutoff).performClick();
		Utils.isCutoff = false; // the call has ended
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !popup.isShowing();
			}
		});
		assertNull(shadowOf(activity).getNextStartedService()); // the main thread did not wait the 2 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("0", shadowOf(activity).getNextStartedService().getStringExtra("doWhat"));

		PreferenceUtil.setEndDate(activity, LocalDate.now().minusDays(1).toString());
		activity.findViewById(R.id.record_enter_call).performClick();
		waitForToast("用户已过期，请续费!");
		assertEquals(1, backend.callRequests.size());
	}
}

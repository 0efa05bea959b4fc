/*
 * Puts a network call in progress from the dial screen, then sends phone-state broadcasts to the
 * app. It checks how PhoneReceiver.bTalking, Utils.isCalling, Utils.isCutoff and the calling popup
 * react. setUp logs in against the Backend, types a number, presses call and waits for the Backend
 * to receive the call request, so every test starts with the popup open and a request sent.
 * lineGoes delivers one state at a time, and each check reads the static flags after the broadcast
 * has been handled.
 */
package com.nordelix.love.receiver;

import static com.nordelix.love.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordelix.love.R;
import com.nordelix.love.TestSupport;
import com.nordelix.love.ui.DialActivity;
import com.nordelix.love.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.concurrent.Callable;

import standin.Backend;

/** The line's state as the device broadcasts it, and the calling popup's hang-up. */
@RunWith(RobolectricTestRunner.class)
public class CallStateTest {
	private Backend backend;
	private ActivityController<DialActivity> controller;
	private PopupWindow popup;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
		TestSupport.logIn(backend, "13900000012", LocalDate.now().plusDays(100).toString());
		// bTalking is a static field and outlives a test, so it is reset before the screen is
		// built; otherwise an earlier OFFHOOK could carry over.
		PhoneReceiver.bTalking = false;
		controller = Robolectric.buildActivity(DialActivity.class).setup();
		((TextView) controller.get().findViewById(R.id.dial_display)).setText("13511112222");
		controller.get().findViewById(R.id.dial_call).performClick();
		// Read as the latest popup straight after the click, so this is the calling popup that the
		// button opened.
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Waiting for the Backend's request ensures the call has been placed before any line state
		// is broadcast.
		TestSupport.waitForCallRequest(backend);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private void lineGoes(String state) {
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intent.putExtra(TelephonyManager.EXTRA_STATE, state);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// sendBroadcast only queues delivery; idling the main looper runs the receiver, so the
		// next assertion sees its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theCallBackEndingClosesThePopup() {
		// RINGING alone leaves bTalking false; only OFFHOOK sets it, as the next checks show.
		lineGoes(TelephonyManager.EXTRA_STATE_RINGING);
		assertFalse(PhoneReceiver.bTalking);
		lineGoes(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertTrue(PhoneReceiver.bTalking);
		assertTrue(popup.isShowing());

		popup.getContentView().findViewById(R.id.call_cutoff).performClick(); // ends it through endPhone
		assertEquals("正在挂断,请稍候...",
				((TextView) popup.getContentView().findViewById(R.id.call_wait)).getText().toString());
		// One IDLE after the hang-up clears bTalking and isCalling and closes the popup together.
		lineGoes(TelephonyManager.EXTRA_STATE_IDLE);
		assertFalse(PhoneReceiver.bTalking);
		assertFalse(Utils.isCalling);
		assertFalse(popup.isShowing());
	}

	@Test
	public void hangingUpBeforeTheCallBackWaitsThenCloses() throws Exception {
		// Hang-up pressed before any line state arrives, so isCutoff is the only record of it.
		popup.getContentView().findViewById(R.id.call_cutoff).performClick();
		assertTrue(Utils.isCutoff);
		controller.pause().resume(); // the user is back: the attempt is over
		// The popup closes some time after the resume, so the test polls instead of asserting at
		// once.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !popup.isShowing();
			}
		});
		assertFalse(Utils.isCalling);
	}
}

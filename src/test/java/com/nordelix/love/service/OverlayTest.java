/*
 * Starts the two overlay services under Robolectric and checks their views against the views added
 * to the window manager. WindowService acts on the "doWhat" extra of each start command: it stores
 * the number text, then adds or removes its view. WindowCallService copies Utils.showOnPopStr into
 * its popup when started, hides and shows on two broadcasts, and gives up a call from its
 * one-second timer. overlays() is how each test tells whether a view is currently on screen.
 */
package com.nordelix.love.service;

import static com.nordelix.love.TestSupport.waitForToast;
import static com.nordelix.love.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * The shadow window manager lists the views added through the application's window manager,
	 * and the hide checks below show that removed views leave the list, so contains() is the
	 * on-screen test.
	 */
	private static List<View> overlays() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	/**
	 * Builds a start intent for WindowService carrying only doWhat; callers add other extras such
	 * as phoneNum.
	 */
	private static Intent doWhat(String what) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WindowService.class);
		intent.putExtra("doWhat", what);
		return intent;
	}

	@Test
	public void windowServiceStoresShowsAndHidesTheNumber() {
		// "1" stores the number, "2" adds the view and "0" removes it, as the three start commands
		// below show.
		Intent store = doWhat("1");
		store.putExtra("phoneNum", "老伴");
		ServiceController<WindowService> controller = Robolectric.buildService(WindowService.class, store)
				.create().startCommand(0, 1);
		WindowService service = controller.get();
		// Storing sets the prefixed text but does not add the view yet.
		assertEquals("呼叫 老伴", service.phoneTv.getText().toString());
		assertFalse(overlays().contains(service.view));

		controller.withIntent(doWhat("2")).startCommand(0, 2);
		assertTrue(overlays().contains(service.view));
		controller.withIntent(doWhat("0")).startCommand(0, 3);
		assertFalse(overlays().contains(service.view));
	}

	@Test
	public void windowCallServiceShowsHidesAndGivesUp() throws Exception {
		// Set before onStart because the popup copies this value into call_phone.
		Utils.showOnPopStr = "老伴";
		WindowCallService service = Robolectric.buildService(WindowCallService.class).create().get();
		// onStartCommand's startForeground(0, null) stops nothing on a device and fails only in
		// Robolectric's shadow, so the start goes straight to onStart as the device then does
		service.onStart(null, 1);
		assertTrue(overlays().contains(service.popupView));
		assertEquals("老伴", ((TextView) service.popupView.findViewById(R.id.call_phone)).getText().toString());

		// The hide and show broadcasts reach the service only once the main looper is idled.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WindowCallService.DIMISS_CALL_VIEW));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(overlays().contains(service.popupView));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WindowCallService.SHOW_CALL_VIEW));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(overlays().contains(service.popupView));

		// With isCalling set, the timer reaching its limit counts as a failed call: it toasts,
		// clears isCalling and removes the popup.
		Utils.isCalling = true;
		// mCount is private, so reflection moves the timer to one tick before the limit instead of
		// waiting 34 seconds.
		Field count = WindowCallService.class.getDeclaredField("mCount");
		count.setAccessible(true);
		count.setInt(service, 34); // the one-second timer, 34 ticks on
		waitForToast("呼叫失败，请重拨!");
		assertFalse(Utils.isCalling);
		// The popup goes after the toast, so its removal is polled for.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !overlays().contains(service.popupView);
			}
		});
	}
}

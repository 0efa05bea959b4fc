/*
 * Shared setup and waiting helpers for the Robolectric tests. startBackend puts the shadow
 * TelephonyManager and the Utils statics into a known state and points the app's URLs at a new
 * Backend. The wait methods pump the main looper in 10 ms steps for up to 10 seconds, so work
 * posted from other threads gets delivered. Toast waits keep a cursor per application, so each
 * waitForToast only matches toasts shown after the last one it consumed.
 */
package com.nordelix.love;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nordelix.love.thread.LoginThread;
import com.nordelix.love.ui.MainActivity;
import com.nordelix.love.util.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Backend;

/**
 * The host's part for the tests: the device's IMEI and IMSI, the app's statics back at their
 * start values, and the backend stand-in on a loopback port with the server settings at it.
 */
public class TestSupport {
	/**
	 * Index just past the last custom-view toast matched by waitForToast; it goes back to 0
	 * whenever seenIn is not the current application.
	 */
	private static int seenToasts;
	private static Application seenIn;
	public static final String IMEI = "860000000000001";
	public static final String IMSI = "460000000000001";

	public static Backend startBackend() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(IMEI);
		shadowOf(tm).setSubscriberId(IMSI);
		// Statics outlive a single test in the same JVM, so each is set back here, and the
		// database helper is closed and cleared so it does not carry over from an earlier test.
		Utils.userStatus = 0;
		Utils.userAccount = "";
		Utils.phoneNumber = "";
		Utils.deviceIMSI = "";
		Utils.isStop = false;
		Utils.isCalling = false;
		Utils.isCutoff = false;
		if (Utils.dbHelper != null) {
			Utils.dbHelper.close();
			Utils.dbHelper = null;
		}
		Backend backend = Backend.start(0);
		// The URLs are read from the running backend, so the app's requests reach it wherever it
		// listens.
		Utils.POST_URL = backend.postUrl();
		Utils.CALL_URL = backend.callUrl();
		return backend;
	}

	/** Runs the main looper until the condition holds, as background replies arrive. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		if (!poll(condition)) {
			fail("timed out");
		}
	}

	private static boolean poll(Callable<Boolean> condition) throws Exception {
		// Wall-clock deadline of 10 s. Each round idles the looper first so posted results run,
		// then checks the condition, then sleeps 10 ms to let other threads progress.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	/** Waits for a toast with this text (Utils.showToast's custom view) after those already waited for. */
	public static void waitForToast(final String text) throws Exception {
		// The poll result is ignored here; the assertion below reports a timeout and lists the
		// toasts shown so far.
		poll(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// showedToast also accepts toasts made with plain text, which toasts() does not
				// list.
				return indexOf(text) >= 0 || ShadowToast.showedToast(text);
			}
		});
		int i = indexOf(text);
		assertTrue(text + " not in " + toasts(), i >= 0 || ShadowToast.showedToast(text));
		// A match in the custom-view list moves the cursor past it. With toasts [A, B, A] and the
		// cursor at 0, waiting for A sets it to 1, and the next wait for A finds index 2. A match
		// found only through showedToast leaves the cursor unchanged.
		seenToasts = i >= 0 ? i + 1 : seenToasts;
	}

	/**
	 * Searches from the cursor onward. A changed Application instance resets the cursor, because
	 * each Robolectric test gets its own Application.
	 */
	private static int indexOf(String text) {
		if (seenIn != RuntimeEnvironment.getApplication()) { // a new test
			seenIn = RuntimeEnvironment.getApplication();
			seenToasts = 0;
		}
		List<String> texts = toasts();
		for (int i = seenToasts; i < texts.size(); i++) {
			if (texts.get(i).equals(text)) {
				return i;
			}
		}
		return -1;
	}

	public static List<String> toasts() {
		List<String> texts = new ArrayList<String>();
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			View view = toast.getView();
			if (view != null) {
				// Only toasts with a custom view are listed, and the cast expects their
				// R.id.message view to be a TextView.
				texts.add(((TextView) view.findViewById(R.id.message)).getText().toString());
			}
		}
		return texts;
	}

	/** The classes of the activities this one started, oldest first; it forgets them. */
	public static List<String> started(Activity activity) {
		List<String> names = new ArrayList<String>();
		// The loop drains every recorded start, and inserting each popped intent at the front
		// reverses the order in which the shadow hands them back.
		for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null;) {
			names.add(0, next.getComponent().getClassName());
		}
		return names;
	}

	/**
	 * A device that the backend knows, logged in as LoginThread leaves it; the home screen has
	 * run, so Utils.dbHelper is there.
	 */
	public static Backend.Account logIn(Backend backend, String mobile, String enddate) {
		// The account is tied to this device's IMEI and IMSI and reviewed as passed before the
		// login runs.
		Backend.Account account = backend.addAccount(mobile, "2", enddate);
		account.devnumber = IMEI;
		account.phonenumber = IMSI;
		backend.review(account.cid, "pass", "");
		Utils.userStatus = 3; // the home screen starts no login of its own
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Calling run() rather than start() makes the login finish on this thread before the
		// account is returned.
		new LoginThread(home, IMEI, IMSI).run();
		return account;
	}

	/** Waits until the activity has started another one, as background replies arrive. */
	public static void waitForStart(final Activity activity) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
	}

	/** Waits until the call-back stand-in has been asked for a call. */
	public static void waitForCallRequest(final Backend backend) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !backend.callRequests.isEmpty();
			}
		});
	}
}

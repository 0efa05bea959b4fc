/*
 * Builds the launcher activity against a freshly started Backend, prints the text of every
 * home-grid cell joined by " | ", then pumps the main looper until a toast appears and prints all
 * toasts shown. startBackend runs before the activity is built so that the device identifiers and
 * server URLs are already set when it starts.
 */
package com.nordelix.love;

import android.widget.GridView;
import android.widget.TextView;

import com.nordelix.love.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.Backend;

/**
 * The README's start: Robolectric hosts the app as a device would (an IMEI and IMSI, the backend
 * stand-in on a loopback port behind the server settings) and opens the manifest's launcher.
 * Run with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		Backend backend = TestSupport.startBackend();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.main_grid1);
		StringBuilder entries = new StringBuilder();
		// Each cell is built fresh from the adapter with no recycled view, and the cast expects
		// the adapter's views to be TextViews.
		for (int i = 0; i != grid.getAdapter().getCount(); i++) {
			TextView item = (TextView) grid.getAdapter().getView(i, null, grid);
			entries.append(i == 0 ? "" : " | ").append(item.getText());
		}
		System.out.println("home screen: " + entries);
		// MainActivity logs in with this device and shows the backend's answer
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !TestSupport.toasts().isEmpty();
			}
		});
		System.out.println("login: " + TestSupport.toasts());
		backend.stop();
	}
}

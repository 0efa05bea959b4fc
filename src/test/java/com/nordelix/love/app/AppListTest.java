/*
 * Installs one user package and four system packages into the shadow package manager, opens
 * ApplistActivity and waits for its grid to fill. It then checks which labels are listed, that the
 * weather cell shows its label and an icon, and that clicking that cell starts the weather
 * package's activity. The weather package also gets a MAIN/LAUNCHER intent filter, and its
 * component is what the click is expected to start.
 */
package com.nordelix.love.app;

import static com.nordelix.love.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelix.love.R;
import com.nordelix.love.bean.AppInfo;
import com.nordelix.love.ui.ApplistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

	/**
	 * Builds a minimal PackageInfo whose ApplicationInfo carries only the package name, label and
	 * flags; the grid's entries are checked against these.
	 */
	private static void install(String packageName, String label, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void listsUserAppsWithIconAndLabelAndOpensThem() throws Exception {
		install("com.example.weather", "天气", 0);
		install("com.android.settings", "设置", ApplicationInfo.FLAG_SYSTEM);
		install("com.android.deskclock", "时钟", ApplicationInfo.FLAG_SYSTEM);
		install("com.android.calculator2", "计算器", ApplicationInfo.FLAG_SYSTEM);
		install("com.android.camera", "相机", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ComponentName weather = new ComponentName("com.example.weather", "com.example.weather.Main");
		shadowOf(pm).addActivityIfNotPresent(weather);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(weather, launcher);

		final ApplistActivity activity = Robolectric.buildActivity(ApplistActivity.class).setup().get();
		final GridView grid = (GridView) activity.findViewById(R.id.app_grid);
		// The grid may still be empty when setup returns, so the looper is pumped until the
		// adapter has entries.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getAdapter().getCount() > 0;
			}
		});
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i != grid.getAdapter().getCount(); i++) {
			labels.add(((AppInfo) grid.getAdapter().getItem(i)).getAppName());
		}
		// The adapter's order is not what is tested, so labels are sorted by UTF-16 code: 天
		// U+5929, 时 U+65F6, 相 U+76F8, 计 U+8BA1.
		Collections.sort(labels);
		assertEquals(Arrays.asList("天气", "时钟", "相机", "计算器"), labels); // neither 设置 nor this app

		// Finds the weather cell's position by package name. The loop has no bound, and it relies
		// on the label check above having shown that the cell is present.
		int at = 0;
		while (!((AppInfo) grid.getAdapter().getItem(at)).getPackageName().equals("com.example.weather")) {
			at++;
		}
		View cell = grid.getAdapter().getView(at, null, grid);
		assertEquals("天气", ((TextView) cell.findViewById(R.id.app_name)).getText().toString());
		assertNotNull(((ImageView) cell.findViewById(R.id.app_icon)).getDrawable());
		// The position is also passed as the row id.
		grid.performItemClick(cell, at, at);
		assertEquals(weather, shadowOf(activity).getNextStartedActivity().getComponent());
	}
}

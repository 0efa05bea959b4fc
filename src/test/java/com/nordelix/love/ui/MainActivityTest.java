package com.nordelix.love.ui;

import static com.nordelix.love.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.GridView;

import com.nordelix.love.R;
import com.nordelix.love.TestSupport;
import com.nordelix.love.config.AppConfig;
import com.nordelix.love.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void homeGridOpensEachScreen() {
		Utils.userStatus = 3;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(Utils.dbHelper);
		GridView grid = (GridView) activity.findViewById(R.id.main_grid1);
		assertEquals(6, grid.getAdapter().getCount());
		for (int i = 0; i != 6; i++) {
			grid.performItemClick(null, i, i);
		}
		assertEquals(Arrays.asList(DialActivity.class.getName(), RecordActivity.class.getName(),
				ContactsActivity.class.getName(), ApplistActivity.class.getName(),
				OrderActivity.class.getName(), BuyActivity.class.getName()), started(activity));
	}

	@Test
	public void notLoggedInItActivatesOrLogsIn() throws Exception {
		AppConfig.IS_MARKET_VERSION = false;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(Arrays.asList(RegistActivity.class.getName()), started(activity));

		AppConfig.IS_MARKET_VERSION = true;
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitForToast("设备未激活！");
		assertEquals(0, started(activity).size());
	}
}

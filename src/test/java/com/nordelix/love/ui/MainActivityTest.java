package com.nordelix.love.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.nordelix.love.R;
import com.nordelix.love.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void homeGridOpensEachScreen() {
		Utils.userStatus = 3;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(Utils.dbHelper);
		GridView grid = (GridView) activity.findViewById(R.id.main_grid1);
		assertEquals(6, grid.getAdapter().getCount());
		Class<?>[] screens = { DialActivity.class, RecordActivity.class, ContactsActivity.class,
				ApplistActivity.class, OrderActivity.class, BuyActivity.class };
		for (int i = 0; i != screens.length; i++) {
			grid.performItemClick(null, i, i);
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
	}
}

package com.nordelix.love.ui;

import static com.nordelix.love.TestSupport.started;
import static com.nordelix.love.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordelix.love.R;
import com.nordelix.love.TestSupport;
import com.nordelix.love.bean.ContactsInfo;
import com.nordelix.love.bean.RecordInfo;
import com.nordelix.love.device.ContactsProvider;
import com.nordelix.love.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
	private Backend backend;
	private RecordActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
		ContactsProvider.install().add("老伴", "13711112222");
		Utils.userStatus = 3;
		Robolectric.buildActivity(MainActivity.class).setup(); // creates Utils.dbHelper
		Utils.dbHelper.addRecord(new RecordInfo(0, "13711112222", "", "2026-12-01 08:00:00", 0, false));
		Utils.dbHelper.addRecord(new RecordInfo(0, "13800000000", "", "2026-12-02 09:00:00", 1, false));
		Utils.dbHelper.addRecord(new RecordInfo(0, "13900000000", "", "2026-12-03 10:00:00", 2, false));
		activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.record_list);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 3 && "老伴".equals(text(2, R.id.record_item_phone));
			}
		});
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private String text(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	private int icon(int position, int id) {
		return shadowOf(((ImageView) row(position).findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void clickInPopup(int id) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(id).performClick();
	}

	@Test
	public void listsNewestFirstWithNamesAndOpensDetails() {
		assertEquals("13900000000", text(0, R.id.record_item_phone));
		assertEquals("2026-12-03 10:00:00", text(0, R.id.record_item_date));
		assertEquals(R.drawable.record_no_answer, icon(0, R.id.record_item_type));
		assertEquals(R.drawable.record_in, icon(1, R.id.record_item_type));
		assertEquals(R.drawable.record_out, icon(2, R.id.record_item_type));

		list.performItemClick(row(2), 2, 2);
		Intent named = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactsEnterActivity.class.getName(), named.getComponent().getClassName());
		assertEquals("13711112222", ((ContactsInfo) named.getSerializableExtra("contacts")).getMobile());
		list.performItemClick(row(0), 0, 0);
		Intent number = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecordEnterActivity.class.getName(), number.getComponent().getClassName());
		assertEquals("13900000000", number.getStringExtra("phone"));

		activity.findViewById(R.id.record_dial).performClick();
		assertEquals(Arrays.asList(DialActivity.class.getName()), started(activity));
	}

	@Test
	public void selectDeleteRemovesOnlyTheTickedRows() {
		activity.findViewById(R.id.record_delete).performClick();
		clickInPopup(R.id.popwindow_capture);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.record_del).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.record_bottom).getVisibility());
		list.performItemClick(row(0), 0, 0);
		list.performItemClick(row(2), 2, 2);
		assertEquals(R.drawable.record_select, icon(0, R.id.record_item_select));
		assertEquals(R.drawable.record_unselect, icon(1, R.id.record_item_select));
		assertTrue(started(activity).isEmpty()); // ticking opens nothing

		activity.findViewById(R.id.record_del).performClick();
		clickInPopup(R.id.popwindow_select);
		assertEquals(1, Utils.dbHelper.getRecord().size());
		assertEquals("13800000000", Utils.dbHelper.getRecord().get(0).getPhone());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.record_bottom).getVisibility());

		activity.findViewById(R.id.record_delete).performClick();
		clickInPopup(R.id.popwindow_capture);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, activity.findViewById(R.id.record_del).getVisibility());
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.record_item_date).getVisibility());
		assertFalse(activity.isFinishing());
	}

	/** Holds each background name lookup until the test lets it answer. */
	public static class HeldContacts extends ContactsProvider {
		static final CountDownLatch asked = new CountDownLatch(2), answer = new CountDownLatch(1);

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			if (Looper.myLooper() != Looper.getMainLooper()) {
				asked.countDown();
				try {
					answer.await();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
			return super.query(uri, projection, selection, args, sortOrder);
		}
	}

	@Test
	public void aQuickReturnWhileLoadingListsEachRecordOnce() throws Exception {
		Robolectric.setupContentProvider(HeldContacts.class, ContactsContract.AUTHORITY);
		ActivityController<RecordActivity> controller = Robolectric.buildActivity(RecordActivity.class).setup();
		controller.pause().resume(); // a second load starts while the first looks up names
		assertTrue(HeldContacts.asked.await(10, TimeUnit.SECONDS));
		HeldContacts.answer.countDown();
		final ListView rows = (ListView) controller.get().findViewById(R.id.record_list);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getAdapter().getCount() == 3;
			}
		});
	}

	@Test
	public void deleteAllClearsEveryRecord() {
		activity.findViewById(R.id.record_delete).performClick();
		clickInPopup(R.id.popwindow_take);
		assertEquals("是否删除所有通话记录", ((TextView) shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView().findViewById(R.id.popwindow_title)).getText());
		clickInPopup(R.id.popwindow_select);
		assertTrue(Utils.dbHelper.getRecord().isEmpty());
		assertEquals(0, list.getAdapter().getCount());
	}
}

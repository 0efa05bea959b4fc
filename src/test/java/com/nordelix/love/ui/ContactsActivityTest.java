/*
 * Fills the device contacts through ContactsProvider, opens ContactsActivity and reads the names
 * back from the list adapter. waitForNames polls until the adapter holds exactly the expected
 * names in that order, which covers both the first load and every search. The tests cover sorting,
 * leaving out contacts without a number, opening a contact, searching and reloading after the
 * contacts change.
 */
package com.nordelix.love.ui;

import static com.nordelix.love.TestSupport.started;
import static com.nordelix.love.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nordelix.love.R;
import com.nordelix.love.bean.ContactsInfo;
import com.nordelix.love.device.ContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {
	private ContactsProvider contacts;
	private ActivityController<ContactsActivity> controller;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		// Installed and filled before the activity is built, so its first load reads these rows.
		contacts = ContactsProvider.install();
		// Added as Wang, 张三, Li, Ann, yet expected as Ann, Wang, 张三, which makes the sort visible.
		contacts.add("Wang", "13700000003");
		contacts.add("张三", "13700000001");
		contacts.add("Li", null); // no number: not listed
		contacts.add("Ann", "13700000002");
		controller = Robolectric.buildActivity(ContactsActivity.class).setup();
		list = (ListView) controller.get().findViewById(R.id.contacts_list);
		// setUp waits for the first load, so every test starts from the full sorted list.
		waitForNames("Ann", "Wang", "张三");
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Reads the adapter's current items in order; the count is re-read on each pass.
		for (int i = 0; i != adapter.getCount(); i++) {
			names.add(((ContactsInfo) adapter.getItem(i)).getName());
		}
		return names;
	}

	private void waitForNames(final String... expected) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Needs an exact match, order included, so a partly filtered list keeps the poll
				// waiting.
				return names().equals(Arrays.asList(expected));
			}
		});
	}

	private void search(String text) {
		((EditText) controller.get().findViewById(R.id.search_input)).setText(text);
	}

	@Test
	public void listsContactsWithANumberSortedAndOpensThem() {
		// Position 0 is Ann after sorting.
		ContactsInfo ann = (ContactsInfo) list.getAdapter().getItem(0);
		assertEquals("13700000002", ann.getMobile());
		// The row view itself handles the click, so the view from getView is clicked, not the list
		// item.
		list.getAdapter().getView(0, null, list).performClick();
		Intent open = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(ContactsEnterActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("Ann", ((ContactsInfo) open.getSerializableExtra("contacts")).getName());

		controller.get().findViewById(R.id.contacts_new).performClick();
		assertEquals(Arrays.asList(ContactsNewActivity.class.getName()), started(controller.get()));
	}

	@Test
	public void searchFindsByNameNumberPinyinAndInitials() throws Exception {
		// The search matches full pinyin, initials, part of a number and a name in any case; an
		// empty search restores the full list.
		search("zhang");
		waitForNames("张三");
		search("zs");
		waitForNames("张三");
		// "0003" matches only Wang's 13700000003.
		search("0003");
		waitForNames("Wang");
		search("ANN");
		waitForNames("Ann");
		search("");
		waitForNames("Ann", "Wang", "张三");
	}

	@Test
	public void aChangedContactListReloadsOnReturn() throws Exception {
		// Stopped before the contacts change, so the change arrives while the screen is in the
		// background; idling lets the content observer run.
		controller.pause().stop();
		contacts.add("Bob", "13700000004");
		contacts.add(null, "13700000005"); // saved with a number only
		shadowOf(Looper.getMainLooper()).idle();
		controller.restart().start().resume();
		// The contact saved without a name is listed with an empty name, which sorts first.
		waitForNames("", "Ann", "Bob", "Wang", "张三");

		controller.pause().stop().destroy();
		// Destroy must unregister the observer on Contacts.CONTENT_URI; a count of zero shows none
		// is left.
		assertEquals(0, shadowOf(controller.get().getContentResolver())
				.getContentObservers(ContactsContract.Contacts.CONTENT_URI).size());
	}
}

/*
 * Opens the contact detail screen with a ContactsInfo passed as the serializable "contacts" extra
 * and checks each button: SMS, edit, a plain tel: call, a network call through the Backend, and
 * delete. setUp adds the contact to the device provider and builds the matching ContactsInfo from
 * the returned row id, so edit and delete act on a real row. It also logs in, so the network call
 * is allowed to go through.
 */
package com.nordelix.love.ui;

import static com.nordelix.love.TestSupport.waitForToast;
import static com.nordelix.love.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.nordelix.love.R;
import com.nordelix.love.TestSupport;
import com.nordelix.love.bean.ContactsInfo;
import com.nordelix.love.device.ContactsProvider;
import com.nordelix.love.util.ContactUtil;
import com.nordelix.love.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.concurrent.Callable;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class ContactsEnterActivityTest {
	private static final String MOBILE = "13900000013";
	private static final String NUMBER = "13744445555";
	private Backend backend;
	private ContactsInfo contact;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
		long id = ContactsProvider.install().add("老伴", NUMBER);
		// The id must be the provider's row id for delete and edit to reach this contact.
		contact = new ContactsInfo(String.valueOf(id), "老伴", NUMBER, "", 1);
		TestSupport.logIn(backend, MOBILE, LocalDate.now().plusDays(100).toString());
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private ContactsEnterActivity open(ContactsInfo contact) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("contacts", contact);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsEnterActivity.class);
		intent.putExtras(bundle);
		return Robolectric.buildActivity(ContactsEnterActivity.class, intent).setup().get();
	}

	@Test
	public void showsTheContactAndOffersSmsCallsAndEdit() throws Exception {
		ContactsEnterActivity activity = open(contact);
		assertEquals("老伴", ((TextView) activity.findViewById(R.id.contacts_enter_name)).getText().toString());
		assertEquals(NUMBER, ((TextView) activity.findViewById(R.id.contacts_enter_phone)).getText().toString());

		// Each getNextStartedActivity call takes the next started intent, so each click is matched
		// to its own start.
		activity.findViewById(R.id.contacts_enter_sms).performClick();
		assertEquals(SMSReplyActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.contacts_enter_edit).performClick();
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactsNewActivity.class.getName(), edit.getComponent().getClassName());
		// Edit passes the same contact on, checked by its id.
		assertEquals(contact.getId(), ((ContactsInfo) edit.getSerializableExtra("contacts")).getId());

		// The plain call dials the number directly as a tel: URI.
		activity.findViewById(R.id.contacts_enter_normal_call).performClick();
		assertEquals("tel:" + NUMBER, shadowOf(activity).getNextStartedActivity().getDataString());
		activity.findViewById(R.id.contacts_enter_call).performClick();
		TestSupport.waitForCallRequest(backend);
		// The call request joins the logged-in mobile number and the callee with a comma.
		assertEquals(MOBILE + "," + NUMBER, backend.callRequests.get(0));
		// Two records: the plain call and the network call each write one.
		assertEquals(2, Utils.dbHelper.getRecord().size());
	}

	@Test
	public void deleteAsksThenRemovesTheContact() throws Exception {
		final ContactsEnterActivity activity = open(contact);
		activity.findViewById(R.id.contacts_enter_delete).performClick();
		// popwindow_select confirms the delete in the popup that the delete button opens.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popwindow_select).performClick();
		// The screen finishes only after the delete, so finishing is polled for.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		// After the delete, the number is no longer found among the contacts.
		assertFalse(ContactUtil.isInContact(activity, NUMBER));
	}

	@Test
	public void anEmptyNumberIsRefused() throws Exception {
		// A contact with an empty id and an empty number.
		ContactsEnterActivity activity = open(new ContactsInfo("", "无号码", "", "", 0));
		activity.findViewById(R.id.contacts_enter_normal_call).performClick();
		waitForToast("号码为空");
		activity.findViewById(R.id.contacts_enter_call).performClick();
		waitForToast("号码为空");
		// Refused calls write no record.
		assertEquals(0, Utils.dbHelper.getRecord().size());
	}
}

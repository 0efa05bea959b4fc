/*
 * Builds ContactsNewActivity with or without a contact in the "contacts" extra, types a name and a
 * number and presses save. It then reads the device contacts back through ContactUtil and the
 * app's own contact TelephonyManager. No contact means a new entry; a contact with an id edits
 * that row. The last test drives SMSReplyActivity and reads the sent message from the shadow
 * SmsManager.
 */
package com.nordelix.love.ui;

import static com.nordelix.love.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.nordelix.love.R;
import com.nordelix.love.bean.ContactsInfo;
import com.nordelix.love.contact.TelephonyManager;
import com.nordelix.love.device.ContactsProvider;
import com.nordelix.love.util.ContactUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/** New and edited contacts, and an SMS to one. */
@RunWith(RobolectricTestRunner.class)
public class ContactsNewActivityTest {
	/**
	 * A fresh provider per test, since the tests count contacts.
	 */
	private ContactsProvider contacts;

	@Before
	public void setUp() {
		contacts = ContactsProvider.install();
	}

	private static Intent with(Class<?> screen, ContactsInfo contact) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// A null contact leaves the intent with no extras, which the screen handles as a new
		// contact.
		if (contact != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("contacts", contact);
			intent.putExtras(bundle);
		}
		return intent;
	}

	private ContactsNewActivity save(ContactsInfo contact, String name, String phone) {
		ContactsNewActivity activity = Robolectric
				.buildActivity(ContactsNewActivity.class, with(ContactsNewActivity.class, contact)).setup().get();
		((EditText) activity.findViewById(R.id.contacts_new_name)).setText(name);
		((EditText) activity.findViewById(R.id.contacts_new_phone)).setText(phone);
		// The activity is returned so callers can check isFinishing or wait for a toast.
		activity.findViewById(R.id.contacts_new_yes).performClick();
		return activity;
	}

	@Test
	public void addsOnceThenSaysItExists() throws Exception {
		// A successful add finishes the screen straight away.
		assertTrue(save(null, "老友", "13611112222").isFinishing());
		assertEquals("老友", new ContactUtil().getName(RuntimeEnvironment.getApplication(), "13611112222"));
		// The same number with an empty id counts as a new add and is refused, so the count stays
		// at 1.
		save(new ContactsInfo("", "", "13611112222", "", 1), "老友", "13611112222");
		waitForToast("该用户已存在");
		// This TelephonyManager is com.nordelix.love.contact's, not Android's; doloadContacts
		// lists the saved contacts.
		assertEquals(1, TelephonyManager.getInstance(RuntimeEnvironment.getApplication()).doloadContacts().size());
	}

	@Test
	public void editsAnExistingContact() {
		long id = contacts.add("老王", "13600000001");
		// An edit replaces the name and the number on the same row.
		save(new ContactsInfo(String.valueOf(id), "老王", "13600000001", "", 1), "王叔", "13600000009");
		assertEquals("王叔", new ContactUtil().getName(RuntimeEnvironment.getApplication(), "13600000009"));
		// The old number no longer resolves, and getName gives "" for an unknown number.
		assertEquals("", new ContactUtil().getName(RuntimeEnvironment.getApplication(), "13600000001"));
	}

	@Test
	public void anEmptyNameOrNumberIsRefused() throws Exception {
		save(null, "", "13600000002");
		waitForToast("请输入姓名");
		// A number that is only a space counts as empty, so the input is trimmed before the check.
		save(null, "老李", " ");
		waitForToast("请输入号码");
		assertEquals(0, TelephonyManager.getInstance(RuntimeEnvironment.getApplication()).doloadContacts().size());
	}

	@Test
	public void smsReplySendsTheTypedText() throws Exception {
		SMSReplyActivity activity = Robolectric.buildActivity(SMSReplyActivity.class,
				with(SMSReplyActivity.class, new ContactsInfo("1", "老伴", "13711112222", "", 1))).setup().get();
		// Sending with empty content only shows a toast.
		activity.findViewById(R.id.sms_reply_edit).performClick();
		waitForToast("请输入短信内容");

		((EditText) activity.findViewById(R.id.sms_reply_content)).setText("晚上回家吃饭");
		activity.findViewById(R.id.sms_reply_edit).performClick();
		// Reads the last message the shadow SmsManager recorded.
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13711112222", sent.getDestinationAddress());
		assertEquals("晚上回家吃饭", sent.getText());
		// A sent message finishes the screen.
		assertTrue(activity.isFinishing());
	}
}

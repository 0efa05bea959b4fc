/*
 * Creates or edits a contact from a form. The intent's "contacts" extra sets the mode: a non-empty
 * id means edit, anything else means create, and the extra's name and phone are prefilled. Save
 * checks both fields, writes them into the same ContactsInfo, passes it to ContactService and
 * closes the screen.
 */
package com.nordelix.love.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nordelix.love.R;
import com.nordelix.love.bean.ContactsInfo;
import com.nordelix.love.service.ContactService;
import com.nordelix.love.util.Utils;

/**
 * 新建或编辑联系人：带 "contacts" 且 id 不为空时为编辑，否则为新建（号码可预填）
 */
public class ContactsNewActivity extends BaseActivity {
	private ContactsInfo contacts;
	private EditText editName;
	private EditText editPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_new);

		contacts = (ContactsInfo) getIntent().getSerializableExtra("contacts");
		if (contacts == null) {
			// With no extra, an empty record is used, so the fields start blank and the empty id
			// selects create mode.
			contacts = new ContactsInfo("", "", "", "", 1);
		}
		final boolean isEdit = contacts.getId() != null && !contacts.getId().equals("");

		TextView title = (TextView) findViewById(R.id.contacts_new_title);
		title.setText(isEdit ? "编辑联系人" : "新建联系人");
		editName = (EditText) findViewById(R.id.contacts_new_name);
		editName.setText(contacts.getName());
		editPhone = (EditText) findViewById(R.id.contacts_new_phone);
		editPhone.setText(contacts.getMobile());

		Button back = (Button) findViewById(R.id.contacts_new_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button save = (Button) findViewById(R.id.contacts_new_yes);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = editName.getText().toString().trim();
				String phone = editPhone.getText().toString().trim();
				// Both values are trimmed first, so input of only spaces counts as empty, and the
				// screen stays open with a prompt.
				if (name.equals("")) {
					Utils.showToast(ContactsNewActivity.this, "请输入姓名");
				} else if (phone.equals("")) {
					Utils.showToast(ContactsNewActivity.this, "请输入号码");
				} else {
					contacts.setName(name);
					contacts.setMobile(phone);
					// isEdit was fixed in onCreate, so the mode cannot change while the screen is
					// open.
					if (isEdit) {
						ContactService.updateContact(ContactsNewActivity.this, contacts);
					} else {
						ContactService.addContact(ContactsNewActivity.this, contacts);
					}
					finish();
				}
			}
		});
	}
}

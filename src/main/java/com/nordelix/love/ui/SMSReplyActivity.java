/*
 * Sends one text message to the contact in the "contacts" extra. The title shows the contact's
 * name, or the number when the name is empty. The extra must be present, because onCreate reads it
 * without a null check.
 */
package com.nordelix.love.ui;

import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nordelix.love.R;
import com.nordelix.love.bean.ContactsInfo;
import com.nordelix.love.util.Utils;

/**
 * 给联系人发短信
 */
public class SMSReplyActivity extends BaseActivity {
	private ContactsInfo contacts;
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_reply);

		contacts = (ContactsInfo) getIntent().getSerializableExtra("contacts");
		TextView title = (TextView) findViewById(R.id.sms_reply_title);
		String name = contacts.getName();
		title.setText("发送给：" + (name != null && !name.equals("") ? name : contacts.getMobile()));
		content = (EditText) findViewById(R.id.sms_reply_content);

		Button back = (Button) findViewById(R.id.sms_reply_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button send = (Button) findViewById(R.id.sms_reply_edit);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = content.getText().toString();
				// Text of only whitespace counts as empty, but the untrimmed text is what gets
				// sent.
				if (text.trim().equals("")) {
					Utils.showToast(SMSReplyActivity.this, "请输入短信内容");
				} else {
					// The text goes out as a single message with no sent or delivery callbacks.
					// The toast that follows therefore reports that sending was requested, not
					// that it succeeded.
					SmsManager.getDefault().sendTextMessage(contacts.getMobile(), null, text, null, null);
					Utils.showToast(SMSReplyActivity.this, "短信已发送");
					finish();
				}
			}
		});
	}
}

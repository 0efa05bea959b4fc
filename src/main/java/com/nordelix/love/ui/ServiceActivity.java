/*
 * Shows the service agreement text from the R.string.service resource, with a back button that
 * closes the screen.
 */
package com.nordelix.love.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nordelix.love.R;

/**
 * 业务服务协议
 */
public class ServiceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service);
		((TextView) findViewById(R.id.service_text)).setText(R.string.service);
		Button back = (Button) findViewById(R.id.service_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

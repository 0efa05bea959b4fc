/*
 * Hosts a ContactFragement in the container view. The fragment is added only on a fresh start,
 * because after recreation the fragment manager restores it, and adding it again would stack a
 * second copy.
 */
package com.nordelix.love.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.nordelix.love.R;

/**
 * 通讯录界面：承载 ContactFragement
 */
public class ContactsActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_contain);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new ContactFragement()).commit();
		}
	}
}

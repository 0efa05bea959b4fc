package com.nordelix.love.ui;

import static com.nordelix.love.TestSupport.waitForToast;
import static com.nordelix.love.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.RadioButton;

import com.nordelix.love.R;
import com.nordelix.love.TestSupport;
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
public class InformationActivityTest {
	private Backend backend;
	private Backend.Account account;
	private InformationActivity activity;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
		account = backend.addAccount("13900000005", "1", LocalDate.now().plusDays(30).toString());
		Utils.userAccount = account.cid;
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("userAddr", "旧地址").commit();
		activity = Robolectric.buildActivity(InformationActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void submitSendsTheProfileForAudit() throws Exception {
		type(R.id.info_name, "李四");
		((RadioButton) activity.findViewById(R.id.info_checkwoman)).setChecked(true);
		type(R.id.info_phone1, "13700000000");
		type(R.id.info_sick, "高血压");
		activity.findViewById(R.id.info_submit).performClick();

		waitForToast("资料已提交，请等待审核");
		assertTrue(activity.isFinishing());
		assertEquals("inaudit", account.state);
		assertEquals("李四", account.profile.get("cusname"));
		assertEquals("女", account.profile.get("sex"));
		assertEquals("高血压", account.profile.get("sickrecord"));
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals("李四", sp.getString("userName", ""));
		assertEquals("13700000000", sp.getString("contactPhone1", ""));
		assertEquals(2, Utils.userStatus);
	}

	@Test
	public void anEmptyNameIsRefused() throws Exception {
		type(R.id.info_name, " ");
		activity.findViewById(R.id.info_submit).performClick();
		waitForToast("请填写姓名");
		assertEquals("noinfo", account.state);
	}

	@Test
	public void showsTheStoredProfileAndRefreshesItFromTheBackend() throws Exception {
		assertEquals("旧地址", ((EditText) activity.findViewById(R.id.info_address)).getText().toString());
		account.profile.put("cusname", "张三");
		account.profile.put("address", "幸福路1号");
		account.profile.put("sex", "男");
		activity.findViewById(R.id.info_refresh).performClick();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "张三".equals(((EditText) activity.findViewById(R.id.info_name)).getText().toString());
			}
		});
		assertEquals("幸福路1号", ((EditText) activity.findViewById(R.id.info_address)).getText().toString());
		assertTrue(((RadioButton) activity.findViewById(R.id.info_checkman)).isChecked());
	}
}

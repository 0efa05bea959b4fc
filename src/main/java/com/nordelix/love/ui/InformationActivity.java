/*
 * Shows and edits the user's profile: sixteen text fields plus a male/female choice. Values come
 * from the "info" extra when it is present, otherwise from the default SharedPreferences. refresh
 * replaces the form with the server's copy. submit sends the form, and on success stores it
 * locally and marks the user as under review. FIELDS, KEYS and PARAMS are parallel arrays indexed
 * together, and every values array passed to showInfo must follow the same order.
 */
package com.nordelix.love.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nordelix.love.R;
import com.nordelix.love.bean.Info;
import com.nordelix.love.bean.UserInfoBean;
import com.nordelix.love.net.HttpApi;
import com.nordelix.love.net.UserInfoApi;
import com.nordelix.love.util.PreferenceUtil;
import com.nordelix.love.util.Utils;

import org.json.JSONObject;

/**
 * 用户资料：显示 "info" 中的资料，没有时显示偏好设置中保存的资料；可从服务器刷新，或提交审核
 */
public class InformationActivity extends BaseActivity {

	/** 文本框、偏好设置的键和服务器的字段，一一对应（性别单独处理） */
	private static final int[] FIELDS = { R.id.info_name, R.id.info_area, R.id.info_address,
			R.id.info_no, R.id.info_name1, R.id.info_releation1, R.id.info_phone1,
			R.id.info_name2, R.id.info_releation2, R.id.info_phone2, R.id.info_name3,
			R.id.info_releation3, R.id.info_phone3, R.id.info_like, R.id.info_sick,
			R.id.info_remark };
	/**
	 * Must keep the same length and order as FIELDS. Index 0 is the name, the one value submit
	 * requires.
	 */
	private static final String[] KEYS = { "userName", "userArea", "userAddr", "userNO",
			"contactName1", "contactReal1", "contactPhone1", "contactName2", "contactReal2",
			"contactPhone2", "contactName3", "contactReal3", "contactPhone3", "userLike",
			"userSick", "userRemark" };
	/**
	 * Server field names at the same indexes, so PARAMS[i] carries the text of FIELDS[i].
	 */
	private static final String[] PARAMS = { "cusname", "area", "address", "idnumber",
			"contacter", "relation", "relationphone", "contacter2", "relation2",
			"relationphone2", "contacter3", "relation3", "relationphone3", "interest",
			"sickrecord", "usernote" };

	private RadioButton man, woman;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information);

		Button back = (Button) findViewById(R.id.info_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.info_phonenum)).setText(PreferenceUtil.getPhoneNum(this));
		man = (RadioButton) findViewById(R.id.info_checkman);
		woman = (RadioButton) findViewById(R.id.info_checkwoman);

		Info info = (Info) getIntent().getSerializableExtra("info");
		if (info != null) {
			showInfo(new String[] { info.getNameString(), info.getAreaString(),
					info.getAddrString(), info.getNoString(), info.getName1String(),
					info.getReal1String(), info.getPhone1String(), info.getName2String(),
					info.getReal2String(), info.getPhone2String(), info.getName3String(),
					info.getReal3String(), info.getPhone3String(), info.getLikeString(),
					info.getSickString(), info.getRemarkString() }, info.getSexString());
		} else {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			String[] values = new String[KEYS.length];
			// Missing keys read as empty strings, so a first run shows a blank form.
			for (int i = 0; i != KEYS.length; i++) {
				values[i] = sp.getString(KEYS[i], "");
			}
			showInfo(values, sp.getString("userSex", ""));
		}

		Button refresh = (Button) findViewById(R.id.info_refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		Button submit = (Button) findViewById(R.id.info_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void showInfo(String[] values, String sex) {
		// values needs at least FIELDS.length entries in FIELDS order. A null entry clears its
		// field, since setText treats null as empty text.
		for (int i = 0; i != FIELDS.length; i++) {
			((EditText) findViewById(FIELDS[i])).setText(values[i]);
		}
		// Any sex text other than the two exact values leaves both buttons unchecked.
		man.setChecked("男".equals(sex));
		woman.setChecked("女".equals(sex));
	}

	/**
	 * 从服务器取回资料并显示
	 */
	private void refresh() {
		try {
			// The callbacks may arrive off the UI thread, which is why every view change and toast
			// below is posted with runOnUiThread.
			UserInfoApi.getUserInfo(this, new HttpApi.DataUpdater() {
				@Override
				public void onResult(String jsonString) {
					// The reply is parsed before posting to the UI thread. A null bean, or a
					// result other than "success", shows a failure toast and leaves the form
					// unchanged.
					final UserInfoBean b = HttpApi.jsonParse(jsonString, UserInfoBean.class);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (b != null && "success".equals(b.getResult())) {
								showInfo(new String[] { b.getCusname(), b.getArea(),
										b.getAddress(), b.getIdnumber(), b.getContacter(),
										b.getRelation(), b.getRelationphone(), b.getContacter2(),
										b.getRelation2(), b.getRelationphone2(), b.getContacter3(),
										b.getRelation3(), b.getRelationphone3(), b.getInterest(),
										b.getSickrecord(), b.getUsernote() }, b.getSex());
							} else {
								Utils.showToast(InformationActivity.this, "获取资料失败");
							}
						}
					});
				}

				@Override
				public void onException(Exception e) {
					showToast("网络错误");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提交资料审核，成功后保存到偏好设置，用户进入审核中
	 */
	private void submit() {
		final String[] values = new String[FIELDS.length];
		for (int i = 0; i != FIELDS.length; i++) {
			// Reads the form in FIELDS order, so values[i] lines up with KEYS[i] and PARAMS[i]
			// both in the request and in the saved preferences.
			values[i] = ((EditText) findViewById(FIELDS[i])).getText().toString().trim();
		}
		// If neither button is checked, an empty sex is sent and stored.
		final String sex = man.isChecked() ? "男" : (woman.isChecked() ? "女" : "");
		if (values[0].equals("")) {
			Utils.showToast(this, "请填写姓名");
			return;
		}
		try {
			JSONObject object = new JSONObject();
			// cid and phone come from shared state, not from the form; the phone is the same
			// number shown at the top of the screen.
			object.put("cid", Utils.userAccount);
			object.put("phone", PreferenceUtil.getPhoneNum(this));
			object.put("sex", sex);
			for (int i = 0; i != PARAMS.length; i++) {
				object.put(PARAMS[i], values[i]);
			}
			UserInfoApi.setUserInfo(this, object, new HttpApi.DataUpdater() {
				@Override
				public void onResult(String jsonString) {
					UserInfoBean bean = HttpApi.jsonParse(jsonString, UserInfoBean.class);
					if (bean == null || !"success".equals(bean.getResult())) {
						showToast("提交失败");
						return;
					}
					SharedPreferences.Editor editor = PreferenceManager
							.getDefaultSharedPreferences(InformationActivity.this).edit();
					// Preferences are written only after the server reports success, so a failed
					// submit leaves the saved copy unchanged.
					for (int i = 0; i != KEYS.length; i++) {
						editor.putString(KEYS[i], values[i]);
					}
					editor.putString("userSex", sex);
					// Status 2 is stored both in preferences and in Utils.userStatus, so the
					// running app and the next launch agree.
					editor.putInt("userStatus", 2);
					// commit writes synchronously, before the screen closes.
					editor.commit();
					Utils.userStatus = 2;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Utils.showToast(InformationActivity.this, "资料已提交，请等待审核");
							finish();
						}
					});
				}

				@Override
				public void onException(Exception e) {
					showToast("网络错误");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the toast to the UI thread so that network callbacks can call it directly.
	 */
	private void showToast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utils.showToast(InformationActivity.this, text);
			}
		});
	}
}

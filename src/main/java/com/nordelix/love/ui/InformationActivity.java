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
import com.nordelix.love.util.PreferenceUtil;

/**
 * 用户资料：显示 "info" 中的资料，没有时显示偏好设置中保存的资料
 */
public class InformationActivity extends BaseActivity {

	/** 文本框和偏好设置的键，一一对应（性别单独处理） */
	private static final int[] FIELDS = { R.id.info_name, R.id.info_area, R.id.info_address,
			R.id.info_no, R.id.info_name1, R.id.info_releation1, R.id.info_phone1,
			R.id.info_name2, R.id.info_releation2, R.id.info_phone2, R.id.info_name3,
			R.id.info_releation3, R.id.info_phone3, R.id.info_like, R.id.info_sick,
			R.id.info_remark };
	private static final String[] KEYS = { "userName", "userArea", "userAddr", "userNO",
			"contactName1", "contactReal1", "contactPhone1", "contactName2", "contactReal2",
			"contactPhone2", "contactName3", "contactReal3", "contactPhone3", "userLike",
			"userSick", "userRemark" };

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
			showInfo(info);
		} else {
			showSaved();
		}
	}

	private void showInfo(Info info) {
		String[] values = { info.getNameString(), info.getAreaString(), info.getAddrString(),
				info.getNoString(), info.getName1String(), info.getReal1String(),
				info.getPhone1String(), info.getName2String(), info.getReal2String(),
				info.getPhone2String(), info.getName3String(), info.getReal3String(),
				info.getPhone3String(), info.getLikeString(), info.getSickString(),
				info.getRemarkString() };
		for (int i = 0; i != FIELDS.length; i++) {
			((EditText) findViewById(FIELDS[i])).setText(values[i]);
		}
		man.setChecked("男".equals(info.getSexString()));
		woman.setChecked("女".equals(info.getSexString()));
	}

	private void showSaved() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		for (int i = 0; i != FIELDS.length; i++) {
			((EditText) findViewById(FIELDS[i])).setText(sp.getString(KEYS[i], ""));
		}
		man.setChecked("男".equals(sp.getString("userSex", "")));
		woman.setChecked("女".equals(sp.getString("userSex", "")));
	}
}

/*
 * Drives a sign-up screen where the user enters a phone number and an SMS verification code, then
 * either registers this device as a free trial or a purchase, or rebinds the number to this
 * device, depending on an intent flag. A broadcast receiver registered in onCreate fills the code
 * field automatically and is unregistered in onDestroy. Each network call goes through RegisterApi
 * with a callback that dismisses the shared progress dialog, parses the JSON reply and maps its
 * result string to a toast or to the next screen. While the dialog is showing, it also blocks the
 * submit buttons from firing again.
 */
package com.nordelix.love.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordelix.love.R;
import com.nordelix.love.bean.CheckNumBean;
import com.nordelix.love.bean.RegisterBean;
import com.nordelix.love.bean.UpdateDeviceBean;
import com.nordelix.love.net.HttpApi;
import com.nordelix.love.net.RegisterApi;
import com.nordelix.love.thread.LoginThread;
import com.nordelix.love.util.PreferenceUtil;
import com.nordelix.love.util.StringUtil;
import com.nordelix.love.util.Utils;

public class OrderActivity extends BaseActivity {
	
	/**
	 * Holds this activity; it is passed as the context to RegisterApi and PreferenceUtil from
	 * inside the anonymous callbacks.
	 */
	private Context mContext;
	private Button btnBuy,updateBtn,tryBtn;
	private EditText editCheck, editPhone;
	private TextView getCheckNumBtn;
	private ProgressBar pBar;
	private ProgressDialog pDialog;
	/**
	 * Refreshed in initView and onResume, but the submit handlers call getImsi()/getImei() again
	 * instead of reading these fields.
	 */
	private String imsiString, imeiString;
	/**
	 * Agreement checkbox state, toggled by the regist_check image; every submit path refuses to
	 * proceed while it is false.
	 */
	private boolean isCheck = false;
	private Handler handle = null;
	private int mNum = 0;
	private LinearLayout normalBtnArea;
	/**
	 * 1 shows only the device-change button; any other value, including the default 0, shows the
	 * trial and buy buttons.
	 */
	private int updateFlag = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.order);

		// initView runs before the receiver is registered, so editCheck is normally assigned when
		// a code broadcast arrives; the receiver still checks it for null.
		initView();
		
		//接收验证码广播
		IntentFilter filter = new IntentFilter();
		// Must match the action string of whatever component broadcasts the received code, and the
		// action compared in checkNumReceiver.
		filter.addAction("com.poicom.love.check_num_come");
		registerReceiver(checkNumReceiver, filter);
	}

	private void initView() {
		//判断Intent传来的标识，变更部分UI显示
		try {
			// With no extras getExtras() returns null and the NullPointerException is caught,
			// giving 0; with extras but no key getInt also returns 0, so both cases fall back to
			// normal mode.
			updateFlag = getIntent().getExtras().getInt("updateFlag");
		} catch (Exception e) {
			updateFlag = 0;
		}
		editCheck = (EditText) findViewById(R.id.checknum);// 获得输入框对象

		editPhone = (EditText) findViewById(R.id.phonenum);// 获得输入框对象

		imsiString = getImsi();
		imeiString = getImei();
		
		//"免费体验"和"立刻购买"按钮区域
		normalBtnArea = (LinearLayout) findViewById(R.id.normal_btn_area);
		
		//免费体验按钮动作
		tryBtn = (Button) findViewById(R.id.try_btn);
		tryBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//防止重复点击
				if (pDialog != null && pDialog.isShowing())
					return;
				
				// Checks run in a fixed order (empty phone, phone format, empty code, agreement)
				// and only the first failure is shown, e.g. an empty phone with an empty code
				// shows just the phone prompt.
				String check = editCheck.getText().toString();
				String phone = editPhone.getText().toString();
				if (phone.equals(""))
					Utils.showToast(OrderActivity.this, "请输入手机号码");
				else if (!StringUtil.isMobileNO(phone))
					Utils.showToast(OrderActivity.this, "请输入正确的手机号码");
				else if (check.equals(""))
					Utils.showToast(OrderActivity.this, "请输入验证号码");
				else if (isCheck == false)
					Utils.showToast(OrderActivity.this, "请阅读并同意业务服务协议");
				else {
					Utils.phoneNumber = phone;
					// Trial sets userType 2 but sends useType "1"; the reply's usetype "1" later
					// routes to InformationActivity.
					Utils.userType = 2;
					register(phone, check, "1", getImei());
				}
			}
		});

		// 立刻购买按钮
		btnBuy = (Button) findViewById(R.id.buy_btn);
		btnBuy.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//防止重复点击
				if (pDialog != null && pDialog.isShowing())
					return;
				
				String check = editCheck.getText().toString();
				String phone = editPhone.getText().toString();
				if (phone.equals(""))
					Utils.showToast(OrderActivity.this, "请输入手机号码");
				else if (!StringUtil.isMobileNO(phone))
					Utils.showToast(OrderActivity.this, "请输入正确的手机号码");
				else if (check.equals(""))
					Utils.showToast(OrderActivity.this, "请输入验证号码");
				else if (isCheck == false)
					Utils.showToast(OrderActivity.this, "请阅读并同意业务服务协议");
				else {
					Utils.phoneNumber = phone;
					// Buy sets userType 1 and sends useType "2"; a reply with usetype "2" routes
					// to BuyActivity with orderType 1.
					Utils.userType = 1;
					register(phone, check, "2", getImei());
				}
			}
		});
		
		// 更换设备按钮
		updateBtn = (Button) findViewById(R.id.update_device_btn);
		updateBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//防止重复点击
				if (pDialog != null && pDialog.isShowing())
					return;
				
				String check = editCheck.getText().toString();
				String phone = editPhone.getText().toString();
				if (phone.equals(""))
					Utils.showToast(OrderActivity.this, "请输入手机号码");
				else if (!StringUtil.isMobileNO(phone))
					Utils.showToast(OrderActivity.this, "请输入正确的手机号码");
				else if (check.equals(""))
					Utils.showToast(OrderActivity.this, "请输入验证号码");
				else if (isCheck == false)
					Utils.showToast(OrderActivity.this, "请阅读并同意业务服务协议");
				else {
					Utils.phoneNumber = phone;
					// Device change reads fresh IMSI and IMEI at click time and does not set
					// Utils.userType.
					updateDevice(phone, check, getImsi(), getImei());
				}
			}
		});
		
		//根据是否更改设备，注册码更换按钮和两个购买按钮之间进行切换
		if (updateFlag == 1) {
			updateBtn.setVisibility(View.VISIBLE);
			normalBtnArea.setVisibility(View.GONE);
		} else {
			updateBtn.setVisibility(View.GONE);
			normalBtnArea.setVisibility(View.VISIBLE);
		}

		// 单击获得验证码按钮事件
		getCheckNumBtn = (TextView) findViewById(R.id.get_checknum);
		getCheckNumBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requesting a code validates only the phone number; the code field and the
				// agreement are not checked here.
				if (editPhone.getText().toString().equals(""))
					Utils.showToast(OrderActivity.this, "请输入手机号码");
				else if (!StringUtil.isMobileNO(editPhone.getText().toString()))
					Utils.showToast(OrderActivity.this, "请输入正确的手机号码");
				else {
					try {
						// getCheckNum declares throws Exception, so anything RegisterApi throws
						// synchronously is printed here instead of crashing the click handler.
						getCheckNum(editPhone.getText().toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		// 获取验证码等待进度条
		pBar = (ProgressBar) findViewById(R.id.checknum_loading);
		// Spinner stays hidden until getCheckNum swaps it in place of the request button.
		pBar.setVisibility(View.GONE);

		TextView service = (TextView) findViewById(R.id.regist_service);
		service.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(OrderActivity.this,
						ServiceActivity.class);
				startActivity(intent);
			}
		});

		ImageView check = (ImageView) findViewById(R.id.regist_check);
		check.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ImageView check = (ImageView) findViewById(R.id.regist_check);
				// Toggles both the image and isCheck together so the drawable always matches the
				// flag.
				if (isCheck) {
					check.setImageResource(R.drawable.register_checkbox_unchecked);
					isCheck = false;
				} else {
					check.setImageResource(R.drawable.register_checkbox_checked);
					isCheck = true;
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//重新获取当前的Imsi和Imei
		if(Utils.userStatus!=2&&Utils.userStatus!=3){
			imsiString = getImsi();
			imeiString = getImei();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; skipping it would leak the receiver past the
		// activity's lifetime.
		unregisterReceiver(checkNumReceiver);
	}
	
	//接收验证码广播，负责自动填写验证码
	private BroadcastReceiver checkNumReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.poicom.love.check_num_come")) {
				// Overwrites whatever the user typed with the code carried in the "checknum"
				// extra.
				String checkNum = intent.getExtras().getString("checknum");
				if (editCheck != null)
					editCheck.setText(checkNum);
			}
		}
	};

	private void register(String phone, String checkNum, String useType,
			String imei) {
		// Indeterminate and not cancelable, so Back cannot close it; it stays up until onResult or
		// onException dismisses it.
		pDialog = ProgressDialog.show(OrderActivity.this, "", "请稍等...", true,false);
		try {
			RegisterApi.register(mContext, phone, checkNum, useType, imei,
					new HttpApi.DataUpdater() {
						@Override
						public void onResult(String content) {
							// Dismissed before parsing so the dialog closes on every reply,
							// including a result string none of the branches match, which then
							// shows nothing.
							if (pDialog != null && pDialog.isShowing())
								pDialog.dismiss();
							final RegisterBean bean = HttpApi.jsonParse(content,RegisterBean.class);

							if (bean.getResult().equals("randnumerror"))
								runOnUiThread(new Runnable() {
									public void run() {
										Utils.showToast(OrderActivity.this,"您输入的短信验证码有误");
									}
								});
							else if (bean.getResult().equals("norandnum"))
								runOnUiThread(new Runnable() {
									public void run() {
										Utils.showToast(OrderActivity.this,"您未获取短信验证码");
									}
								});
							else if (bean.getResult().equals("samemobile"))
								runOnUiThread(new Runnable() {
									public void run() {
										Utils.showToast(OrderActivity.this,"该手机号码已被使用");
									}
								});
							else if (bean.getResult().equals("sameimei"))
								runOnUiThread(new Runnable() {
									public void run() {
										Utils.showToast(OrderActivity.this,"该手机设备已被使用");
									}
								});
							else if (bean.getResult().equals("formaterror"))
								runOnUiThread(new Runnable() {
									public void run() {
										Utils.showToast(OrderActivity.this,"数据格式错误");
									}
								});
							else if (bean.getResult().equals("success")) {
								// 保存注册的手机号码到偏好设置中
								PreferenceUtil.setPhoneNum(mContext,editPhone.getText().toString());
								runOnUiThread(new Runnable() {
									public void run() {
										// Routing depends on the usetype echoed in the reply, not
										// on which button was pressed.
										if (bean.getUsetype().equals("1")) {
											Intent intent = new Intent(
													OrderActivity.this,
													InformationActivity.class);
											intent.putExtra("useType", 2);
											startActivity(intent);
										} else if (bean.getUsetype().equals("2")) {
											Intent intent = new Intent(
													OrderActivity.this,
													BuyActivity.class);
											intent.putExtra("mobile", editPhone.getText().toString());
											intent.putExtra("orderType", 1);
											startActivity(intent);
										}
									}
								});
							}
						}

						@Override
						public void onException(Exception e) {
							// Dismissal and toast are both posted to the UI thread here, unlike in
							// onResult, where the dismiss happens before runOnUiThread.
							runOnUiThread(new Runnable() {
								public void run() {
									if (pDialog != null && pDialog.isShowing())
										pDialog.dismiss();
									Utils.showToast(OrderActivity.this, "网络错误");
								}
							});
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//更换设备（重置）的处理
	private void updateDevice(String phone, String checknum, String imsi, String imei) {
		pDialog = ProgressDialog.show(OrderActivity.this, "", "请稍等...", true,false);
		try {
			RegisterApi.updateDevice(mContext, phone, checknum, imsi, imei, new HttpApi.DataUpdater() {
				@Override
				public void onResult(String content) {
					if (pDialog != null && pDialog.isShowing())
						pDialog.dismiss();
					
					final UpdateDeviceBean bean = HttpApi.jsonParse(content, UpdateDeviceBean.class);
					
					// Result strings differ from register(): "matching" means the number is
					// already bound to this device, and "momobile" means the number has no
					// purchased service.
					if (bean.getResult().equals("randnumerror"))
						runOnUiThread(new Runnable() {
							public void run() {
								Utils.showToast(OrderActivity.this, "您输入的短信验证码有误");
							}
						});
					else if (bean.getResult().equals("norandnum"))
						runOnUiThread(new Runnable() {
							public void run() {
								Utils.showToast(OrderActivity.this, "您未获取短信验证码");
							}
						});
					else if (bean.getResult().equals("matching"))
						runOnUiThread(new Runnable() {
							public void run() {
								Utils.showToast(OrderActivity.this, "当前设备和手机号匹配，无须更换");
							}
						});
					else if (bean.getResult().equals("sameimei"))
						runOnUiThread(new Runnable() {
							public void run() {
								Utils.showToast(OrderActivity.this, "该手机设备已被使用");
							}
						});
					else if (bean.getResult().equals("momobile"))
						runOnUiThread(new Runnable() {
							public void run() {
								Utils.showToast(OrderActivity.this, "该手机号码未购买服务");
							}
						});
					else if (bean.getResult().equals("formaterror"))
						runOnUiThread(new Runnable() {
							public void run() {
								Utils.showToast(OrderActivity.this, "数据格式错误");
							}
						});
					else if (bean.getResult().equals("success")) {
						// 保存注册的手机号码到偏好设置中
						PreferenceUtil.setPhoneNum(mContext,editPhone.getText().toString());
						runOnUiThread(new Runnable() {
							public void run() {
								Utils.showToast(OrderActivity.this,"设备重置成功");
								// Starts LoginThread with the imei and imsi that were sent to the
								// server, then opens MainActivity; this activity is not finished,
								// so it stays on the back stack.
								new LoginThread(OrderActivity.this, imei, imsi).start();
								Intent intent = new Intent(OrderActivity.this,MainActivity.class);
								startActivity(intent);
							}
						});
					}
				}
				
				@Override
				public void onException(Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (pDialog != null && pDialog.isShowing())
								pDialog.dismiss();
							Utils.showToast(OrderActivity.this, "网络错误");
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getCheckNum(String phone) throws Exception {
		// Swapping the button for the spinner prevents a second request while one is pending; both
		// callbacks swap them back.
		getCheckNumBtn.setVisibility(View.GONE);
		pBar.setVisibility(View.VISIBLE);
		RegisterApi.getCheckNum(mContext, phone, new HttpApi.DataUpdater() {
			@Override
			public void onResult(String content) {
				// 接口返回后隐藏进度条，显示获取按钮
				runOnUiThread(new Runnable() {
					public void run() {
						pBar.setVisibility(View.GONE);
						getCheckNumBtn.setVisibility(View.VISIBLE);
					}
				});

				final CheckNumBean bean = HttpApi.jsonParse(content,CheckNumBean.class);
				// Server-side limits as shown in the toasts: "toomore" means at most 3 codes per
				// day, and "twominute" means requests must be at least 2 minutes apart.
				if (bean.getResult().equals("toomore"))
					runOnUiThread(new Runnable() {
						public void run() {
							Utils.showToast(OrderActivity.this, "一天最多只能获取3次短信验证码");
						}
					});
				else if (bean.getResult().equals("twominute"))
					runOnUiThread(new Runnable() {
						public void run() {
							Utils.showToast(OrderActivity.this, "两次获取短信验证码的时间间隔不能小于2分钟");
						}
					});
				else if (bean.getResult().equals("error"))
					runOnUiThread(new Runnable() {
						public void run() {
							Utils.showToast(OrderActivity.this, "系统错误，请联系管理员");
						}
					});
				else if (bean.getResult().equals("formaterror"))
					runOnUiThread(new Runnable() {
						public void run() {
							Utils.showToast(OrderActivity.this, "数据格式错误");
						}
					});
				else if (bean.getResult().equals("success"))
					runOnUiThread(new Runnable() {
						public void run() {
							Utils.showToast(OrderActivity.this,"验证码获取成功，请查看手机");
						}
					});
			}

			@Override
			public void onException(Exception e) {
				// 接口返回后隐藏进度条，显示获取按钮
				runOnUiThread(new Runnable() {
					public void run() {
						pBar.setVisibility(View.GONE);
						getCheckNumBtn.setVisibility(View.VISIBLE);
						Utils.showToast(OrderActivity.this, "网络错误");
					}
				});
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Delegates straight to the base class, so Back behaves as in BaseActivity.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Wraps Utils.showToast in runOnUiThread so it can be called from any thread.
	 */
	private void showToast(String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utils.showToast(OrderActivity.this,text);
			}
		});
	}
}

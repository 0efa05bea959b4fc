/*
 * Sells or renews the yearly service, depending on the orderType extra. onCreate resolves the
 * order type and phone number, and initView fills the account summary from preferences and wires
 * the two payment options and the pay button. Paying online goes through AlipayTool, and order()
 * is called only on its success code. Paying by card password calls order() directly. order()
 * sends the request through RegisterApi and, on a success reply, stores the new end date and
 * routes to the profile editor or the main screen.
 */
package com.nordelix.love.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.pay.AlipayTool;
import com.nordelix.love.R;
import com.nordelix.love.bean.Info;
import com.nordelix.love.bean.OrderBean;
import com.nordelix.love.net.HttpApi;
import com.nordelix.love.net.RegisterApi;
import com.nordelix.love.util.PreferenceUtil;
import com.nordelix.love.util.StringUtil;
import com.nordelix.love.util.Utils;

public class BuyActivity extends BaseActivity {
	/**
	 * 0 selects online payment through AlipayTool and 1 selects paying with a service-card
	 * recharge password. The two check buttons toggle it, and the pay button branches on it.
	 */
	private int payType = 0;
	private Button mCheck1, mCheck2, backBtn;
	private TextView mPriceTextView;
	private TextView mInfoTextView;
	private TextView mProductName;
	private EditText mPayPwdEditText;
	private TextView mPayInfoTextView;
	private TextView mPayBtn;
	private TextView mUserName;
	private TextView mUserAccount;
	private TextView mPhoneNum;
	private TextView mEndDate;
	private TextView mRestMoney;
	private Context mContext;
	private ProgressDialog pDialog;
	private LinearLayout mPayPwdArea;
	private Button mUserInfoBtn;
	private LinearLayout mUserInfoArea;
	private float mPrice = 365;
	private String phoneNum;
	//1.购买,其他.续费
	private int orderType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.buyservice);
		Intent intent = getIntent();
		try {
			// getExtras() returns null when the intent carries no extras. The NullPointerException
			// that follows is caught, and the screen falls back to a purchase with no phone
			// number.
			orderType = intent.getExtras().getInt("orderType", 1);
			phoneNum = intent.getExtras().getString("mobile");
		} catch (NullPointerException e) {
			orderType = 1;
			phoneNum = "";
		}
		// A missing or empty mobile extra falls back to the phone number stored in preferences,
		// which order() later sends as the mobile field.
		if (phoneNum == null || phoneNum.equals("")) {
			phoneNum = PreferenceUtil.getPhoneNum(mContext);
		}
		initView();
	}

	private void initView() {
		backBtn = (Button) findViewById(R.id.buy_back);
		mCheck1 = (Button) findViewById(R.id.info_check1);
		mCheck2 = (Button) findViewById(R.id.info_check2);
		mPriceTextView = (TextView) findViewById(R.id.price);
		mInfoTextView = (TextView) findViewById(R.id.product_info);
		mPayPwdEditText = (EditText) findViewById(R.id.money_num);
		mPayBtn = (TextView) findViewById(R.id.paymoney);
		mPayInfoTextView = (TextView) findViewById(R.id.payinfo);
		mPayPwdArea = (LinearLayout) findViewById(R.id.money_pwd_area);
		mProductName = (TextView) findViewById(R.id.product_name);
		// Password entry starts hidden because payment starts on the online option (payType 0).
		mPayPwdArea.setVisibility(View.GONE);

		mUserInfoArea = (LinearLayout) findViewById(R.id.useinfo_area);
		mUserName = (TextView) findViewById(R.id.oldman_name);
		mEndDate = (TextView) findViewById(R.id.enddate);
		mUserAccount = (TextView) findViewById(R.id.useraccount);
		mPhoneNum = (TextView) findViewById(R.id.phone_num);
		mRestMoney = (TextView) findViewById(R.id.rest_money);
		mUserInfoBtn = (Button) findViewById(R.id.detail_info);

		// Opens InformationActivity with an Info built from the stored profile preferences.
		mUserInfoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BuyActivity.this,
						InformationActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("info", getInfo());
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		});
		mUserName.setText(" " + PreferenceUtil.getUserName(mContext));
		mEndDate.setText(" " + PreferenceUtil.getEndDate(mContext));
		mUserAccount.setText(" " + PreferenceUtil.getUserAccount(mContext));
		mPhoneNum.setText(" " + PreferenceUtil.getPhoneNum(mContext));
		// Shows subDateToNow of the stored system date and end date, minus one, as an amount. For
		// example, a result of 100 displays " 99元".
		int restMoney = StringUtil.subDateToNow(
				PreferenceUtil.getSysDate(mContext),
				PreferenceUtil.getEndDate(mContext)) -1;
		mRestMoney.setText(" " + restMoney + "元");

		// For a purchase, the account details appear only when Utils.userStatus is positive. A
		// renewal always shows them.
		if (orderType == 1) {
			if (Utils.userStatus > 0) {
				mUserInfoArea.setVisibility(View.VISIBLE);
				mUserInfoBtn.setVisibility(View.VISIBLE);
			}else {				
				mUserInfoArea.setVisibility(View.GONE);
				mUserInfoBtn.setVisibility(View.GONE);
			}
			mProductName.setText("365关爱您服务年费——购买");
		} else {
			mUserInfoArea.setVisibility(View.VISIBLE);
			mUserInfoBtn.setVisibility(View.VISIBLE);
			mProductName.setText("365关爱您服务年费——续费");
		}

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mCheck1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only on an actual switch, so tapping the option already selected changes
				// nothing.
				if (payType != 0) {
					mCheck1.setBackgroundResource(R.drawable.register_checkbox_checked);
					mCheck2.setBackgroundResource(R.drawable.register_checkbox_unchecked);
					mPayInfoTextView.setText("通过支付宝在线支付");
					mPayPwdArea.setVisibility(View.GONE);
					payType = 0;
				}
			}
		});
		mCheck2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (payType != 1) {
					mCheck2.setBackgroundResource(R.drawable.register_checkbox_checked);
					mCheck1.setBackgroundResource(R.drawable.register_checkbox_unchecked);
					mPayInfoTextView.setText("通过已购买服务卡充值密码支付");
					mPayPwdArea.setVisibility(View.VISIBLE);
					payType = 1;
				}
			}
		});
		// Local names for the payType values tested in the pay handler below.
		final int ALIBA_PAY = 0;
		final int PWD_PAY = 1;
		mPayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in this order. More than 1095 days left blocks payment of either
				// kind. Otherwise an empty password blocks payment only while the password area is
				// shown, which is in card mode. Only after both checks does the chosen payment
				// method run.
				if (StringUtil.subDateToNow(
						PreferenceUtil.getSysDate(mContext),
						PreferenceUtil.getEndDate(mContext)) > 1095 /*3年*/) {
					Utils.showToast(mContext, "您剩余使用年限多于3年,暂不需要续费!");
				} else if (mPayPwdEditText.isShown()
						&& mPayPwdEditText.getText().toString().equals("")) {
					Utils.showToast(mContext, "请输入充值密码");
				} else if (payType == ALIBA_PAY) {
					AlipayTool alipay = new AlipayTool(mContext, BuyActivity.this);
					alipay.setOnPayResult(new AlipayTool.PayResult() {

						@Override
						public void onResult(String result, String ordernumber) {
							// Only the result "9000" records the order, and any other result from
							// AlipayTool is dropped without a message. Paytype "1" marks an online
							// payment, and the card number is left empty.
							if (TextUtils.equals(result, "9000")) {
								order(ordernumber, String.valueOf(orderType), getImei(),
										phoneNum, "1", "");
							}

						}
					});
					// 订单描述
					String productName = "365关爱您服务";
					String productDesc = "365关爱您服务";
					String price = "365";

					alipay.pay(productName, productDesc, price);

				} else if (payType == PWD_PAY) {
					// Card payment needs no online step, so an order number is taken from
					// AlipayTool.getOutTradeNo(). The order is sent at once with paytype "2" and
					// the typed password.
					order(AlipayTool.getOutTradeNo(), String.valueOf(orderType), getImei(),
							phoneNum, "2", mPayPwdEditText.getText()
									.toString());
				}
			}
		});
	}
	/**
	 * Each field defaults to "" when its key was never saved, so the returned Info never holds a
	 * null string.
	 */
	private Info getInfo() {
		Info info = new Info();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		info.setNameString(sp.getString("userName", ""));
		info.setSexString(sp.getString("userSex", ""));
		info.setAreaString(sp.getString("userArea", ""));
		info.setAddrString(sp.getString("userAddr", ""));
		info.setNoString(sp.getString("userNO", ""));
		info.setName1String(sp.getString("contactName1", ""));
		info.setReal1String(sp.getString("contactReal1", ""));
		info.setPhone1String(sp.getString("contactPhone1", ""));
		info.setName2String(sp.getString("contactName2", ""));
		info.setReal2String(sp.getString("contactReal2", ""));
		info.setPhone2String(sp.getString("contactPhone2", ""));
		info.setName3String(sp.getString("contactName3", ""));
		info.setReal3String(sp.getString("contactReal3", ""));
		info.setPhone3String(sp.getString("contactPhone3", ""));
		info.setLikeString(sp.getString("userLike", ""));
		info.setSickString(sp.getString("userSick", ""));
		info.setRemarkString(sp.getString("userRemark", ""));
		return info;
	}
	/**
	 * Shows a non-cancelable wait dialog and sends the order through RegisterApi. The callback
	 * dismisses the dialog, parses the reply into OrderBean and maps its result string to a toast.
	 * Exceptions thrown while starting the request are only printed.
	 */
	private void order(String ordernumber, String ordertype, String devnumber,
			String mobile, String paytype, String cardnum) {
		pDialog = ProgressDialog
				.show(this, "", "请稍等...", true, false);
		try {
			RegisterApi.order(mContext, ordernumber, ordertype, devnumber,
					mobile, paytype, cardnum, new HttpApi.DataUpdater() {

						@Override
						public void onResult(String content) {
							if (pDialog != null && pDialog.isShowing()) {
								pDialog.dismiss();
							}
							OrderBean bean = HttpApi.jsonParse(content,
									OrderBean.class);
							// Each known failure result gets its own toast. A result outside these
							// four strings only dismisses the dialog.
							if (bean.getResult().equals("formaterror")) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Utils.showToast(BuyActivity.this,
												"对不起，上传的参数有误");

									}
								});
							} else if (bean.getResult().equals("cardnumerror")) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Utils.showToast(BuyActivity.this,
												"充值密码有误");
									}
								});
							} else if (bean.getResult().equals("error")) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Utils.showToast(BuyActivity.this,
												"保存错误");
									}
								});
							} else if (bean.getResult().equals("success")) {
								// The new end date is stored before the UI step, so screens opened
								// next read the updated value.
								Utils.userType = 1;
								PreferenceUtil.setEndDate(mContext,
										bean.getEnddate());
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// A purchase always leads to the profile editor with
										// useType 1 and editFlag 1. A renewal goes to MainActivity
										// when a user number is already stored. Otherwise it opens
										// the profile editor with editFlag 1 and no useType extra.
										if (orderType==1) {
											Utils.userStatus=1;
											Intent intent = new Intent(BuyActivity.this, InformationActivity.class);
											intent.putExtra("useType", 1);
											Bundle bundle2 = new Bundle();
											bundle2.putSerializable("info", getInfo());
											intent.putExtras(bundle2);
											intent.putExtra("editFlag", 1);
											startActivity(intent);
											Utils.showToast(BuyActivity.this, "订购成功");
										}else {
											if (!PreferenceUtil.getUseNo(mContext).equals("")) {
												Intent intent = new Intent(BuyActivity.this, MainActivity.class);
												startActivity(intent);
												Utils.showToast(BuyActivity.this,"续费成功");
											} else {
												Utils.userStatus=1;
												Intent intent = new Intent(BuyActivity.this, InformationActivity.class);
												Bundle bundle2 = new Bundle();
												bundle2.putSerializable("info", getInfo());
												intent.putExtras(bundle2);
												intent.putExtra("editFlag", 1);
												startActivity(intent);
												Utils.showToast(BuyActivity.this,"续费成功");
											}
										} 
									}
								});
							}
						}

						@Override
						public void onException(Exception e) {
							// A network failure dismisses the dialog and shows a toast on the UI
							// thread, and nothing is retried.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (pDialog != null && pDialog.isShowing()) {
										pDialog.dismiss();
									}
									Utils.showToast(BuyActivity.this, "网络错误");
								}
							});
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

/*
 * STAND-IN for the Alipay payment SDK, a billing service that can't be had here. It takes no
 * money and reaches no server: every pay() reports an unpaid result ("6001") with a new order
 * number. Only a test's own call to setPaidForTest(true) makes it report "9000" (paid).
 */
package com.alipay.sdk.pay;

import android.app.Activity;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers pay() with a fixed status through the listener on the UI thread and ignores subject,
 * body and price, which a real Alipay order carries as its item and amount.
 */
public class AlipayTool {

	public interface PayResult {
		void onResult(String result, String ordernumber);
	}

	private static boolean paidForTest = false;
	private static final AtomicInteger sequence = new AtomicInteger();

	private final Activity activity;
	private PayResult payResult;

	public AlipayTool(Context context, Activity activity) {
		this.activity = activity;
	}

	public void setOnPayResult(PayResult payResult) {
		this.payResult = payResult;
	}

	/** Reports the result on the UI thread, as the SDK does after its own payment screen. */
	public void pay(String subject, String body, String price) {
		final String orderNumber = getOutTradeNo();
		final String status = paidForTest ? "9000" : "6001";
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (payResult != null) {
					payResult.onResult(status, orderNumber);
				}
			}
		});
	}

	/** A new order number on each call: the time to the second and a running count. */
	public static String getOutTradeNo() {
		String time = new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date());
		return time + String.format(Locale.US, "%04d", sequence.incrementAndGet() % 10000);
	}

	/** For tests only: whether pay() reports a paid result. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}
}

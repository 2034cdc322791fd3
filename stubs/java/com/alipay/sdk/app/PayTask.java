// Stand-in for the Alipay SDK (billing, not rebuilt): there is no Alipay here, so every payment
// answers unpaid, in Alipay's result text form.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	/**
	 * Ignores both arguments, unlike Alipay's, which pays the given order.
	 */
	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}

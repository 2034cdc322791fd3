/*
 * Keeps one static progress dialog for the whole app. Showing a new dialog first dismisses any
 * that is already showing, and dismissing also clears the field. Both methods hand their work to
 * the main thread, so the shared field is only read and written there.
 */
package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * 加载框：显示和关闭都在UI线程执行，可从任意线程调用
 */
public class PoolSdkDialog {

	private static ProgressDialog loadingDialog;

	public static void showLoadingDialog(final Activity activity, final String msg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing()) {
					return;
				}
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				loadingDialog = new ProgressDialog(activity);
				loadingDialog.setMessage(msg);
				loadingDialog.setCancelable(false);
				loadingDialog.show();
			}
		});
	}

	public static void dismissLoadingDialog() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				loadingDialog = null;
			}
		});
	}
}

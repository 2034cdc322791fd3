/*
 * Receives U8Platform's results. Login and pay report 1 on success and 0 on failure. Init codes
 * arrive in onInitResult, and other pool-SDK codes arrive in onCallFuncResult.
 */
package com.raldeto.sdk.platform;

import com.raldeto.sdk.ProductQueryResult;
import com.raldeto.sdk.verify.UToken;

import java.util.List;

public interface U8InitListener {

	void onInitResult(int code, String msg);

	void onLoginResult(int code, UToken data);

	void onSwitchAccount(UToken data);

	void onLogout();

	void onForceRelogin();

	void onPayResult(int code, String msg);

	void onProductQueryResult(List<ProductQueryResult> result);

	void onCallFuncResult(int code, String msg);
}

// Stand-in for the WeChat SDK (sign-in and billing, not rebuilt): no WeChat app is here, so every
// request is refused; the requests are kept in `sent` so a run or a test can see what the app asked.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	public static final List<BaseReq> sent = new ArrayList<>();

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				// Always false here, while the real registerApp returns true once the app is
				// registered with WeChat.
				return false;
			}

			public boolean sendReq(BaseReq req) {
				sent.add(req);
				return false;
			}
		};
	}
}

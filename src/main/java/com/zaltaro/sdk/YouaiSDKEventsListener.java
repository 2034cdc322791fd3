package com.zaltaro.sdk;

import android.content.Intent;

/**
 * YouaiSDK 的事件回调: code 为 YouaiSDK 的 *_CODE, data 为页面 sdk:// 链接的参数 (可为 null)
 */
public interface YouaiSDKEventsListener {
	/**
	 * data may be null, so listeners must check it.
	 */
	void onEventDispatch(int code, Intent data);
}

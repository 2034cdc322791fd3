/*
 * Read-only pair that U8Platform.trackEvent passes unchanged, as type and map, to
 * PoolSdkHelper.trackEvent.
 */
package com.raldeto.sdk;

import java.util.Map;

// 页面 trackEvent 的参数：事件类型和事件内容
public class ReportParams {

	private String eventType;
	private Map<String, Object> eventValue;

	public String getEventType() {
		return eventType;
	}

	public Map<String, Object> getEventValue() {
		return eventValue;
	}
}

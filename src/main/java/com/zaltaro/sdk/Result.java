/*
 * Parses a semicolon-separated key={value} result string and turns it into a message for the page,
 * preferring memo over the status code.
 */
package com.zaltaro.sdk;

/**
 * 支付宝返回结果: resultStatus={9000};memo={...};result={...}
 */
public class Result {
	private String resultStatus = "";
	private String memo = "";

	public Result(String rawResult) {
		if (rawResult == null) {
			return;
		}
		// Example: "resultStatus={6001};memo={};result={}" gives status 6001 and an empty memo, so
		// getResult returns the 6001 text.
		for (String item : rawResult.split(";")) {
			if (item.startsWith("resultStatus")) {
				resultStatus = getValue(item, "resultStatus");
			} else if (item.startsWith("memo")) {
				memo = getValue(item, "memo");
			}
		}
	}

	private String getValue(String item, String key) {
		String prefix = key + "={";
		// An item without the braces yields "". A value containing ';' has already been split
		// apart at this point, so it also yields "".
		if (!item.startsWith(prefix) || !item.endsWith("}")) {
			return "";
		}
		return item.substring(prefix.length(), item.length() - 1);
	}

	// 给页面显示的文字: 有 memo 用 memo, 否则按状态码
	public String getResult() {
		if (memo.length() > 0) {
			return memo;
		}
		if ("9000".equals(resultStatus)) {
			return "支付成功";
		} else if ("8000".equals(resultStatus)) {
			return "支付结果确认中";
		} else if ("6001".equals(resultStatus)) {
			return "支付已取消";
		} else if ("6002".equals(resultStatus)) {
			return "网络连接出错";
		}
		return "支付失败";
	}
}

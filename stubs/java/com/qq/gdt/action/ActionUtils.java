// Stand-in for the GDT (Tencent ads) SDK's purchase report, an ad service: recorded in GDTAction.actions.
package com.qq.gdt.action;

public class ActionUtils {
	public static void onPurchase(String type, String name, String id, int num, String channel, String currency, int value, boolean success) {
		// Records only id, currency, value and success; type, name, num and channel are dropped,
		// while the real SDK reports them.
		GDTAction.actions.add("PURCHASE:" + id + ":" + currency + ":" + value + ":" + success);
	}
}

// Stand-in for the GDT (Tencent ads) user-action SDK, an ad service that can't be had here:
// it records what it is told, so a run or a test can see the actions the app reports.
package com.qq.gdt.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GDTAction {
	public static final List<String> actions = new ArrayList<>();

	public static void init(Context context, String userActionSetId, String appSecretKey) {
		actions.add("init:" + userActionSetId);
	}

	public static void logAction(String action) {
		actions.add(action);
	}

	public static void logAction(String action, JSONObject params) {
		actions.add(action + ":" + params);
	}
}

/*
 * Lazily created singleton whose lifecycle methods each forward one Activity or permission
 * callback, with the same arguments, to the matching static PoolSdkHelper method. It keeps no
 * state of its own.
 */
package com.raldeto.sdk;

import android.content.Intent;

import com.sybevio.app.sdk.framework.PoolSdkHelper;

/**
 * 生命周期转发给 poolsdk
 */
public class U8SDK {

	private static U8SDK instance;

	/**
	 * Builds the instance on first use. Since the class has no other fields, any instance behaves
	 * the same as another.
	 */
	public static U8SDK getInstance() {
		if (instance == null) {
			instance = new U8SDK();
		}
		return instance;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		PoolSdkHelper.onActivityResult(requestCode, resultCode, data);
	}

	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		PoolSdkHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void onStart() {
		PoolSdkHelper.onStart();
	}

	public void onPause() {
		PoolSdkHelper.onPause();
	}

	public void onResume() {
		PoolSdkHelper.onResume();
	}

	public void onNewIntent(Intent intent) {
		PoolSdkHelper.onNewIntent(intent);
	}

	public void onStop() {
		PoolSdkHelper.onStop();
	}

	public void onDestroy() {
		PoolSdkHelper.onDestroy();
	}

	public void onRestart() {
		PoolSdkHelper.onRestart();
	}
}

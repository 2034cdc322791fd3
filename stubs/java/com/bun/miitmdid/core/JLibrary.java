// Stand-in for the MSA OAID library (a device service with native code): nothing to load here.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
	public static void InitEntry(Context context) {
	}
}

/*
 * Loads SDK settings into a static map from the attributes of every tag in the assets file
 * poolsdk.xml, then adds up to two channel parameters from PackerNg's market string. Callers read
 * values with getConfigByKey, so readPoolSdkConfigData must run first or every key reads as empty.
 */
package com.sybevio.app.sdk.framework;

import android.content.Context;

import com.mcxiaoke.packer.helper.PackerNg;

import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PoolSdkConfig {

	/**
	 * Static and never cleared, so values survive repeated reads.
	 */
	private static HashMap<String, String> configMap = new HashMap<>();

	/*
	 * 读取poolsdk.xml文件
	 */
	public static void readPoolSdkConfigData(Context context) {
		// 1.打开assets中的配置文件
		try (InputStream in = context.getResources().getAssets().open("poolsdk.xml")) {

			// 2.使用XmlPullParserFactory解析XML内容
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(in, "UTF-8");
			int evtType = xpp.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						for (int i = 0; i < xpp.getAttributeCount(); i++) {
							String value = xpp.getAttributeValue(i);
							// The first occurrence of an attribute name wins, across all tags and
							// across repeated calls.
							if (!configMap.containsKey(xpp.getAttributeName(i))) {
								// Each value goes through PoolEncryptionTools.getDecString before
								// it is stored.
								configMap.put(xpp.getAttributeName(i), PoolEncryptionTools.getDecString(value));
							}
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					default:
						break;
				}

				evtType = xpp.next();
			}

			String market = PackerNg.getMarket(context);
			System.out.print("market:");
			System.out.print(market);
			if (market != null && !"".equals(market)) {
				// Splits on '^': "x^y^z" gives channelparameter1 "x" and channelparameter2 "y",
				// later parts are ignored, and these put calls overwrite same-named keys from the
				// XML.
				String[] arr = market.split("\\^");
				configMap.put("channelparameter1", arr[0]);
				if (arr.length > 1) {
					configMap.put("channelparameter2", arr[1]);
				}
			}

		} catch (Exception e) {
			// Any failure, including a missing asset, stops reading; keys stored so far remain.
			e.printStackTrace();
		}
		PoolSdkLog.logError("========");
		PoolSdkLog.logError(configMap.toString());
	}

	public static String getConfigByKey(String key) {
		// Absent keys return the empty string instead of null.
		if (configMap.containsKey(key)) {
			return configMap.get(key);
		} else {
			return "";
		}

	}
}

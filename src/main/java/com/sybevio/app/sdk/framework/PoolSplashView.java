/*
 * Shows each image under the poolsdk_splash assets folder in turn, for two seconds each, in a
 * full-screen overlay added to the Activity's window, then removes it and calls onFinish. A
 * Handler on the main looper drives the sequence, with count holding the number of images left.
 * With no images, the overlay is removed and onFinish is called before showSplashView returns.
 */
package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * 用于控制闪屏的显示和轮询
 * 
 * 
 */
public class PoolSplashView {
	private int count = 0;
	/**
	 * Starts empty, so the length checks still work when listing the assets throws.
	 */
	private String[] assetPaths = {};

	public void showSplashView(final Activity activity, final PoolSplashListener poolSplashListener) {
		count = 0;
		final RelativeLayout rl = new RelativeLayout(activity);
		rl.setBackgroundColor(Color.TRANSPARENT);

		// --初始化组件---
		final ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rl.addView(imageView, imageViewParams);

		try {
			assetPaths = activity.getAssets().list("poolsdk_splash");

		} catch (IOException e) {
			PoolSdkLog.logError("load assets splash error", e);
		}
		PoolSdkLog.logInfo("assetsPaths size " + assetPaths.length);
		count = assetPaths.length;
		if (assetPaths.length > 0) {
			try {
				InputStream in = activity.getAssets().open("poolsdk_splash/" + assetPaths[0]);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				imageView.setImageBitmap(bitmap);

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		final WindowManager windowManager = activity.getWindowManager();
		windowManager.addView(rl, createWMParams());
		Handler handler = new Handler(activity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// With three assets, count starts at 3 and image 0 shows. After 2 s count is 2 and
				// index 3-2=1 shows; after 4 s count is 1 and index 2 shows; after 6 s count is 0
				// and the overlay is removed.
				count--;
				if (count > 0) {
					try {
						InputStream in = activity.getAssets().open("poolsdk_splash/" + assetPaths[assetPaths.length - count]);
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						imageView.setImageBitmap(bitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The message code serves only as a token; every message advances the sequence
					// in the same way.
					sendEmptyMessageDelayed(count, 2000);
				} else {
					windowManager.removeView(rl);
					poolSplashListener.onFinish();
				}
			}
		};
		if (count > 0) {
			handler.sendEmptyMessageDelayed(count, 2000);
		} else {
			windowManager.removeView(rl);
			poolSplashListener.onFinish();
		}

	}

	private ViewGroup.LayoutParams createWMParams() {
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		wmParams.format = PixelFormat.TRANSLUCENT;
		// Not focusable, so key input still reaches the window underneath while the overlay covers
		// it.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.x = 0;
		return wmParams;
	}

}

/*
 * WebView that clips its drawing to a rounded rectangle once setRadius gives a positive radius;
 * with radius 0 it draws as a plain WebView.
 */
package com.zaltaro.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.webkit.WebView;

/**
 * 圆角 WebView: 绘制裁剪到 width x height、圆角半径 radius 的圆角矩形
 */
public class CusWebView extends WebView {
	private int mWidth;
	private int mHeight;
	private float mRadius;

	public CusWebView(Context context) {
		super(context);
	}

	public void setRadius(int width, int height, float radius) {
		mWidth = width;
		mHeight = height;
		mRadius = radius;
		// invalidate makes the new clip take effect on the next draw.
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		if (mRadius > 0) {
			// 画布随滚动平移, 圆角矩形跟着可见区域走
			Path path = new Path();
			// Width and height are the values passed to setRadius, not the view's measured size.
			path.addRoundRect(new RectF(getScrollX(), getScrollY(), getScrollX() + mWidth, getScrollY() + mHeight),
					mRadius, mRadius, Path.Direction.CW);
			canvas.clipPath(path);
		}
		super.draw(canvas);
	}
}

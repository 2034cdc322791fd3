/*
 * Attaches a global-layout listener to the first child of the activity's content view. Whenever
 * the visible window height changes, it sets that child's height to follow it, so a full-screen
 * page shrinks while the soft keyboard is open. The content view must already be set, because
 * attach reads getChildAt(0).
 */
package com.zaltaro.sdk;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 全屏时软键盘不会让页面缩小 (Android bug 5497):
 * 布局变化时把内容视图的子视图高度改为可见区域的高度
 */
public class AndroidBug5497Workaround {
	private View mChildOfContent;
	/**
	 * Last visible height acted on; it starts at 0, so the first layout with a nonzero height
	 * always resizes.
	 */
	private int usableHeightPrevious;

	public static void assistActivity(Activity activity) {
		new AndroidBug5497Workaround().attach(activity);
	}

	protected AndroidBug5497Workaround() {
	}

	private void attach(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		mChildOfContent = content.getChildAt(0);
		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				possiblyResizeChildOfContent();
			}
		});
	}

	private void possiblyResizeChildOfContent() {
		Rect r = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame(r);
		int usableHeightNow = r.bottom - r.top;
		if (usableHeightNow != usableHeightPrevious) {
			int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
			int heightDifference = usableHeightSansKeyboard - usableHeightNow;
			ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
			// Example: a root of 2000 and a visible height of 1200 give a difference of 800, which
			// is above 500, so the child gets 1200. A visible height of 1900 gives 100, so the
			// child gets the full 2000.
			if (heightDifference > usableHeightSansKeyboard / 4) {
				// 键盘弹出
				params.height = usableHeightSansKeyboard - heightDifference;
			} else {
				// 键盘收起
				params.height = usableHeightSansKeyboard;
			}
			mChildOfContent.requestLayout();
			usableHeightPrevious = usableHeightNow;
		}
	}
}

/*
 * Detects the soft keyboard indirectly, from changes in layout height, and reports them to a
 * single listener.
 */
package com.caltario.appcoldchain.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 能感知软键盘弹出和收起的RelativeLayout
 */
public class InputMethodRelativeLayout extends RelativeLayout {
	/**
	 * Only one listener is kept: setting another replaces it, and setting null turns the callbacks
	 * off.
	 */
	private OnSizeChangedListenner onSizeChangedListenner;

	public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListenner(OnSizeChangedListenner listenner) {
		this.onSizeChangedListenner = listenner;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 宽度不变时高度变小为软键盘弹出，变大为软键盘收起；首次布局不通知
		if (onSizeChangedListenner != null && oldh != 0 && w == oldw && h != oldh) {
			onSizeChangedListenner.onSizeChange(h < oldh, w, h);
		}
	}

	public interface OnSizeChangedListenner {
		void onSizeChange(boolean isShow, int w, int h);
	}
}

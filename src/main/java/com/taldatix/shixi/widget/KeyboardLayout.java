/*
 * Infers soft keyboard state from its own layout bottom and reports it to a KeyboardStateListener.
 * The largest bottom seen is kept as fullHeight: the first layout reports -1, a smaller bottom
 * reports -3, and a return to fullHeight after that reports -2. Back key releases are also passed
 * to a DoBackListener before the input method handles them.
 */
package com.taldatix.shixi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class KeyboardLayout extends LinearLayout {
	private static final String TAG = KeyboardLayout.class.getSimpleName();

	private KeyboardStateListener stateListener;// 接口：主要用于监听键盘显示状态
	
	private boolean keyboardShown;
	private int fullHeight;
	private boolean keyboardClosing;

	private DoBackListener backListener;
	
	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public KeyboardLayout(Context context) {
		super(context);
	}

	/**
	 * 监听back键，抬起时回调backListener
	 * 
	 */
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			// The event still goes to super afterwards, so default back handling continues.
			if (backListener != null)
				backListener.onBack();
		}
		return super.dispatchKeyEventPreIme(event);
	}

	/**
	 * 重写onLayout方法，通过键盘状态显示变量来监听键盘显示状态 ,小于fullHeight属于键盘弹起，
	 * 
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// keyboardShown turns true on the first layout and is never reset in this class, so it
		// marks that fullHeight has been recorded.
		if (keyboardShown == false) {
			keyboardShown = true;
			fullHeight = b;
			if (stateListener != null)
				stateListener.onStateChanged(-1);
		} else {
			if (fullHeight < b) {
				fullHeight = b;
			}
		}
		// 显示键盘过程中
		if (keyboardShown && fullHeight > b) {
			// 输入法刚显示出来
			keyboardClosing = true;
			// -3 is sent on every layout while the bottom stays below fullHeight, e.g. a bottom of
			// 1000 against 1800.
			if (stateListener != null) {
				stateListener
						.onStateChanged(-3);
			}
		}
		// 键盘关闭之后
		if (keyboardShown == true && keyboardClosing == true
				&& fullHeight == b) {
			// When the bottom is back at 1800, -2 is sent once, because keyboardClosing is cleared
			// here.
			keyboardClosing = false;
			if (stateListener != null) {
				stateListener
						.onStateChanged(-2);
			}
		}
	}

	public void setDoBackListener(DoBackListener backListener) {
		this.backListener = backListener;
	}
	
	public void setOnkbdStateListener(KeyboardStateListener listener) {
		stateListener = listener;
	}

	public interface DoBackListener {
		public void onBack();
	}
	/**
	 * 自定义KeyboardStateListener
	 *
	 */
	public interface KeyboardStateListener {
		public void onStateChanged(int state);
	}

}

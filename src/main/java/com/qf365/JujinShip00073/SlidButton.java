/*
 * An image that works as an on/off switch. Each click flips the stored state and swaps the on or
 * off picture through setCurrStatus, then passes the new state to the registered listener, if one
 * is set.
 */
package com.qf365.JujinShip00073;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

// 开关按钮：点击切换开/关状态，并通知监听者
public class SlidButton extends ImageView {
	private boolean checked = false;
	private OnChangedListener listener;

	public SlidButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCurrStatus(false);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrStatus(!checked);
				if (listener != null) {
					listener.OnChanged(checked);
				}
			}
		});
	}

	/**
	 * Changes the state and picture without calling the listener, so code can set the starting
	 * state quietly.
	 */
	public void setCurrStatus(boolean status) {
		checked = status;
		setImageResource(status ? R.drawable.sild_bg_on : R.drawable.sild_bg_off);
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public interface OnChangedListener {
		void OnChanged(boolean checkState);
	}
}

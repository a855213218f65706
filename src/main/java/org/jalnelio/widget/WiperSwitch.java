/*
 * A clickable CompoundButton that notifies at most one listener of the new state after each
 * toggle.
 */
package org.jalnelio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关控件。setChecked 只改变显示的状态，OnChangedListener 只在用户点击时收到新状态。
 */
public class WiperSwitch extends CompoundButton {
	private OnChangedListener listener;

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void toggle() {
		// Clicks go through toggle and setChecked does not, so only user-driven changes notify the
		// listener.
		super.toggle();
		// With no listener set, the state still changes.
		if (listener != null) {
			listener.OnChanged(this, isChecked());
		}
	}

	public interface OnChangedListener {
		void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
	}
}

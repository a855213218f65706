/*
 * A CompoundButton usable from layout XML; it adds only the two-argument constructor.
 */
package org.jalnelio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/** 开关按钮，点击切换开和关 */
public class CheckSwitchButton extends CompoundButton {

	public CheckSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * Stand-in for the XG push SDK's click result (a push service, not rebuilt): the custom content
 * of the clicked notification.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
	private final String customContent;

	XGPushClickedResult(String customContent) {
		this.customContent = customContent;
	}

	public String getCustomContent() {
		return customContent;
	}
}

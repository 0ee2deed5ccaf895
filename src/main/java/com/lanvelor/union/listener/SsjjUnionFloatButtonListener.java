/*
 * Two no-argument callbacks, one for each end of the float window's lifetime.
 */
package com.lanvelor.union.listener;

public interface SsjjUnionFloatButtonListener {
	/**
	 * SDK浮标的窗口被创建了.
	 */
	public void sdkUIOpen();

	/**
	 * SDK浮标的窗口被销毁了.
	 */
	public void sdkUIClose();
}

package com.lanvelor.union.listener;

/**
 * Both outcomes carry a message string, and there is no cancel callback.
 */
public interface SsjjUnionInitListener {
	/**
	 * 初始化成功
	 * 
	 * @param massage
	 */
	public void onInitSucceed(String massage);

	/**
	 * 初始化失败
	 * 
	 * @param massage
	 */
	public void onInitFailed(String massage);
}

/*
 * Callback for opening the VIP center page, ending in success, failure with a message, or cancel.
 */
package com.lanvelor.union.listener;

public interface SsjjUnionEnterVipUIListener {

	/**
	 * 进入VIP中心页面成功
	 */
	public void onEnterUISucceed();

	/**
	 * 进入VIP中心页面失败
	 * 
	 * @param massage
	 */
	public void onEnterUIFailed(String massage);

	/**
	 * 已取消进入VIP中心页面
	 */
	public void onEnterUICancel();

}

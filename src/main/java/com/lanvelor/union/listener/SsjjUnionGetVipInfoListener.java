/*
 * Callback for a VIP info request: success passes an SsjjUser, failure a message, and cancel
 * nothing.
 */
package com.lanvelor.union.listener;

import com.lanvelor.union.entry.SsjjUser;

public interface SsjjUnionGetVipInfoListener {

	/**
	 * @param user
	 */
	public void onGetInfoSucceed(SsjjUser user);
	
	/**
	 * @param massage
	 */
	public void onGetInfoFailed(String massage);
	
	public void onGetVipInfoCancel();
}

package com.lanvelor.union.listener;

import com.lanvelor.union.entry.SsjjUser;

/**
 * Success passes an SsjjUser; failure passes only a message.
 */
public interface SsjjUnionLogoutListener {
	/**
	 * 退出成功
	 * @param user
	 */
	public void logoutSucceed(SsjjUser user);
	
	/**
	 * 退出失败
	 * @param massage
	 */
	public void logoutFailed(String massage);
	
	/**
	 * 退出取消
	 */
	public void logoutCancel();
}

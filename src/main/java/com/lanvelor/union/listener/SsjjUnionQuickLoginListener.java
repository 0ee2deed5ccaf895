package com.lanvelor.union.listener;

import com.lanvelor.union.entry.SsjjUser;

/**
 * Has no cancel callback, unlike SsjjUnionLoginListener.
 */
public interface SsjjUnionQuickLoginListener {
	/**
	 * 快速登录成功
	 * 
	 * @param user
	 */
	public void onLoginSucceed(SsjjUser user);

	/**
	 * 快速登录失败
	 * 
	 * @param massage
	 */
	public void onLoginFailed(String massage);
}

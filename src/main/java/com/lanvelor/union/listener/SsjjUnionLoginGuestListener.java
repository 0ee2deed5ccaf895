package com.lanvelor.union.listener;

/**
 * Success has no user argument, unlike SsjjUnionLoginListener.onSucceed.
 */
public interface SsjjUnionLoginGuestListener {
	/**
	 * 游客登录成功
	 */
	public void onLoginGuestSucceed();

	/**
	 * 游客登录失败
	 * 
	 * @param massage
	 */
	public void onLoginGuestFailed(String massage);

	/**
	 * 游客登录取消
	 * 
	 * @param massage
	 */
	public void onLoginGuestCancel(String massage);
}

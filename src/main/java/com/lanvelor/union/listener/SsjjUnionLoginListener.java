package com.lanvelor.union.listener;

import com.lanvelor.union.entry.SsjjUser;

/**
 * Success hands over the base SsjjUser; cast to the subclass to read its fields.
 */
public interface SsjjUnionLoginListener {
	/**
	 * 登录成功
	 * 
	 * @param user
	 */
	public void onSucceed(SsjjUser user);

	/**
	 * 登录失败
	 * 
	 * @param massage
	 */
	public void onFailed(String massage);

	/**
	 * 登录取消
	 */
	public void onCancel();
}

package com.lanvelor.union.listener;

/**
 * Failure gives a numeric code plus a message; success gives only the flag.
 */
public interface SsjjUnionVipListener {
	/**
	 * 判断成功
	 * 
	 * @param isVip是否为vip用户
	 */
	public void isUCVipSucceed(boolean isVip);

	/**
	 * 判断失败
	 * 
	 * @param code
	 * @param massage
	 */
	public void isUCVipFailed(int code, String massage);
}

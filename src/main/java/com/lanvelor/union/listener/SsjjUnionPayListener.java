package com.lanvelor.union.listener;

import com.lanvelor.union.entry.SsjjOrderInfo;

/**
 * Only success carries order details, as an SsjjOrderInfo.
 */
public interface SsjjUnionPayListener {
	/**
	 * 支付成功
	 * 
	 * @param orderInfo
	 */
	public void paySucceed(SsjjOrderInfo orderInfo);

	/**
	 * 支付失败
	 * 
	 * @param massage
	 */
	public void payFailed(String massage);

	/**
	 * 支付取消
	 */
	public void payCancel();
}

/*
 * Public-field record of one order (ids, buyer, product, amount, pay way and time) that the pay
 * listener's paySucceed receives.
 */
package com.lanvelor.union.entry;

public class SsjjOrderInfo {
	public String orderId;
	public String productName;
	public String uid;
	public String userName;
	public String content;
	public String orderAmount;
	public String unionOrderId;
	public String payWayName;
	public String time;
	public int payType;

}

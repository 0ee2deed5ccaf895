/*
 * Mutable request data for a trade, with role, server, product and money fields as strings and an
 * Android Bundle for extra values.
 */
package com.lanvelor.union.entry;

import android.os.Bundle;

public class SsjjTradeInfo {
	/**
	 * Starts at 1 unless a caller sets another trade type.
	 */
	public int tradeType = 1;

	/**
	 * Starts at -1 rather than Java's default of 0.
	 */
	public int payWay = -1;

	public String notifyUrl;
	public String roleId;
	public String ucid;
	public String serverId;
	public String money;

	public String orderId;
	public String grade;
	public String productId;
	public String productName;
	public String productDesc;
	public String productNum;
	public String roleName;
	public String gameName;
	public String serverName;

	public String orderCallbackMessage;

	public Bundle mBundle;
}

/*
 * Stand-in for the DPay login and payment SDK, a sign-in and billing service that no registry
 * serves: only what the union SDK's Dj adapter calls. It is not shipped in the library's jar.
 */
package com.bodong.dpaysdk.entity;

/** One recharge as DPay reports it. */
public class DPayRechargeOrder {
	/** 1 paid, 0 unpaid, 2 failed. */
	public int status;
	/** DPay's own order number. */
	public String rechargeId;
	/** The order id that the game handed to startRechargeActivity. */
	public String uRechargeId;
	public String extra;
	/** Money paid, in yuan. */
	public float money;
	/** Game coins bought. */
	public int amount;
}

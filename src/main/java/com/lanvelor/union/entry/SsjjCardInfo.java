/*
 * Holds one prepaid card's number, password, type code, amount and callback text.
 */
package com.lanvelor.union.entry;

public class SsjjCardInfo {
	public String cardNumber;
	public String cardPassWord;
	public int cardType;
	public String money;
	public String orderCallbackMessage;
}

/*
 * Fixed integer codes 1 to 3, one for each of three mobile carriers.
 */
package com.lanvelor.union.entry;

public class SsjjCardType {

	public static final int CMCC = 1;
	public static final int UNICOM = 2;
	public static final int TELECOM = 3;

}

/*
 * SsjjUser subtype with an int user id plus name, sign, timestamp and description strings.
 */
package com.lanvelor.union.entry;

public class SsjjUnionCmgeUser extends SsjjUser {
	
	public String desc;
	public int userID;
	public String userName;
	public String sign;
	public String timeStamp;
	
}

/*
 * SsjjUser subtype carrying uin, checkSum and nickName strings.
 */
package com.lanvelor.union.entry;

public class SsjjUnionNDUser extends SsjjUser {

	public String uin;
	public String checkSum;
	public String nickName;
	
}

/*
 * SsjjUser subtype holding four strings: user id, user name, sign and token.
 */
package com.lanvelor.union.entry;

public class SsjjUnion5gWanUser extends SsjjUser {

	public String userId;
	public String userName;
	public String sign;
	public String token;
	
}

/*
 * SsjjUser subtype storing a uid, user name and session id as public strings.
 */
package com.lanvelor.union.entry;

public class SsjjUnionDKUser extends SsjjUser {

	public String uid;
	public String userName;
	public String sessionId;
	
}

/*
 * SsjjUser subtype holding a uid, user name and session id as strings.
 */
package com.lanvelor.union.entry;

public class SsjjUnionPptvUser extends SsjjUser {

	public String uid;
	public String userName;
	public String sessionId;
	
}

/*
 * SsjjUser subtype holding a uid, user name and session id, all strings.
 */
package com.lanvelor.union.entry;

public class SsjjUnionDjUser extends SsjjUser {
	public String uid;
	public String userName;
	public String sessionId;
}

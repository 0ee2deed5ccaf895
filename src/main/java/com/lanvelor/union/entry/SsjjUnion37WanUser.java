/*
 * SsjjUser subtype carrying a uid, session id, user name and UnixTime, all as strings.
 */
package com.lanvelor.union.entry;

public class SsjjUnion37WanUser extends SsjjUser {
	public String UnixTime;
	public String uid;
	public String sessionId;
	public String userName;
}

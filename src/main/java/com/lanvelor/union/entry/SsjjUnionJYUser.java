/*
 * SsjjUser subtype holding only a session id and a user_id string.
 */
package com.lanvelor.union.entry;

public class SsjjUnionJYUser extends SsjjUser {
	public String sessionId;
	public String user_id;
}

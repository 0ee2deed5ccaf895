/*
 * SsjjUser subtype with a user id, ticket, nickname and a boolean adult flag.
 */
package com.lanvelor.union.entry;

public class SsjjUnionFengUser extends SsjjUser {

	public String userId;
	public String ticket;
	public boolean adult;
	public String nickName;
}

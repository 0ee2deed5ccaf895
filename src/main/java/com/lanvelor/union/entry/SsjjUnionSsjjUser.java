/*
 * SsjjUser subtype with suid, user name, signStr, comeFrom, target server id and timestamp
 * strings.
 */
package com.lanvelor.union.entry;

public class SsjjUnionSsjjUser extends SsjjUser {

	public String suid;
	public String userName;
	public String signStr;
	public String comeFrom;
	public String targetServerId;
	public String timestamp;
}

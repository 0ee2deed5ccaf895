/*
 * SsjjUser subtype of nine public strings: sign, login status, nickname, source type, timestamp,
 * token, uniqueid, user name and uuid.
 */
package com.lanvelor.union.entry;

public class SsjjUnionFeiLiuUser extends SsjjUser {
	
	public String sign;
	public String loginStatus;
	public String nickname;
	public String sourceType;
	public String timestamp;
	public String token;
	public String uniqueid;
	public String userName;
	public String uuid;
	
	
	

}

/*
 * SsjjUser subtype keeping a member's profile as strings: id, user and nick names, created date,
 * level, gender, avatar URL and token.
 */
package com.lanvelor.union.entry;

public class SsjjUnionDownJoyUser extends SsjjUser {

	public String memberId;
	public String userName;
	public String nickName;
	public String createdDate;
	public String level;
	public String gender;
	public String avatarUrl;
	public String token;

}

package com.lanvelor.union.entry;

/**
 * uid is a long here, while most sibling user classes keep ids as Strings.
 */
public class SsjjUnionMIUser extends SsjjUser {

	// 扩展用户相关信息
	public static String GAME_USER_BALANCE = "balance"; // (int,
														// optional)用户游戏币余额
	public static String GAME_USER_GAMER_VIP = "vip"; // (int, optional)游戏VIP等级
	/**
	 * These keys are static, so one copy is shared by all instances.
	 */
	public static String GAME_USER_LV = "lv"; // (string, optional)用户等级
	public static String GAME_USER_PARTY_NAME = "partyName"; // (string,
																// optional)公会名称
	public static String GAME_USER_ROLE_NAME = "roleName"; // (string,
															// optional)游戏角色名称
	public static String GAME_USER_ROLEID = "roleId"; // (string, optional)游戏角色ID
	public static String GAME_USER_SERVER_NAME = "serverName"; // (string,
																// optional)游戏区服的名称

	public long uid;
	public String sessionId;
	public String nickName;
}

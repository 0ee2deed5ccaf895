package com.lanvelor.union.entry;

import java.util.ArrayList;

/**
 * grade defaults to 0, outside 1 to 3; privilegeList starts null, not empty.
 */
public class SsjjUnionUCUser extends SsjjUser {
	/** session ID */
	public String sid;
	/** 特权级别 1:普通用户 2:特权用户 3:VIP用户 */
	public int grade;
	/** 用户开通股份币服务的起始时间 */
	public String validFrom;
	/** 用户开通股份币服务的截止时间 */
	public String validTo;
	/** 用户开通封神榜服务的标识 -1:未开通 0:已经关闭 1:已经开通 */
	public int status;
	/** 特权列表 */
	public ArrayList<Privilege> privilegeList;

}

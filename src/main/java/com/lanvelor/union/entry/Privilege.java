package com.lanvelor.union.entry;

/**
 * One entry of SsjjUnionUCUser.privilegeList.
 */
public class Privilege {
}

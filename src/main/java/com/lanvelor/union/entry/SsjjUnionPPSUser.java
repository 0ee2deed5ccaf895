/*
 * SsjjUser subtype for a profile with uid, ppsDou, face, level, names and sign strings plus an int
 * timestamp.
 */
package com.lanvelor.union.entry;

public class SsjjUnionPPSUser extends SsjjUser {

	public String uid;
	public String ppsDou;
	public String face;
	public String level;
	public String name;
	public int timestamp;
	public String sign;
	public String nickName;
	
	@Override
	public String toString() {
		// Prints every field in alphabetical order under a PPSUser label, sign included; a null
		// field prints as the word null.
		return "PPSUser [face=" + face + ", level=" + level + ", name=" + name
				+ ", nickName=" + nickName + ", ppsDou=" + ppsDou + ", sign="
				+ sign + ", timestamp=" + timestamp + ", uid=" + uid + "]";
	}
}

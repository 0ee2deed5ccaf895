/*
 * Callback for a friend-list request, which ends in success with a list of strings, failure with a
 * message, or cancel.
 */
package com.lanvelor.union.listener;

import java.util.ArrayList;

public interface SsjjUnionGetFriendListListener {

	/**
	 * @param friendList
	 */
	public void onGetFriendListSucceed(ArrayList<String> friendList);
	
	/**
	 * @param massage
	 */
	public void onGetFriendListFailed(String massage);
	
	public void onGetFriendListCancel();
}

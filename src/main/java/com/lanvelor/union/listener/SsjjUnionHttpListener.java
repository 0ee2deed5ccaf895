/*
 * Callback that gets an HTTP response as one string, or notice that the request was cancelled.
 */
package com.lanvelor.union.listener;

public interface SsjjUnionHttpListener {
	public void onResponse(String response);
	
	public void	onCancelled();
}

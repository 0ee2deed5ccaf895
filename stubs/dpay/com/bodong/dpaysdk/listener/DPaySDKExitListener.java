/*
 * Stand-in for the DPay login and payment SDK, a sign-in and billing service that no registry
 * serves: only what the union SDK's Dj adapter calls. It is not shipped in the library's jar.
 */
package com.bodong.dpaysdk.listener;

public interface DPaySDKExitListener {
	void onExit();
}

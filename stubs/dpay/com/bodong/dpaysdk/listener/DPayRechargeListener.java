/*
 * Stand-in for the DPay login and payment SDK, a sign-in and billing service that no registry
 * serves: only what the union SDK's Dj adapter calls. It is not shipped in the library's jar.
 */
package com.bodong.dpaysdk.listener;

import com.bodong.dpaysdk.entity.DPayRechargeOrder;

public interface DPayRechargeListener {
	/** The order has reached DPay's server. */
	void onRechargeSubmitted(DPayRechargeOrder order);

	/** The recharge has ended; a null order means the user cancelled it. */
	void onRechargeFinished(DPayRechargeOrder order);
}

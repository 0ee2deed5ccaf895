/*
 * Stand-in for the DPay login and payment SDK, a sign-in and billing service that no registry
 * serves: only what the union SDK's Dj adapter calls. It is not shipped in the library's jar.
 * It keeps the listeners it is given and answers through them at once, where the real SDK would
 * show its screens first. By default nobody signs in and every recharge ends unpaid; only a
 * test's own call (signInNextAs, closeNextSignIn, payNextRecharge, cancelNextRecharge) says what
 * the user does on the next screen.
 */
package com.bodong.dpaysdk;

import android.content.Context;
import android.content.Intent;

import com.bodong.dpaysdk.entity.DPayRechargeOrder;
import com.bodong.dpaysdk.listener.DPayLoginListener;
import com.bodong.dpaysdk.listener.DPayRechargeListener;
import com.bodong.dpaysdk.listener.DPaySDKExitListener;
import com.bodong.dpaysdk.listener.DPaySwitchAccountListener;

public class DPayManager {
	public static final String ACTION_USER_CENTER = "com.bodong.dpaysdk.USER_CENTER";
	public static final String ACTION_SHOPPING_MALL = "com.bodong.dpaysdk.SHOPPING_MALL";

	private static DPayLoginListener loginListener;
	private static DPayRechargeListener rechargeListener;
	private static DPaySwitchAccountListener switchAccountListener;
	private static DPaySDKExitListener exitListener;

	private static boolean loggedIn;
	private static long userId;
	private static String userName;
	private static String sessionId;
	private static int orderCount;

	// what the user does on the next sign-in and recharge screens
	private static String nextUserName;
	private static long nextUserId;
	private static String nextSessionId;
	private static boolean nextSignInClosed;
	private static int nextRechargeStatus;
	private static boolean nextRechargeCancelled;

	/** Starts a fresh session: nobody is signed in. */
	public static void init(Context context) {
		loggedIn = false;
		nextUserName = null;
		nextSignInClosed = false;
		nextRechargeStatus = 0;
		nextRechargeCancelled = false;
	}

	public static void setLoginListener(DPayLoginListener listener) {
		loginListener = listener;
	}

	public static void setRechargeListener(DPayRechargeListener listener) {
		rechargeListener = listener;
	}

	public static void setSwitchAccountListener(DPaySwitchAccountListener listener) {
		switchAccountListener = listener;
	}

	public static void setSDKExitListener(DPaySDKExitListener listener) {
		exitListener = listener;
	}

	public static boolean isUserLoggedIn() {
		return loggedIn;
	}

	public static long getUserId() {
		return userId;
	}

	public static String getUserName() {
		return userName;
	}

	public static String getSessionId() {
		return sessionId;
	}

	/** The user on the next sign-in screen signs in as this user. */
	public static void signInNextAs(long id, String name, String session) {
		nextUserId = id;
		nextUserName = name;
		nextSessionId = session;
	}

	/** The user closes the next sign-in screen. */
	public static void closeNextSignIn() {
		nextSignInClosed = true;
	}

	/** The next recharge is paid. */
	public static void payNextRecharge() {
		nextRechargeStatus = 1;
	}

	/** The user cancels the next recharge. */
	public static void cancelNextRecharge() {
		nextRechargeCancelled = true;
	}

	public static void login(Context context) {
		signInScreen();
	}

	/** Signs the user out, reports the switch, then shows the sign-in screen. */
	public static void switchAccount(Context context) {
		loggedIn = false;
		if (switchAccountListener != null) {
			switchAccountListener.onSwitchAccount();
		}
		signInScreen();
	}

	private static void signInScreen() {
		boolean closed = nextSignInClosed;
		String name = nextUserName;
		nextSignInClosed = false;
		nextUserName = null;
		if (closed) {
			if (exitListener != null) {
				exitListener.onExit();
			}
			return;
		}
		loggedIn = name != null;
		if (loggedIn) {
			userId = nextUserId;
			userName = name;
			sessionId = nextSessionId;
		}
		if (loginListener != null) {
			loginListener.onLogin();
		}
	}

	/** A recharge where the user chooses the amount on DPay's screen. */
	public static void startRechargeActivity(Context context, String orderId, String extra) {
		startRechargeActivity(context, orderId, extra, 0);
	}

	public static void startRechargeActivity(Context context, String orderId, String extra, int amount) {
		DPayRechargeOrder order = new DPayRechargeOrder();
		order.rechargeId = "DP" + (++orderCount);
		order.uRechargeId = orderId;
		order.extra = extra;
		order.money = amount;
		order.amount = amount;
		order.status = nextRechargeStatus;
		boolean cancelled = nextRechargeCancelled;
		nextRechargeStatus = 0;
		nextRechargeCancelled = false;
		if (rechargeListener != null) {
			rechargeListener.onRechargeSubmitted(order);
			rechargeListener.onRechargeFinished(cancelled ? null : order);
		}
	}

	public static void startUserCenterActivity(Context context) {
		context.startActivity(new Intent(ACTION_USER_CENTER));
	}

	public static void startShoppingMallActivity(Context context) {
		context.startActivity(new Intent(ACTION_SHOPPING_MALL));
	}
}

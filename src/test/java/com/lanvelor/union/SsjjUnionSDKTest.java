/*
 * Robolectric tests that initialise the SDK on a new activity with one Calls recorder as every
 * listener. Each test scripts DPayManager's next sign-in or recharge outcome, then compares the
 * recorded calls. initSDK always records onInitSucceed first, so a later call's outcome is read at
 * index 1 or later. Switching accounts goes through logoutSDK and reports to the logout listener
 * registered in initialise.
 */
package com.lanvelor.union;

import static com.lanvelor.union.UnionTestSupport.initSdk;
import static com.lanvelor.union.UnionTestSupport.trade;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.bodong.dpaysdk.DPayManager;
import com.lanvelor.union.UnionTestSupport.Calls;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 to 5 and 8, as a game calls them through SsjjUnionSDK with the Dj adapter over DPay. */
@RunWith(RobolectricTestRunner.class)
public class SsjjUnionSDKTest {
	private final Calls calls = new Calls();
	private Activity activity;
	private SsjjUnionSDK sdk;

	@Before
	public void initialise() {
		activity = initSdk(calls);
		sdk = SsjjUnionSDK.getInstance(activity);
		// Needed by the switch-account tests, whose outcomes arrive as logoutSucceed, logoutFailed
		// or logoutCancel.
		sdk.setLogoutNotifyListener(calls);
	}

	@Test
	public void initLoadsTheAdapterThatTheManifestNamesAndReportsSuccess() {
		// The empty parentheses show that onInitSucceed got an empty message, not null.
		assertEquals(Arrays.asList("onInitSucceed()"), calls.list);
		assertTrue(sdk.hasUserCenter());
	}

	@Test
	public void initRefusesAnEmptyExtendSdkNameAndReportsAnAdapterThatCantBeLoaded() throws Exception {
		Activity other = UnionTestSupport.newActivity();
		// The meta-data of a fresh activity's package is edited, so the adapter named by
		// extend_sdk_name can be changed for this test alone.
		Bundle metaData = shadowOf(other.getPackageManager()).getInternalMutablePackageInfo(other.getPackageName())
				.applicationInfo.metaData;
		metaData.putString("extend_sdk_name", "");
		assertThrows(IllegalArgumentException.class, () -> SsjjUnionSDK.initSDK(other, new Calls()));
		// The name becomes the class com.lanvelor.union.adapter.SsjjUnion + name + Adapter.
		// "Missing" gives a class that can't be loaded, and the ClassNotFoundException is passed
		// to onInitFailed.
		metaData.putString("extend_sdk_name", "Missing");
		Calls failed = new Calls();
		SsjjUnionSDK.initSDK(other, failed);
		assertEquals(Arrays.asList("onInitFailed(java.lang.ClassNotFoundException: "
				+ "com.lanvelor.union.adapter.SsjjUnionMissingAdapter)"), failed.list);
	}

	@Test
	public void loginReportsTheSignedInUser() {
		DPayManager.signInNextAs(1001, "alice", "session-1");
		sdk.loginSDK(calls);
		assertEquals(Arrays.asList("onInitSucceed()", "onSucceed(1001,alice,session-1)"), calls.list);
	}

	@Test
	public void loginFailsWhenDPaySignsNobodyIn() {
		// Nothing was primed, so DPay signs nobody in.
		sdk.loginSDK(calls);
		assertEquals("onFailed(登录失败)", calls.list.get(1));
	}

	@Test
	public void loginIsCancelledWhenTheUserClosesDPay() {
		DPayManager.closeNextSignIn();
		sdk.loginSDK(calls);
		assertEquals("onCancel", calls.list.get(1));
	}

	/** After each outcome of a switch, an ordinary login reaches the login listener again. */
	private void loginAgain() {
		DPayManager.signInNextAs(3003, "carol", "session-3");
		sdk.loginSDK(calls);
		// Only the last call is checked, because the calls before it differ from one switch test
		// to the next.
		assertEquals("onSucceed(3003,carol,session-3)", calls.list.get(calls.list.size() - 1));
	}

	@Test
	public void switchAccountReportsTheNewUserToTheLogoutListener() {
		DPayManager.signInNextAs(1001, "alice", "session-1");
		sdk.loginSDK(calls);
		DPayManager.signInNextAs(2002, "bob", "session-2");
		sdk.logoutSDK();
		// Index 2 follows onInitSucceed and the first login's onSucceed. The switch reports the
		// newly signed-in user.
		assertEquals("logoutSucceed(2002,bob,session-2)", calls.list.get(2));
		loginAgain();
	}

	@Test
	public void switchAccountFailsWhenNobodySignsIn() {
		sdk.logoutSDK();
		assertEquals("logoutFailed(切换帐号失败)", calls.list.get(1));
		loginAgain();
	}

	@Test
	public void switchAccountIsCancelledWhenTheUserClosesDPay() {
		DPayManager.closeNextSignIn();
		sdk.logoutSDK();
		assertEquals("logoutCancel", calls.list.get(1));
		loginAgain();
	}

	@Test
	public void chargeIsUnpaidUnlessDPaySaysOtherwise() {
		sdk.massCharge(trade("30", "s9"), calls);
		// An unprimed recharge fails with DP followed by digits as its message.
		assertTrue(calls.list.get(1), calls.list.get(1).matches("payFailed\\(DP\\d+\\)"));
	}

	@Test
	public void paidChargeHandsDPaysOrderToTheGame() {
		DPayManager.payNextRecharge();
		sdk.massCharge(trade("30", "s9"), calls);
		assertEquals("paySucceed", calls.list.get(1));
		// orderId comes from DPay, unionOrderId is the trade's own orderId, and the money "30"
		// comes back as "30.0".
		assertTrue(calls.order.orderId.startsWith("DP"));
		assertEquals("game-order-7", calls.order.unionOrderId);
		assertEquals("30.0", calls.order.orderAmount);
		String first = calls.order.content;
		// Seventeen digits, then the game id, platform 59, the server id, "SSJJ" and the trade's
		// callback message.
		assertTrue(first, first.matches("\\d{17}_" + UnionTestSupport.GAME_ID + "_59_s9SSJJcallback"));
		DPayManager.payNextRecharge();
		sdk.massCharge(trade("30", "s9"), calls);
		// A second charge right after the first must still give a different content.
		assertNotEquals(first, calls.order.content);
	}

	@Test
	public void chargeWithoutMoneyLeavesTheAmountToDPay() {
		DPayManager.payNextRecharge();
		sdk.massCharge(trade("", "s9"), calls);
		// Empty money becomes 0.0, yet the content keeps its usual ending.
		assertEquals("0.0", calls.order.orderAmount);
		assertTrue(calls.order.content, calls.order.content.endsWith("_59_s9SSJJcallback"));
	}

	@Test
	public void cancelledChargeIsReportedAsCancelled() {
		DPayManager.cancelNextRecharge();
		sdk.massCharge(trade("30", "s9"), calls);
		assertEquals("payCancel", calls.list.get(1));
	}

	@Test
	public void userCentreAndShopOpenDPaysScreens() {
		sdk.openUserCenter();
		// openUserCenter starts DPay's user-centre action, and loginForum starts its shopping-mall
		// action.
		assertEquals(DPayManager.ACTION_USER_CENTER, shadowOf(activity).getNextStartedActivity().getAction());
		sdk.loginForum();
		assertEquals(DPayManager.ACTION_SHOPPING_MALL, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void afterExitDPayCallbacksReachNoGameListener() {
		sdk.exitSDK();
		DPayManager.signInNextAs(1001, "alice", "session-1");
		sdk.loginSDK(calls);
		DPayManager.payNextRecharge();
		sdk.massCharge(trade("30", "s9"), calls);
		// After exitSDK, neither the login nor the paid charge reaches a listener, so only the
		// init call is recorded.
		assertEquals(Arrays.asList("onInitSucceed()"), calls.list);
	}
}

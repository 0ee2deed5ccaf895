/*
 * Robolectric tests that drive SsjjUnionSdkLog and SsjjUnionSDK, then read what reached the shared
 * UnionServer. Each test first takes the server's event count as `from`. awaitEvent then finds the
 * first event at an endpoint from that index on, so events left by earlier tests are passed over.
 * assertLogged checks the fields every accepted log carries. Some tests reach private members (the
 * eventTime and pref fields and the constructor) by reflection, to set up states that a game's
 * calls can't reach.
 */
package com.lanvelor.union;

import static com.lanvelor.union.UnionTestSupport.GAME_ID;
import static com.lanvelor.union.UnionTestSupport.SERVER;
import static com.lanvelor.union.UnionTestSupport.await;
import static com.lanvelor.union.UnionTestSupport.awaitEvent;
import static com.lanvelor.union.UnionTestSupport.initSdk;
import static com.lanvelor.union.UnionTestSupport.trade;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.bodong.dpaysdk.DPayManager;
import com.lanvelor.union.UnionTestSupport.Calls;
import com.lanvelor.union.stubs.UnionServer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6, the order request of job 4 and the server half of job 1, read at the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SsjjUnionLogTest {
	/**
	 * One recorder per test instance, passed as every listener the SDK takes.
	 */
	private final Calls calls = new Calls();

	/** Logs leave 5 s after their call: lets those of earlier tests arrive before the mark. */
	private static int settle() throws InterruptedException {
		// Six seconds is one second past the five-second delay. The size returned is the index the
		// caller passes to awaitEvent as `from`.
		Thread.sleep(6000);
		return SERVER.events().size();
	}

	/** Accepted (so signed with a valid flag), with the game's, channel's and app's fields. */
	private static JSONObject assertLogged(UnionServer.Event event) throws Exception {
		assertTrue(event.endpoint + " refused", event.accepted);
		JSONObject data = event.data();
		assertEquals(GAME_ID, data.getString("gameId"));
		assertEquals("59", data.getString("platformId"));
		assertEquals("1.9.0", data.getString("appVersion"));
		// Some logs take eventTime at their call, others when they leave 5 s later.
		long behind = SERVER.now() - Long.parseLong(data.getString("eventTime"));
		// Both times are in seconds. The window allows for the five-second delay, plus a second of
		// rounding on the low side. The server's clock runs 86400 s behind the device, so a stamp
		// taken from the device clock would give behind ≈ -86400 and fail here.
		assertTrue("server's time less eventTime: " + behind + " s", behind >= -1 && behind <= 8);
		return data;
	}

	/**
	 * Primes DPay's next sign-in as uid, "player" + uid and "session", then logs in. Logs sent
	 * after this carry that uid.
	 */
	private SsjjUnionSDK signedIn(long uid) {
		SsjjUnionSDK sdk = SsjjUnionSDK.getInstance(initSdk(calls));
		DPayManager.signInNextAs(uid, "player" + uid, "session");
		sdk.loginSDK(calls);
		return sdk;
	}

	/** As the README does: login right after init, so several init_info answers come back together. */
	@Test
	public void initTakesTheServerTimeThenLogsTheActivityOpeningAndTheLogin() throws Exception {
		Activity activity = UnionTestSupport.newActivity();
		SsjjUnionSdkLog log = SsjjUnionSdkLog.getInstance(activity, GAME_ID, "59");
		int from = settle();
		// Releasing only after the mark means the init_info, activity_open and login events
		// awaited below all come from the initSDK and loginSDK calls that follow.
		log.release();
		SsjjUnionSDK.initSDK(activity, calls);
		DPayManager.signInNextAs(4004, "player4004", "session");
		SsjjUnionSDK.getInstance(activity).loginSDK(calls);
		// init_info is only checked for acceptance. The three logs after it get the full field
		// check.
		assertTrue(awaitEvent("init_info", from).accepted);
		assertLogged(awaitEvent("activity_open", from));
		assertLogged(awaitEvent("activity_before_login", from));
		assertEquals("4004", assertLogged(awaitEvent("user_login", from)).getString("uid"));
	}

	/** As on a fresh start (eventTime 0) whose init_info the server doesn't answer. */
	@Test
	public void initWithoutTheServerTimeCountsFromThisDevicesClock() throws Exception {
		final SsjjUnionSdkLog log = SsjjUnionSdkLog.getInstance(UnionTestSupport.newActivity(), GAME_ID, "59");
		final Field eventTime = SsjjUnionSdkLog.class.getDeclaredField("eventTime");
		eventTime.setAccessible(true);
		int from = settle();
		log.release();
		// Zeroing the private eventTime gives the state of a fresh start. With the log server
		// down, init_info then gets no answer.
		eventTime.setLong(log, 0);
		SERVER.setLogDown(true);
		try {
			// After a release, getInstance sends init_info again. Here the server refuses it, so
			// no server time comes back.
			SsjjUnionSdkLog.getInstance(null, GAME_ID, "59");
			awaitEvent("init_info", from);
			SERVER.setLogDown(false);
			log.downloadActiveLog();
			long sent = Long.parseLong(awaitEvent("download_activity", from).data().getString("eventTime"));
			// Compared with the device clock, not SERVER.now(). A stamp taken from the server's
			// time would come out about 86400 s behind and fail the window.
			long behind = System.currentTimeMillis() / 1000 - sent;
			assertTrue("this device's time less eventTime: " + behind + " s", behind >= -1 && behind <= 8);
		} finally {
			SERVER.setLogDown(false);
			// Re-initialises with the server up, and waits until eventTime is back within a second
			// of the server's clock. Later tests then see server-based times again.
			log.release();
			SsjjUnionSdkLog.getInstance(null, GAME_ID, "59");
			await(10, () -> Math.abs(SERVER.now() - eventTime.getLong(log)) <= 1);
		}
	}

	@Test
	public void logsStartWithoutThePhoneStatePermission() throws Exception {
		Activity activity = UnionTestSupport.newActivity();
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
				.setReadPhoneStatePermission(false);
		// The private constructor gives a new instance built while the permission is off, rather
		// than the shared one from getInstance.
		Constructor<SsjjUnionSdkLog> create = SsjjUnionSdkLog.class.getDeclaredConstructor(Context.class,
				String.class, String.class);
		create.setAccessible(true);
		int from = SERVER.events().size();
		create.newInstance(activity, GAME_ID, "59").downloadActiveSmallLog();
		// Without the phone-state permission, the did falls back to thirteen zeros instead of
		// stopping the log.
		assertEquals("0000000000000", awaitEvent("download_activity_small", from).data().getString("did"));
	}

	@Test
	public void roleLogsCarryTheRoleAndTheSignedInUser() throws Exception {
		int from = SERVER.events().size();
		SsjjUnionSDK sdk = signedIn(5005);
		sdk.createRoleLog("hero", "s21");
		sdk.roleLevelLog("37", "s21");
		// Both searches start at `from`, so the two logs may arrive in either order.
		JSONObject role = assertLogged(awaitEvent("user_create_role", from));
		assertEquals("hero 5005 s21", role.getString("roleName") + " " + role.getString("uid") + " "
				+ role.getString("serverId"));
		JSONObject level = assertLogged(awaitEvent("role_level", from));
		assertEquals("37 5005 s21", level.getString("roleLevel") + " " + level.getString("uid") + " "
				+ level.getString("serverId"));
	}

	/**
	 * The private SharedPreferences in which the log keeps the pending onlineData.
	 */
	private static SharedPreferences prefs(SsjjUnionSdkLog log) throws Exception {
		Field pref = SsjjUnionSdkLog.class.getDeclaredField("pref");
		pref.setAccessible(true);
		return (SharedPreferences) pref.get(log);
	}

	/** The online time goes to the account and server of the latest server login. */
	@Test
	public void serverLoginStartsTheOnlineTimeLogWhichKeepsItsDataUntilTheServerTakesIt() throws Exception {
		int from = SERVER.events().size();
		signedIn(6006).loginServerLog("s31");
		signedIn(6007).loginServerLog("s32");
		List<String> logins = new ArrayList<String>();
		// Each search starts one past the login found last, so the second pass finds a different
		// event. The sort below allows the two logins to arrive in either order.
		for (int at = from; logins.size() < 2; ) {
			UnionServer.Event login = awaitEvent("user_server_login", at);
			at = SERVER.events().indexOf(login) + 1;
			logins.add(assertLogged(login).getString("uid") + " " + login.data().getString("serverId"));
		}
		Collections.sort(logins);
		assertEquals(Arrays.asList("6006 s31", "6007 s32"), logins);
		// The shared instance already exists, so a null context is enough here.
		SsjjUnionSdkLog log = SsjjUnionSdkLog.getInstance(null, GAME_ID, "59");
		final SharedPreferences prefs = prefs(log);

		// A wrong signing key makes the server refuse user_online. The log must then keep
		// onlineData, and the refused event still shows it went to 6007 on s32, the latest login.
		SERVER.setSignKey("not the library's key");
		String onlineData;
		try {
			UnionServer.Event refused = awaitEvent("user_online", from);
			assertFalse(refused.accepted);
			assertEquals("6007 s32", refused.data().getString("uid") + " " + refused.data().getString("serverId"));
			onlineData = refused.data().getString("onlineData");
			assertTrue(onlineData, onlineData.matches("\\d+_\\d+"));
			// Gives the log a second to handle the refusal before the test checks that onlineData
			// is still stored.
			Thread.sleep(1000);
			assertEquals(onlineData, prefs.getString("onlineData", ""));
		} finally {
			SERVER.setSignKey(UnionServer.LIBRARY_SIGN_KEY);
		}

		from = SERVER.events().size();
		// Resent with the library's key, the same data is accepted, and the stored onlineData is
		// cleared within five seconds.
		log.userOnlineLog(onlineData, "6007", "s32");
		assertEquals(onlineData, assertLogged(awaitEvent("user_online", from)).getString("onlineData"));
		await(5, () -> prefs.getString("onlineData", "").isEmpty());
	}

	@Test
	public void chargeSendsTheOrderThatTheUnionOrderIdIsMadeFrom() throws Exception {
		int from = SERVER.events().size();
		SsjjUnionSDK sdk = signedIn(7007);
		DPayManager.payNextRecharge();
		sdk.massCharge(trade("30", "s41"), calls);
		UnionServer.Event order = awaitEvent("order", from);
		assertEquals("30 7007 s41 " + GAME_ID + " 59", order.params.get("rmbCount") + " " + order.params.get("uid")
				+ " " + order.params.get("serverId") + " " + order.params.get("gameId") + " "
				+ order.params.get("platformId"));
		// content is the order's orderId, the game id, platform 59 and the server id joined by
		// "_", then "SSJJ" and the trade's callback message. For example, order X gives
		// "X_1017_59_s41SSJJcallback".
		assertEquals(order.params.get("orderId") + "_" + GAME_ID + "_59_s41SSJJcallback", calls.order.content);
	}

	@Test
	public void downloadLogsAndThePayPageReachTheServer() throws Exception {
		int from = SERVER.events().size();
		SsjjUnionSdkLog log = SsjjUnionSdkLog.getInstance(UnionTestSupport.newActivity(), GAME_ID, "59");
		log.downloadActiveLog();
		log.downloadActiveSmallLog();
		log.runOrderId("order-51");
		// The pay page is read from its request params, so it gets no assertLogged check.
		assertEquals("order-51", awaitEvent("pay", from).params.get("orderId"));
		assertLogged(awaitEvent("download_activity", from));
		assertLogged(awaitEvent("download_activity_small", from));
	}
}

package com.lanvelor.union;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lanvelor.union.config.SsjjUnionDjConfig;
import com.lanvelor.union.entry.SsjjOrderInfo;
import com.lanvelor.union.entry.SsjjTradeInfo;
import com.lanvelor.union.entry.SsjjUnionDjUser;
import com.lanvelor.union.entry.SsjjUser;
import com.lanvelor.union.listener.SsjjUnionInitListener;
import com.lanvelor.union.listener.SsjjUnionLoginListener;
import com.lanvelor.union.listener.SsjjUnionLogoutListener;
import com.lanvelor.union.listener.SsjjUnionPayListener;
import com.lanvelor.union.listener.SsjjUpdateListener;
import com.lanvelor.union.stubs.UnionServer;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;

/**
 * What the tests share: one replacement server for the whole run, which the library is pointed at
 * before anything of it runs, and a game's listeners that write down every call they get.
 */
final class UnionTestSupport {
	/** The server's clock runs a day behind this machine's, so times taken from it can be told apart. */
	static final long SERVER_CLOCK_OFFSET = -86400;
	static final UnionServer SERVER;
	static final String GAME_ID = "1017";

	static {
		try {
			SERVER = new UnionServer(SERVER_CLOCK_OFFSET);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
		SsjjUnionDjConfig.UNION_GAME_ID = GAME_ID;
		System.setProperty("union.log.url", SERVER.url("/log/"));
		System.setProperty("union.order.url", SERVER.url("/order/"));
		System.setProperty("union.pay.url", SERVER.url("/demo/pay.php"));
		System.setProperty("union.version.url", SERVER.url("/service/version/union?"));
	}

	private UnionTestSupport() {
	}

	static Activity newActivity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** A new activity on which the game has initialised the SDK. */
	static Activity initSdk(Calls calls) {
		Activity activity = newActivity();
		SsjjUnionSDK.initSDK(activity, calls);
		return activity;
	}

	/** A game's trade of the given money on the given server. */
	static SsjjTradeInfo trade(String money, String serverId) {
		SsjjTradeInfo trade = new SsjjTradeInfo();
		trade.orderId = "game-order-7";
		trade.serverId = serverId;
		trade.money = money;
		trade.orderCallbackMessage = "callback";
		return trade;
	}

	/** Idles the main looper until the condition holds, for at most the given seconds. */
	static void await(int seconds, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.call()) {
			assertTrue("condition not met in " + seconds + " s", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** Waits for the first event at the endpoint among those from index from on. */
	static UnionServer.Event awaitEvent(final String endpoint, final int from) throws Exception {
		final UnionServer.Event[] found = new UnionServer.Event[1];
		await(20, () -> {
			List<UnionServer.Event> events = SERVER.events();
			for (int i = from; i < events.size(); i++) {
				if (events.get(i).endpoint.equals(endpoint)) {
					found[0] = events.get(i);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** A game's listeners: each call is written down as its name and arguments. */
	static class Calls implements SsjjUnionInitListener, SsjjUnionLoginListener, SsjjUnionLogoutListener,
			SsjjUnionPayListener, SsjjUpdateListener {
		final List<String> list = new CopyOnWriteArrayList<String>();
		volatile SsjjUser user;
		volatile SsjjOrderInfo order;

		private void add(String call) {
			list.add(call);
		}

		static String user(SsjjUser user) {
			SsjjUnionDjUser dj = (SsjjUnionDjUser) user;
			return dj.uid + "," + dj.userName + "," + dj.sessionId;
		}

		public void onInitSucceed(String message) { add("onInitSucceed(" + message + ")"); }
		public void onInitFailed(String message) { add("onInitFailed(" + message + ")"); }
		public void onSucceed(SsjjUser u) { user = u; add("onSucceed(" + user(u) + ")"); }
		public void onFailed(String message) { add("onFailed(" + message + ")"); }
		public void onCancel() { add("onCancel"); }
		public void logoutSucceed(SsjjUser u) { user = u; add("logoutSucceed(" + user(u) + ")"); }
		public void logoutFailed(String message) { add("logoutFailed(" + message + ")"); }
		public void logoutCancel() { add("logoutCancel"); }
		public void paySucceed(SsjjOrderInfo o) { order = o; add("paySucceed"); }
		public void payFailed(String message) { add("payFailed(" + message + ")"); }
		public void payCancel() { add("payCancel"); }
		public void onNotNewVersion() { add("onNotNewVersion"); }
		public void onForceUpdateLoading() { add("onForceUpdateLoading"); }
		public void onCancelForceUpdate() { add("onCancelForceUpdate"); }
		public void onNormalUpdateLoading() { add("onNormalUpdateLoading"); }
		public void onCancelNormalUpdate() { add("onCancelNormalUpdate"); }
		public void onNotSDCard() { add("onNotSDCard"); }
		public void onNetWorkError() { add("onNetWorkError"); }
		public void onException(String message) { add("onException(" + message + ")"); }
		public void onCheckVersionFailure() { add("onCheckVersionFailure"); }
	}
}

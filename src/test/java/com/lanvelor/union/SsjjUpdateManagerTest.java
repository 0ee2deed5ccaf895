/*
 * Robolectric tests of the update check. Each test stores this game's version record and a package
 * on the shared server, then calls checkAndUpdateVersion. It then waits for listener calls or a
 * shown AlertDialog, whose buttons it presses. The installed version is 1.9.0, the appVersion that
 * the log tests read. External storage is marked mounted only where a download must succeed, and
 * the network is taken away only in the network test.
 */
package com.lanvelor.union;

import static com.lanvelor.union.UnionTestSupport.GAME_ID;
import static com.lanvelor.union.UnionTestSupport.SERVER;
import static com.lanvelor.union.UnionTestSupport.await;
import static com.lanvelor.union.UnionTestSupport.initSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.lanvelor.union.UnionTestSupport.Calls;
import com.lanvelor.union.config.SsjjUnionDjConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 7: the update check through SsjjUnionSDK, the Dj adapter and SsjjUpdateManager, against the version server. */
@RunWith(RobolectricTestRunner.class)
public class SsjjUpdateManagerTest {
	private final Calls calls = new Calls();
	private Activity activity;

	@Before
	public void initialise() {
		activity = initSdk(calls);
		// Drops the init call, so each list holds only update callbacks.
		calls.list.clear();
	}

	/** The version server's record for this game, then the game's update check. */
	private void check(String versionName, String downloadUrl, String forceUpdate) throws Exception {
		SERVER.putVersion(GAME_ID, "91game", versionName, downloadUrl, forceUpdate, "");
		SsjjUnionSDK.getInstance(activity).checkAndUpdateVersion(calls);
	}

	private void awaitCall(String call) throws Exception {
		// Twenty seconds covers the request and any download.
		await(20, () -> calls.list.contains(call));
	}

	private static AlertDialog awaitDialog(AlertDialog before) throws Exception {
		// Comparing with `before` makes the wait end on a new dialog, not the one already pressed.
		// The dialog must also be showing.
		await(10, () -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int button, String text) {
		// The button text is checked first, to make sure the dialog is the expected one. Idling
		// runs the work the click posts.
		assertEquals(text, dialog.getButton(button).getText().toString());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static byte[] packageBytes() {
		// Twenty thousand patterned bytes are not a package signed as this app, so a finished
		// download is refused.
		byte[] content = new byte[20000];
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) (i * 31);
		}
		return content;
	}

	@Test
	public void sameVersionOnTheServerIsNothingNewWithOrWithoutAPackageHdInTheManifest() throws Exception {
		check("1.9.0", SERVER.putPackage("same.apk", packageBytes()), "0");
		awaitCall("onNotNewVersion");
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData.remove("com.ssjjsy.packageHd");
		SsjjUnionSDK.getInstance(activity).checkAndUpdateVersion(calls);
		// The second check must give the same answer without the com.ssjjsy.packageHd meta-data.
		await(20, () -> calls.list.size() == 2);
		assertEquals(Arrays.asList("onNotNewVersion", "onNotNewVersion"), calls.list);
	}

	@Test
	public void normalUpdateCanBePutOff() throws Exception {
		// 1.10.0 is newer than the installed 1.9.0 only when versions are compared by number.
		// Compared as text, "1.10.0" would sort first.
		check("1.10.0", SERVER.putPackage("later.apk", packageBytes()), "0");
		press(awaitDialog(null), DialogInterface.BUTTON_NEGATIVE, "以后再说");
		assertEquals(Arrays.asList("onCancelNormalUpdate"), calls.list);
	}

	@Test
	public void normalUpdateResumesThePartialDownloadThenRefusesAPackageNotSignedAsThisOne() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		byte[] content = packageBytes();
		String url = SERVER.putPackage("normal.apk", content);
		File dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		// The partial file is named from the MD5 of the game id and the url. A 5000-byte .apk.temp
		// stands for a download that broke off.
		String name = Utility.md5(GAME_ID + "_" + url);
		File temp = new File(dir, name + ".apk.temp");
		FileOutputStream partial = new FileOutputStream(temp);
		partial.write(content, 0, 5000);
		partial.close();
		// Marks where this test's Range requests start.
		int asked = SERVER.rangesAsked().size();

		check("1.10.0", url, "0");
		AlertDialog notice = awaitDialog(null);
		press(notice, DialogInterface.BUTTON_POSITIVE, "下载");
		assertEquals("onNormalUpdateLoading", calls.list.get(0));
		// Pressing download replaces the notice with another dialog.
		assertNotSame(notice, ShadowAlertDialog.getLatestAlertDialog());
		awaitCall("onCheckVersionFailure");
		// The resume asks only for bytes 5000 to 20000. Because the package is then refused, both
		// the temp file and the finished .apk are removed.
		assertTrue(SERVER.rangesAsked().subList(asked, SERVER.rangesAsked().size()).contains("bytes=5000-20000"));
		assertFalse(temp.exists());
		assertFalse(new File(dir, name + ".apk").exists());
	}

	@Test
	public void downloadWithoutStorageReportsNoCard() throws Exception {
		// Storage is not set to mounted here, so pressing download yields only onNotSDCard.
		check("1.10.0", SERVER.putPackage("nocard.apk", packageBytes()), "0");
		press(awaitDialog(null), DialogInterface.BUTTON_POSITIVE, "下载");
		assertEquals(Arrays.asList("onNotSDCard"), calls.list);
	}

	@Test
	public void forcedUpdateComparesVersionsByNumberAndOffersDownloadOrExit() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String url = SERVER.putPackage("forced.apk", packageBytes());
		// "1" makes the update forced. Its dialog offers 退出 and 下载, and 退出 reports
		// onCancelForceUpdate.
		check("1.10.0", url, "1");
		AlertDialog first = awaitDialog(null);
		press(first, DialogInterface.BUTTON_NEGATIVE, "退出");
		assertEquals(Arrays.asList("onCancelForceUpdate"), calls.list);

		check("1.10.0", url, "1");
		// The first dialog is passed in so the wait skips it. The loading call is at index 1,
		// after the earlier cancel.
		press(awaitDialog(first), DialogInterface.BUTTON_POSITIVE, "下载");
		assertEquals("onForceUpdateLoading", calls.list.get(1));
		awaitCall("onCheckVersionFailure");
	}

	@Test
	public void zeroVersionOrNoDownloadAddressFailsTheCheck() throws Exception {
		check("0.0.0.0", SERVER.putPackage("zero.apk", packageBytes()), "0");
		awaitCall("onCheckVersionFailure");
		check("1.10.0", "", "0");
		await(20, () -> calls.list.size() == 2);
		assertEquals(Arrays.asList("onCheckVersionFailure", "onCheckVersionFailure"), calls.list);
	}

	@Test
	public void noNetworkOrNoAnswerFromTheServerIsANetworkError() throws Exception {
		// The server has no record for this id. Restoring GAME_ID in finally keeps later tests on
		// the known game.
		SsjjUnionDjConfig.UNION_GAME_ID = "a game the version server doesn't know";
		try {
			SsjjUnionSDK.getInstance(activity).checkAndUpdateVersion(calls);
			awaitCall("onNetWorkError");
		} finally {
			SsjjUnionDjConfig.UNION_GAME_ID = GAME_ID;
		}
		// With no active network, the check also ends in onNetWorkError.
		shadowOf((ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		check("1.10.0", SERVER.putPackage("offline.apk", packageBytes()), "0");
		await(20, () -> calls.list.size() == 2);
		assertEquals(Arrays.asList("onNetWorkError", "onNetWorkError"), calls.list);
	}

	@Test
	public void the37WanBranchReadsTheVersionFromTheClientId() throws Exception {
		String client = "{\"gameVersion\":\"%s\",\"updatetype\":%d,\"sdkVersion\":\"1\","
				+ "\"updateurl\":\"" + SERVER.putPackage("37wan.apk", packageBytes()) + "\",\"updatecontent\":\"\"}";
		// In the 37Wan branch, the version and update type come from the JSON passed in.
		// gameVersion "0" fails the check, and update type 0 means nothing new.
		new SsjjUpdateManager().checkUpdateInfo(activity, String.format(client, "0", 1), "37Wan", calls);
		new SsjjUpdateManager().checkUpdateInfo(activity, String.format(client, "1.10.0", 0), "37Wan", calls);
		// Runs the callbacks posted to the main looper before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("onCheckVersionFailure", "onNotNewVersion"), calls.list);

		// Update type 1 shows the forced dialog with 退出. Type 2 shows the normal one with 以后再说.
		new SsjjUpdateManager().checkUpdateInfo(activity, String.format(client, "1.10.0", 1), "37Wan", calls);
		AlertDialog forced = awaitDialog(null);
		assertEquals("退出", forced.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		new SsjjUpdateManager().checkUpdateInfo(activity, String.format(client, "1.10.0", 2), "37Wan", calls);
		assertEquals("以后再说", awaitDialog(forced).getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
	}
}

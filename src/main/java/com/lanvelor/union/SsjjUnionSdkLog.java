/*
 * Collects device and app details once, then reports game events (first launch, activation, login,
 * role creation, level-up and online time) as signed JSON to a logging server, and sends payment
 * order requests. getInstance builds the single instance and, while no clock timer runs, asks the
 * server for its time and online-log settings. The answer seeds eventTime, which a one-second
 * timer then advances and every payload stamps. loginServerLog starts two timers that share cached
 * online samples in SharedPreferences: one appends a sample every five minutes, the other uploads
 * the cache through userOnlineLog, which clears it only on a success reply. Network calls run on a
 * scheduled thread pool, most after a five-second delay, and release stops the timers.
 */
package com.lanvelor.union;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Instance fields are filled once in the constructor and read by every payload. The three Timer
 * fields are static, and a null value means "not running", which getInstance and loginServerLog
 * test before starting them.
 */
public class SsjjUnionSdkLog {

	private final String TAG = getClass().getSimpleName();
	/**
	 * Base URL comes from the JVM system property union.log.url, falling back to the built-in
	 * default. Endpoint names are appended directly, so the value must end with a slash.
	 */
	private String SERVER_LOG_URL = System.getProperty("union.log.url", "http://log.sdk.example/");  //日志服务器地址
	
	/**
	 * Assigned only inside the synchronized getInstance and never cleared, so after release the
	 * same object is handed out again.
	 */
	private static SsjjUnionSdkLog mSsjjsyInstance = null;
	private Context mContext;						//外部应用上下文
	private SharedPreferences pref = null;			//存储数据容器
	/**
	 * getPlatformId strips the "platform_" prefix, so this default yields "5". It is returned only
	 * when the local or manifest lookup throws before it replaces the default.
	 */
	private static String PLATFORM_ID = "platform_5"; // 默认渠道ID
	private static String PREFER_DATA_LOCAL_SAVED_PLATFORM_ID = "ssjjsylocalplatformid";
	/**
	 * Filled in the constructor from TelephonyManager, or with a fixed digit string when the id is
	 * null or not readable.
	 */
	private String mDid = "";						//设备imei信息
	private String appVersion = "";					//应用版本号
	private String sdk_version = "1.0.0.4";			//sdk版本号
	private String screen = "";						//屏幕分辨率
	private String nm = "";							//网络类型
	private String mno = "";						//运营商
	private String platformId;						//渠道ID
	private String gameId;							//游戏ID
	/**
	 * Written by loginServerLog on the caller's thread and read on the send timer's thread. Being
	 * volatile, the latest login is what the next upload reports.
	 */
	private volatile String onlineUid;				//在线时长所属账号（最近一次登录区服）
	private volatile String onlineServerId;			//在线时长所属区服
	private String getAppVersion() {
		return appVersion;
	}

	private void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	private String getScreen() {
		return screen;
	}

	private void setScreen(String screen) {
		this.screen = screen;
	}

	private String getNm() {
		return nm;
	}

	private void setNm(String nm) {
		this.nm = nm;
	}

	private String getMno() {
		return mno;
	}

	private void setMno(String mno) {
		this.mno = mno;
	}

	private String getmDid() {
		return mDid;
	}

	private void setmDid(String mDid) {
		this.mDid = mDid;
	}


	/** 读取本地保存的platformId */
	private String getLocalSavedPlatformId(Context activity) {
		// 读取配置信息,如果没有读取到，则默认为空，这样方便判断是否已经是初始值
		pref = activity.getSharedPreferences(PREFER_KEY,
				Context.MODE_PRIVATE);
		// An empty default lets getPlatformId tell "never stored" apart from a stored id. That
		// method also treats the literal text "null" as unset.
		String localSavedPlatformId = pref.getString(
				PREFER_DATA_LOCAL_SAVED_PLATFORM_ID, "");
		return localSavedPlatformId;
	}

	/** 将platformId存到本地 */
	private void setLocalSavedPlatformId(Context activity, String localSavedPlatformId) {
		// Reassigns pref to the same "info_log" file the constructor opened, so the other methods
		// keep using a handle to that file.
		pref = activity.getSharedPreferences(PREFER_KEY,
				Context.MODE_PRIVATE);
		// commit writes synchronously, so the next getLocalSavedPlatformId call already finds the
		// value.
		pref.edit()
				.putString(PREFER_DATA_LOCAL_SAVED_PLATFORM_ID,
						localSavedPlatformId).commit();
		DebugUtils.debug(TAG, "setLocalSavedPlatformId: "
				+ localSavedPlatformId);
	}

	/**
	 * Counts seconds. getServerInfo seeds it from serverTime or from the device clock, and
	 * runServerTime then adds 1 each second. Every event payload, the order id and the online
	 * samples read it.
	 */
	private long eventTime;		//时间戳
	private int DELAY_RUN_TIME = 5;  //延迟执行时间（秒）
	private long serverTime = 0;		//服务器时间
	/**
	 * getServerInfo may replace this with the server value. The send timer reads it only once,
	 * when loginServerLog first creates that timer. Timer.schedule rejects a period of zero or
	 * less, so the value must be at least 1 there.
	 */
	private int sendIntervalForOnlineLog = 5;     //默认5, 表示5 min同步一次在线数据到服务器 (分钟)
	/**
	 * Also replaced by getServerInfo. Unlike the interval, it is read on every tick of the send
	 * timer, so a later server answer takes effect at once.
	 */
	private int sendOnlyWifiForOnlineLog = 0;     // 默认0   0表示所有情况发送 ；1表示 只在wifi环境下发送在线时长数据
	
	/**
	 * Response bodies are compared as raw strings. getServerInfo parses JSON only when the reply
	 * is neither failure code, and userOnlineLog clears its cache only on "1".
	 */
	private final String BACK_VALIDATE_FAIL = "-2";		//后台验证不通过
	private final String BACK_PARAMETER_FAIL = "-1";	//参数错误
	private final String BACK_SUCCESS = "1";			//成功
	private final String ERROR_CONNECT_ERROR = "网络链接失败，请重新链接网络"; //网络连接失败
	private final String ERROR_SERVER_ERROR = "获取数据失败"; //获取数据失败
	/**
	 * Passed with ERROR_CONNECT_ERROR to the listener when the order request throws in getOrderId.
	 */
	private final int ERROR_CONNECT_CODE = 1000001;
	private final int ERROR_SERVER_CODE = 1000002;
	
	/**
	 * Name of the SharedPreferences file that holds the platform id, the last role level
	 * ("roleLevel") and the "*"-joined online samples ("onlineData").
	 */
	private final String PREFER_KEY = "info_log";	//用户数据存储
	
	//执行任务TASK
	private static Timer taskTimerWriteLog;
	/**
	 * loginServerLog creates taskTimerWriteLog and taskTimerSendLog once. runServerTime replaces
	 * taskTimerRunServerTime on each call. release cancels all three.
	 */
	private static Timer taskTimerSendLog;
	private static Timer taskTimerRunServerTime;
	//发送命令线程池（等同于Timer）
	private final ScheduledExecutorService scheduler = Executors
			.newScheduledThreadPool(10);
	
	//构造函数
	private SsjjUnionSdkLog(Context context, String gameId, String platformId) {
		// The context is kept for the life of the singleton and passed to every Utility.openUrl
		// call.
		mContext = context;
		this.platformId = platformId;
		this.gameId = gameId;
		pref = mContext.getSharedPreferences(PREFER_KEY,
				Context.MODE_PRIVATE);
		// 获得屏幕的分辨率
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager window = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		window.getDefaultDisplay().getMetrics(dm);
		// Width and height are stored as "width*height", so a 1080 by 1920 display gives
		// "1080*1920". They are read only here, so a later rotation does not change the value.
		int nowWidth = dm.widthPixels;
		int nowHeight = dm.heightPixels;

		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;
		try {
			// If the package lookup fails, appVersion stays at its empty initial value.
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
			// 获取应用的版本号
			setAppVersion(packInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 网络类型
		setNm(Utility.getNM(context));
		// 运营商
		setMno(Utility.getMno(context));
		// 分辨率
		setScreen(nowWidth + "*" + nowHeight);
		// 获取设备IMEI
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = null;
		try {
			// getDeviceId throws SecurityException when the phone-state permission is missing.
			// That case and a null return both end at the fallback below.
			deviceId = telephonyManager.getDeviceId();
		} catch (SecurityException e) {
			// 无读取手机状态权限（或系统不再开放IMEI）时使用默认值
			e.printStackTrace();
		}
		deviceId = (deviceId == null) ? "0000000000000" : deviceId;
		setmDid(deviceId);
		
	}

	/**
	 * Synchronized, so concurrent first calls create only one instance. Once it exists, the gameId
	 * and platformId of later calls are ignored. getServerInfo runs again on each call until the
	 * clock timer exists, which is also how the clock restarts after release.
	 */
	public static synchronized SsjjUnionSdkLog getInstance(Context cnt, String gameId, String platformId) {
		if (mSsjjsyInstance == null) {
			// 初始化内容
			mSsjjsyInstance = new SsjjUnionSdkLog(cnt, gameId, platformId);
		}
		// 计时器未启动时，获取服务器信息并开始计算eventTime
		if(taskTimerRunServerTime == null) {
			mSsjjsyInstance.getServerInfo();
		}
		return mSsjjsyInstance;
	}

	/** 释放内容 */
	public void release() {
		// Each static timer is cancelled and nulled so that getInstance and loginServerLog can
		// create it again. The singleton, the thread pool and any uploads already scheduled are
		// left as they are.
		if (taskTimerWriteLog != null) {
			taskTimerWriteLog.cancel();
			taskTimerWriteLog = null;
		}
		if (taskTimerSendLog != null) {
			taskTimerSendLog.cancel();
			taskTimerSendLog = null;
		}
		if (taskTimerRunServerTime != null) {
			taskTimerRunServerTime.cancel();
			taskTimerRunServerTime = null;
		}
		DebugUtils.debug(TAG, "release now");
	}
	
	/** 获取platformId */
	private String getPlatformId(Context context) {
		// Lookup order: first the locally stored value, then the manifest meta-data
		// "com.ssjjsy.platformId", which is saved locally so later calls skip the manifest. If any
		// step throws, the catch keeps the default "platform_5".
		String platformId = PLATFORM_ID;
		try {
			String localSavedPlatformId = getLocalSavedPlatformId(context);
			if (localSavedPlatformId.length() == 0
					|| localSavedPlatformId.equals("null")) {
				ApplicationInfo appinfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				platformId = appinfo.metaData
						.getString("com.ssjjsy.platformId");
				setLocalSavedPlatformId(context, platformId);
				DebugUtils.debug(TAG, "get platformId in manifest: "
						+ platformId);
			} else {
				platformId = localSavedPlatformId;
				DebugUtils.debug(TAG, "get platformId in local: " + platformId);
			}
		} catch (Exception e) {
		}

		// "platform_12" becomes "12". A value without the prefix passes through unchanged.
		platformId = platformId.replace("platform_", "");
		return platformId;
	}
	
	/** 每秒累加eventTime */
	private synchronized void runServerTime() {
		// getInstance asks again until an answer or a failure has started the timer, and these may
		// come together: cancelling and replacing the timer is one step, so only one timer counts
		if (taskTimerRunServerTime != null) {
			taskTimerRunServerTime.cancel();
		}
		// The timer is a daemon, so it does not keep the process alive. Its first tick comes one
		// second after scheduling and then one every second, each adding 1 to eventTime.
		taskTimerRunServerTime = new Timer(true);
		taskTimerRunServerTime.schedule(new TimerTask() {
			@Override
			public void run() {
				eventTime++;
				DebugUtils.debug(TAG, "runServerTime eventTime: " + eventTime);
			}
		}, 1000, 1000);
	}
	
	/** 获取服务器时间，以及在线数据发送配置 */
	private void getServerInfo() {
		final String url = SERVER_LOG_URL + "init_info.php";
		DebugUtils.debug(TAG, "getServerinfo rlt:" + url);
		final SsjjsyParameters postParams = new SsjjsyParameters();
		// Signed with device seconds rather than eventTime, because the clock may not be seeded
		// yet.
		final String time = String.valueOf(System.currentTimeMillis() / 1000);

		try {
			postParams.add("time", time);

			// flag is the lowercase MD5 of the time text followed by the signing key string. This
			// ties the request to the time value sent beside it.
			final String md5 = Utility.md5(new StringBuffer(time).append(
					"YOUR_LOG_SIGN_KEY").toString()).toLowerCase();
			postParams.add("flag", md5);
			
			// Scheduled with no delay, so the caller's thread never waits on the network.
			scheduler.schedule(new Runnable() {

				@Override
				public void run() {
					try {
						String rlt=BACK_PARAMETER_FAIL;
						try {
							rlt= Utility.openUrl(mContext, url, "GET", postParams, null);
							DebugUtils.debug(TAG, "getServerinfo rlt:" + rlt);
							// A reply of
							// {"serverTime":5000,"sendIntervalForOnlineLog":10,"sendOnlyWifiForOnlineLog":1}
							// sets eventTime to 5000. A missing key throws JSONException, which
							// jumps to the catch; keys read before it stay assigned.
							if(!BACK_PARAMETER_FAIL.equals(rlt) && !BACK_VALIDATE_FAIL.equals(rlt)){
								JSONObject rltobj = new JSONObject(rlt);
								serverTime = rltobj.getLong("serverTime");
								sendIntervalForOnlineLog = rltobj.getInt("sendIntervalForOnlineLog");
								sendOnlyWifiForOnlineLog = rltobj.getInt("sendOnlyWifiForOnlineLog");
								eventTime = serverTime;
							}
							// On a "-1" or "-2" reply, parsing is skipped and eventTime keeps what
							// it held. Device seconds are used only while it is still 0 or less,
							// which also covers a serverTime of 0.
							if(eventTime > 0){
								runServerTime();
							}else{
								eventTime = System.currentTimeMillis() / 1000;
								runServerTime();
							}
						} catch (Exception e) {
							e.printStackTrace();
							// 请求失败或应答缺少字段时，与服务器应答-1时一样开始计时
							if (eventTime <= 0) {
								eventTime = System.currentTimeMillis() / 1000;
							}
							// runServerTime is reached on every path through this task, so once
							// any attempt finishes, getInstance stops asking again.
							runServerTime();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}, 0L, TimeUnit.SECONDS);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}	
	
	/**
	 * 用户登录游戏上传
	 *  */
	public void loginGameLog(final String uid) {
		// The payload is built inside the task, five seconds after the call. eventTime and the
		// other fields therefore hold their values at send time, not at call time.
		final String url = SERVER_LOG_URL + "user_login.php";
		final SsjjsyParameters postParams = new SsjjsyParameters();
		scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				String time = String.valueOf(System.currentTimeMillis() / 1000);
				
				try {
					json.put("eventId", "0"); // 日志id
					json.put("ip", "0"); // Ip地址
					json.put("did", getmDid()); // 设备ID
					json.put("appVersion", getAppVersion()); // 应用版本
					json.put("sdkVersion", sdk_version); // SDK版本号
					json.put("uid", uid); // 联网账号
					json.put("nickname", "0"); // 应用账号
					json.put("platformId", platformId); // 渠道ID
					json.put("gameId", gameId); // 游戏ID
					json.put("areaId", "0"); // 游戏大区ID
					json.put("serverId", "0"); // 游戏分区/服ID
					json.put("os", "android"); // 设备操作系统
					json.put("osVersion", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE); // 操作系统版本号
					json.put("device", Build.MODEL == null ? "" : Build.MODEL); // 设备型号
					json.put("deviceType", "android"); // 设备类型
					json.put("screen", getScreen()); // 设备分辨率
					json.put("mno", getMno()); // 网络运营商
					json.put("nm", getNm()); // 联网方式
					json.put("eventTime", String.valueOf(eventTime)); // 时间戳
					json.put("roleLevel", "0"); // 角色等级
					// Stores level "0" in preferences, so the five-minute sampler records 0 until
					// loginServerLog or roleLevelLog writes a real level.
					pref.edit().putString("roleLevel", "0").commit();
					final String data = json.toString();
					postParams.add("time", time);
					// flag is the lowercase MD5 of data, then time, then the signing key. Every
					// event log signs its request this way.
					String md5 = Utility.md5(
							new StringBuffer(data).append(time).append(
									"YOUR_LOG_SIGN_KEY").toString()).toLowerCase();
					postParams.add("flag", md5);
					postParams.add("data", data);
					DebugUtils.debug(TAG, "LoginGameLog data: " + data);
					DebugUtils.debug(TAG, "md5:" + md5);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// This also runs when building the payload threw above, so the request goes out
				// with whichever params were added before the failure.
				try {
					Utility.openUrl(mContext, url, "GET", postParams, null);
				} catch (SsjjsyException e) {
					e.printStackTrace();
				}

			}
		}, DELAY_RUN_TIME, TimeUnit.SECONDS);
	}
	
	/**
	 * 下载后第一次打开游戏上传
	 * */
	public void downloadActiveLog() {
		// Sends the same fields as loginGameLog without uid, nickname and roleLevel, and leaves
		// the stored role level untouched.
		final String url = SERVER_LOG_URL + "download_activity.php";
		final SsjjsyParameters postParams = new SsjjsyParameters();
		scheduler.schedule(new Runnable(){

			@Override
			public void run(){
				JSONObject json = new JSONObject();
				String time = String.valueOf(System.currentTimeMillis() / 1000);
				
				try {
					json.put("eventId", "0"); // 日志id
					json.put("ip", "0"); // Ip地址
					json.put("did", getmDid()); // 设备ID
					json.put("appVersion", getAppVersion()); // 应用版本
					json.put("sdkVersion", sdk_version); // SDK版本号
					json.put("platformId", platformId); // 渠道ID
					json.put("gameId", gameId); // 游戏ID
					json.put("areaId", "0"); // 游戏大区ID
					json.put("serverId", "0"); // 游戏分区/服ID
					json.put("os", "android"); // 设备操作系统
					json.put("osVersion", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE); // 操作系统版本号
					json.put("device", Build.MODEL == null ? "" : Build.MODEL); // 设备型号
					json.put("deviceType", "android"); // 设备类型
					json.put("screen", getScreen()); // 设备分辨率
					json.put("mno", getMno()); // 网络运营商
					json.put("nm", getNm()); // 联网方式
					json.put("eventTime", String.valueOf(eventTime)); // 时间戳
					final String data = json.toString();
					postParams.add("time", time);
					String md5 = Utility.md5(
							new StringBuffer(data).append(time).append(
									"YOUR_LOG_SIGN_KEY").toString()).toLowerCase();
					postParams.add("flag", md5);
					postParams.add("data", data);
				} catch (Exception e) {
				}

				// Build errors above are swallowed without logging, so a failed build still sends
				// a request with partial params.
				try {
					Utility.openUrl(mContext, url, "GET", postParams, null);
				} catch (SsjjsyException e) {
					e.printStackTrace();
				}

			}
			
		}, DELAY_RUN_TIME, TimeUnit.SECONDS);
	}

	/**
	 * 激活后第一次打开游戏上传
	 * */
	public void activityOpenLog() {
		// Same payload and timing as downloadActiveLog, posted to the activity_open endpoint with
		// a debug trace of the data.
		final String url = SERVER_LOG_URL + "activity_open.php";
		final SsjjsyParameters postParams = new SsjjsyParameters();
		scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				String time = String.valueOf(System.currentTimeMillis() / 1000);

				try {
					json.put("eventId", "0"); // 日志id
					json.put("ip", "0"); // Ip地址
					json.put("did", getmDid()); // 设备ID
					json.put("appVersion", getAppVersion()); // 应用版本
					json.put("sdkVersion", sdk_version); // SDK版本号
					json.put("platformId", platformId); // 渠道ID
					json.put("gameId", gameId); // 游戏ID
					json.put("areaId", "0"); // 游戏大区ID
					json.put("serverId", "0"); // 游戏分区/服ID
					json.put("os", "android"); // 设备操作系统
					json.put("osVersion", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE); // 操作系统版本号
					json.put("device", Build.MODEL == null ? "" : Build.MODEL); // 设备型号
					json.put("deviceType", "android"); // 设备类型
					json.put("screen", getScreen()); // 设备分辨率
					json.put("mno", getMno()); // 网络运营商
					json.put("nm", getNm()); // 联网方式
					json.put("eventTime", String.valueOf(eventTime)); // 时间戳
					final String data = json.toString();
					DebugUtils.debug(TAG, "activityOpenLog data: " + data);
					postParams.add("time", time);
					String md5 = Utility.md5(
							new StringBuffer(data).append(time).append(
									"YOUR_LOG_SIGN_KEY").toString()).toLowerCase();
					postParams.add("flag", md5);
					postParams.add("data", data);
				} catch (Exception e) {
				}

				try {
					Utility.openUrl(mContext, url, "GET", postParams, null);
				} catch (SsjjsyException e) {
					e.printStackTrace();
				}

			}
		}, DELAY_RUN_TIME, TimeUnit.SECONDS);
	}
	
	/** 
	 * 登录前激活数据上传
	 * */
	public void activityBeforeLoginLog() {
		// Same payload and timing as activityOpenLog, posted to the activity_before_login
		// endpoint.
		final String url = SERVER_LOG_URL + "activity_before_login.php";
		final SsjjsyParameters postParams = new SsjjsyParameters();
		scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				String time = String.valueOf(System.currentTimeMillis() / 1000);

				try {
					json.put("eventId", "0"); // 日志id
					json.put("ip", "0"); // Ip地址
					json.put("did", getmDid()); // 设备ID
					json.put("appVersion", getAppVersion()); // 应用版本
					json.put("sdkVersion", sdk_version); // SDK版本号
					json.put("platformId", platformId); // 渠道ID
					json.put("gameId", gameId); // 游戏ID
					json.put("areaId", "0"); // 游戏大区ID
					json.put("serverId", "0"); // 游戏分区/服ID
					json.put("os", "android"); // 设备操作系统
					json.put("osVersion", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE); // 操作系统版本号
					json.put("device", Build.MODEL == null ? "" : Build.MODEL); // 设备型号
					json.put("deviceType", "android"); // 设备类型
					json.put("screen", getScreen()); // 设备分辨率
					json.put("mno", getMno()); // 网络运营商
					json.put("nm", getNm()); // 联网方式
					json.put("eventTime", String.valueOf(eventTime)); // 时间戳
					final String data = json.toString();
					DebugUtils.debug(TAG, "activityBeforeLoginLog data: " + data);
					postParams.add("time", time);
					String md5 = Utility.md5(
							new StringBuffer(data).append(time).append(
									"YOUR_LOG_SIGN_KEY").toString()).toLowerCase();
					postParams.add("flag", md5);
					postParams.add("data", data);
				} catch (Exception e) {
				}

				try {
					Utility.openUrl(mContext, url, "GET", postParams, null);
				} catch (SsjjsyException e) {
					e.printStackTrace();
				}

			}
		}, DELAY_RUN_TIME, TimeUnit.SECONDS);
	}

	/**
	 * 下载有效后打开游戏上传
	 * */
	public void downloadActiveSmallLog() {
		// Same payload and timing as downloadActiveLog, posted to the download_activity_small
		// endpoint.
		final String url = SERVER_LOG_URL + "download_activity_small.php";
		final SsjjsyParameters postParams = new SsjjsyParameters();
		scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				String time = String.valueOf(System.currentTimeMillis() / 1000);
				
				try {
					json.put("eventId", "0"); // 日志id
					json.put("ip", "0"); // Ip地址
					json.put("did", getmDid()); // 设备ID
					json.put("appVersion", getAppVersion()); // 应用版本
					json.put("sdkVersion", sdk_version); // SDK版本号
					json.put("platformId", platformId); // 渠道ID
					json.put("gameId", gameId); // 游戏ID
					json.put("areaId", "0"); // 游戏大区ID
					json.put("serverId", "0"); // 游戏分区/服ID
					json.put("os", "android"); // 设备操作系统
					json.put("osVersion", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE); // 操作系统版本号
					json.put("device", Build.MODEL == null ? "" : Build.MODEL); // 设备型号
					json.put("deviceType", "android"); // 设备类型
					json.put("screen", getScreen()); // 设备分辨率
					json.put("mno", getMno()); // 网络运营商
					json.put("nm", getNm()); // 联网方式
					json.put("eventTime", String.valueOf(eventTime)); // 时间戳
					final String data = json.toString();
					postParams.add("time", time);
					String md5 = Utility.md5(
							new StringBuffer(data).append(time).append(
									"YOUR_LOG_SIGN_KEY").toString()).toLowerCase();
					postParams.add("flag", md5);
					postParams.add("data", data);
				} catch (Exception e) {
				}

				try {
					Utility.openUrl(mContext, url, "GET", postParams, null);
				} catch (SsjjsyException e) {
					e.printStackTrace();
				}

			}
		}, DELAY_RUN_TIME, TimeUnit.SECONDS);
	}
	
	/**
	 * 登录角色区服上传，并启动在线时长定时器
	 * */
	public void loginServerLog(final String roleLevel, final String uid,
			final String nickname, final String serverId) {
		final String url = SERVER_LOG_URL + "user_server_login.php";
		final SsjjsyParameters postParams = new SsjjsyParameters();
		// The account and server are set before the delayed upload is scheduled, so the send timer
		// reports this login even if it fires before the login record is sent.
		onlineUid = uid;
		onlineServerId = serverId;
		scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				String time = String.valueOf(System.currentTimeMillis() / 1000);

				try {
					json.put("eventId", "0"); // 日志id
					json.put("ip", "0"); // Ip地址
					json.put("did", getmDid()); // 设备ID
					json.put("appVersion", getAppVersion()); // 应用版本
					json.put("sdkVersion", sdk_version); // SDK版本号
					json.put("uid", uid); // 联网账号
					json.put("nickname", nickname); // 应用账号
					json.put("platformId", platformId); // 渠道ID
					json.put("gameId", gameId); // 游戏ID
					json.put("areaId", "0"); // 游戏大区ID
					json.put("serverId", serverId); // 游戏分区/服ID
					json.put("os", "android"); // 设备操作系统
					json.put("osVersion", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE); // 操作系统版本号
					json.put("device", Build.MODEL == null ? "" : Build.MODEL); // 设备型号
					json.put("deviceType", "android"); // 设备类型
					json.put("screen", getScreen()); // 设备分辨率
					json.put("mno", getMno()); // 网络运营商
					json.put("nm", getNm()); // 联网方式
					json.put("eventTime", String.valueOf(eventTime)); // 时间戳
					json.put("roleLevel", roleLevel); // 角色等级
					// Stores the role level that the write timer stamps onto each sample. Because
					// this runs inside the delayed task, it is written about five seconds after
					// the call.
					pref.edit().putString("roleLevel", roleLevel).commit();
					final String data = json.toString();
					DebugUtils.debug(TAG, "loginServerLog data: " + data);
					postParams.add("time", time);
					String md5 = Utility.md5(
							new StringBuffer(data).append(time).append(
									"YOUR_LOG_SIGN_KEY").toString()).toLowerCase();
					postParams.add("flag", md5);
					postParams.add("data", data);
				} catch (Exception e) {
				}

				try {
					Utility.openUrl(mContext, url, "GET", postParams, null);
				} catch (SsjjsyException e) {
					e.printStackTrace();
				}
			}

		}, DELAY_RUN_TIME, TimeUnit.SECONDS);

		// 起timer，每5分钟把角色等级和时间点写入本地缓存
		if (taskTimerWriteLog == null) {
			// Created only on the first login after start or release. Later logins change the
			// reported account through the volatile fields but do not restart this timer.
			taskTimerWriteLog = new Timer(true);
			taskTimerWriteLog.schedule(new TimerTask() {
				@Override
				public void run() {
					String roleLeveltemp = pref.getString("roleLevel", "");
					// Each sample is "level_bucket", where the bucket is eventTime rounded down to
					// a multiple of 300 seconds. Level "12" at eventTime 1000 gives "12_900".
					String onlineData = roleLeveltemp + "_"
							+ (eventTime - eventTime % 300);
					String tempOnlineData = pref.getString("onlineData", "");
					StringBuffer sb = new StringBuffer(tempOnlineData);
					DebugUtils.debug(TAG, "tempOnlineData:"
							+ (sb.equals("")) + "  sb：" + sb.length() + " sb:"
							+ sb.toString() + " date:"
							+ new Date(eventTime - eventTime % 300000));
					// "*" separates samples only after the first, so two ticks yield
					// "12_900*12_1200". Samples keep piling up until an upload succeeds.
					if (sb.length() != 0) {
						sb.append("*");
					}
					sb.append(onlineData);
					pref.edit().putString("onlineData", sb.toString()).commit();
				}
			}, DELAY_RUN_TIME * 1000, 5 * 60 * 1000);
		}

		// 延迟启动后，每sendIntervalForOnlineLog分钟发送一次在线数据
		if (taskTimerSendLog == null) {
			// The first upload comes 7000 ms after creation (5 s + 2 s), after the first sample at
			// 5 s. The period is sendIntervalForOnlineLog minutes as it stands now; the default of
			// 5 gives 300000 ms.
			taskTimerSendLog = new Timer(true);
			taskTimerSendLog.schedule(new TimerTask() {
				@Override
				public void run() {
					String onlineData = pref.getString("onlineData", "");
					DebugUtils.debug(TAG, "tempOnlineData 2:" + onlineData);
					// With no network the tick is skipped, and the cached samples wait for the
					// next period.
					if (Utility.checkNet(mContext)) {
						
						if(sendOnlyWifiForOnlineLog == 0) {
							userOnlineLog(onlineData, onlineUid, onlineServerId);
						} else {
							// When the Wi-Fi-only setting is any non-zero value, the upload goes
							// out only if getNM, lowercased, equals "wifi".
							if("wifi".equals(Utility.getNM(mContext).toLowerCase())) {
								userOnlineLog(onlineData, onlineUid, onlineServerId);
							}
						}
					}
				}
			}, DELAY_RUN_TIME * 1000 + 2 * 1000, sendIntervalForOnlineLog * 1000 * 60);
		}
	}
	
	/**
	 * 创建角色上传
	 *  */
	public void createRoleLog(final String roleName,final String uid,final String serverId) {
		// Unlike the launch logs, the payload and signature are built at once on the caller's
		// thread, so eventTime is its value at call time. Only the request waits five seconds.
		final String url = SERVER_LOG_URL + "user_create_role.php";
		final SsjjsyParameters postParams = new SsjjsyParameters();
		JSONObject json = new JSONObject();
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		
		try {
			json.put("eventId", "0"); // 日志id
			json.put("ip", "0"); // Ip地址
			json.put("did", getmDid()); // 设备ID
			json.put("appVersion", getAppVersion()); // 应用版本
			json.put("sdkVersion", sdk_version); // SDK版本号
			json.put("uid", uid); // 联网账号
			json.put("nickname", "0"); // 应用账号
			json.put("platformId", platformId); // 渠道ID
			json.put("gameId", gameId); // 游戏ID
			json.put("areaId", "0"); // 游戏大区ID
			json.put("serverId", serverId); // 游戏分区/服ID
			System.out.println("创建角色id: "+serverId);
			json.put("os", "android"); // 设备操作系统
			json.put("osVersion", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE); // 操作系统版本号
			json.put("device", Build.MODEL == null ? "" : Build.MODEL); // 设备型号
			json.put("deviceType", "android"); // 设备类型
			json.put("screen", getScreen()); // 设备分辨率
			json.put("mno", getMno()); // 网络运营商
			json.put("nm", getNm()); // 联网方式
			json.put("eventTime", String.valueOf(eventTime)); // 时间戳
			json.put("roleName", roleName); // 角色名称
			final String data = json.toString();
			DebugUtils.debug(TAG, "CreatRoleLog data: " + data);
			postParams.add("time", time);
			String md5 = Utility.md5(
					new StringBuffer(data).append(time).append("YOUR_LOG_SIGN_KEY")
					.toString()).toLowerCase();
			postParams.add("flag", md5);
			postParams.add("data", data);
		} catch (Exception e) {
		}
		
		scheduler.schedule(new Runnable() {
			
			@Override
			public void run() {
				try {
					Utility.openUrl(mContext, url, "GET", postParams, null);
				} catch (SsjjsyException e) {
					e.printStackTrace();
				}
			}
		}, DELAY_RUN_TIME, TimeUnit.SECONDS);
	}
	
	/**
	 * 角色等级升级上传
	 *  */
	public void roleLevelLog(String roleLevel, String uid,
			String serverId) {
		// Built at once like createRoleLog. The new level is stored immediately, so the next
		// online sample already carries it.
		final String url = SERVER_LOG_URL + "role_level.php";
		final SsjjsyParameters postParams = new SsjjsyParameters();
		final JSONObject json = new JSONObject();
		final String time = String.valueOf(System.currentTimeMillis() / 1000);
		
		try {
			json.put("eventId", "0"); // 日志id
			json.put("ip", "0"); // Ip地址
			json.put("did", getmDid()); // 设备ID
			json.put("appVersion", getAppVersion()); // 应用版本
			json.put("sdkVersion", sdk_version); // SDK版本号
			json.put("uid", uid); // 联网账号
			json.put("nickname", "0"); // 应用账号
			json.put("platformId", platformId); // 渠道ID
			json.put("gameId", gameId); // 游戏ID
			json.put("areaId", "0"); // 游戏大区ID
			json.put("serverId", serverId); // 游戏分区/服ID
			json.put("os", "android"); // 设备操作系统
			json.put("osVersion", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE); // 操作系统版本号
			json.put("device", Build.MODEL == null ? "" : Build.MODEL); // 设备型号
			json.put("deviceType", "android"); // 设备类型
			json.put("screen", getScreen()); // 设备分辨率
			json.put("mno", getMno()); // 网络运营商
			json.put("nm", getNm()); // 联网方式
			json.put("eventTime", String.valueOf(eventTime)); // 时间戳
			json.put("roleLevel", roleLevel); // 角色等级
			pref.edit().putString("roleLevel", roleLevel).commit();
			final String data = json.toString();
			DebugUtils.debug(TAG, "RoleLevelLog data: " + data);
			postParams.add("time", time);
			String md5 = Utility.md5(
					new StringBuffer(data).append(time).append("YOUR_LOG_SIGN_KEY")
					.toString()).toLowerCase();
			postParams.add("flag", md5);
			postParams.add("data", data);
		} catch (Exception e) {
		}
		
		scheduler.schedule(new Runnable() {
			
			@Override
			public void run() {
				try {
					Utility.openUrl(mContext, url, "GET", postParams, null);
				} catch (SsjjsyException e) {
					e.printStackTrace();
				}
			}
		}, DELAY_RUN_TIME, TimeUnit.SECONDS);
	}	
	
	/**
	 * 用户在线时长上传
	 *  */
	public void userOnlineLog(String onlineData, String uid,
			String serverId) {
		// The send timer calls this with the whole cached string and the latest login's uid and
		// serverId. It can also be called directly.
		final String url = SERVER_LOG_URL + "user_online.php";
		final SsjjsyParameters postParams = new SsjjsyParameters();
		final JSONObject json = new JSONObject();
		final String time = String.valueOf(System.currentTimeMillis() / 1000);
		
		try {
			json.put("eventId", "0"); // 日志id
			json.put("ip", "0"); // Ip地址
			json.put("did", getmDid()); // 设备ID
			json.put("appVersion", getAppVersion()); // 应用版本
			json.put("sdkVersion", sdk_version); // SDK版本号
			json.put("uid", uid); // 联网账号
			json.put("nickname", "0"); // 应用账号
			json.put("platformId", platformId); // 渠道ID
			json.put("gameId", gameId); // 游戏ID
			json.put("areaId", "0"); // 游戏大区ID
			json.put("serverId", serverId); // 游戏分区/服ID
			json.put("os", "android"); // 设备操作系统
			json.put("osVersion", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE); // 操作系统版本号
			json.put("device", Build.MODEL == null ? "" : Build.MODEL); // 设备型号
			json.put("deviceType", "android"); // 设备类型
			json.put("screen", getScreen()); // 设备分辨率
			json.put("mno", getMno()); // 网络运营商
			json.put("nm", getNm()); // 联网方式
			json.put("eventTime", String.valueOf(eventTime)); // 时间戳
			json.put("onlineData", onlineData); // 用户在线数据
			final String data = json.toString();
			DebugUtils.debug(TAG, "UserOnlineLog data: " + data);
			postParams.add("time", time);
			String md5 = Utility.md5(
					new StringBuffer(data).append(time).append("YOUR_LOG_SIGN_KEY")
					.toString()).toLowerCase();
			postParams.add("flag", md5);
			postParams.add("data", data);
			DebugUtils.debug(TAG, "data:userOnlineLog:" + data);
		} catch (Exception e) {
		}
		
		// 发送成功后清空本地缓存的在线数据
		scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				try {
					String rlt= Utility.openUrl(mContext, url, "GET", postParams, null);
					DebugUtils.debug(TAG, "rlt##########: " + rlt);
					// Only an exact "1" clears the cache. Any other reply or an exception keeps
					// it, so the next upload resends the old samples together with the new ones.
					if (BACK_SUCCESS.equals(rlt)) {
						pref.edit().putString("onlineData", "").commit();
					}
				} catch (SsjjsyException e) {
					e.printStackTrace();
				}
			}
		}, DELAY_RUN_TIME, TimeUnit.SECONDS);
	}
	
	/**
	 * listener.onComplete runs synchronously on the caller's thread before the order request is
	 * sent. A later network failure is reported separately through onSsjjsyException on a pool
	 * thread.
	 */
	public void getOrderId(final String roleLevel,final String before,
			final String rmbCount, final String goodsId, final String goodsCount,
			final String payType,final String uid, final String nickname, 
			final String areaId,final String serverId,final SsjjsyDialogListener listener) {
		final String url = System.getProperty("union.order.url", "http://api.sdk.example/order/");
		// eventTime is in seconds, so multiplying by 1000 gives milliseconds, matching the
		// currentTimeMillis fallback used while the clock is still 0.
		String orderId = Utility.createOrderId(eventTime > 0 ? eventTime * 1000L:System.currentTimeMillis());
		if(platformId.equals("59")) {
			// For platform "59" the first and last four characters are removed, so a 20-character
			// id keeps its middle 12.
			orderId = orderId.substring(4, orderId.length()-4);
		}
		// With orderId "A1", gameId "101", platformId "5" and serverId "3", this gives
		// "A1_101_5_3". The server request below carries only the bare orderId, with the ids as
		// separate params.
		final String gameOrderId = new StringBuffer()
		.append(orderId).append("_").append(gameId)
		.append("_").append(platformId).append("_").append(serverId).toString();
		// 提前回调
		Bundle values = new Bundle();
		values.putString("orderId", gameOrderId);
		DebugUtils.debug(TAG, "gameOrderId: " + gameOrderId);
		listener.onComplete(values);
		
		final SsjjsyParameters postParams = new SsjjsyParameters();
		try {
			System.out.println("GAME ID UC"+gameId);
			postParams.add("gameId", gameId);
			postParams.add("serverId", serverId);
			postParams.add("platformId", platformId);
			postParams.add("areaId", areaId);
			postParams.add("uid", uid);
			postParams.add("nickname", nickname);
			postParams.add("did", getmDid());
			postParams.add("appVersion", getAppVersion());
			postParams.add("sdkVersion", sdk_version);
			postParams.add("os", "android");
			postParams.add("osVersion", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
			postParams.add("device", Build.MODEL == null ? "" : Build.MODEL);
			postParams.add("deviceType", "android");
			postParams.add("screen", getScreen());
			postParams.add("mno", getMno());
			postParams.add("nm", getNm());
			postParams.add("roleLevel", roleLevel);
			postParams.add("before", before);
			postParams.add("rmbCount", rmbCount);
			postParams.add("goodsId", goodsId);
			postParams.add("goodsCount",goodsCount);
			postParams.add("payType", payType);
			postParams.add("orderId", orderId);
		} catch (Exception e) {
		}
		
		//请求order
		scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				try {
					// The reply is only logged, and no further callback follows a successful
					// request.
					String rlt= Utility.openUrl(mContext, url, "GET", postParams, null);
					DebugUtils.debug(TAG, "result: " + rlt);
				} catch (SsjjsyException e) {
					// Any openUrl failure is reported as the fixed connect error 1000001, after
					// onComplete has already delivered the order id.
					SsjjsyException exception = new SsjjsyException(ERROR_CONNECT_ERROR,
							ERROR_CONNECT_CODE);
					listener.onSsjjsyException(exception);
					e.printStackTrace();
				}
			}
		}, 0L, TimeUnit.SECONDS);
	}
	
	// 下单后请求支付页面
	public void runOrderId(String orderId) {
		// The URL comes from the union.pay.url property or its default. The request carries only
		// the orderId param, is sent at once, and its reply is only logged.
		final String url = System.getProperty("union.pay.url", "http://api.sdk.example/demo/pay.php");
		SsjjsyParameters postParams = new SsjjsyParameters();
		try { 
			postParams.add("orderId", orderId);
		} catch (Exception e) {
		}
		

		scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				String rlt;
				try {
					rlt = Utility.openUrl(mContext,
							url, "GET",
							postParams, null);
					DebugUtils.debug(TAG, "runOrderId:" + rlt);
				} catch (SsjjsyException e) {
					e.printStackTrace();
				}
			}
		}, 0L, TimeUnit.SECONDS);
	}	
}

/*
 * Checks whether a newer build of the app is available, asks the user to update, downloads the
 * package with resume support and hands it to the system installer. checkUpdateInfo gets version
 * data either by parsing a JSON string passed in as the client id, or through an HTTP query on a
 * background thread, and compares dotted version strings with hasNewVersion. Results are posted to
 * mHandler, which shows the normal or forced prompt, updates the progress dialog and forwards
 * outcomes to the SsjjUpdateListener. The download runnable writes to a temp file named from an
 * MD5 of client id and URL. installApk renames that file and checks its package name and
 * signatures before starting the install.
 */
package com.lanvelor.union;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lanvelor.union.listener.SsjjUpdateListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class SsjjUpdateManager {
	
	private Context mContext;
	private SsjjUpdateListener mListener;
	
	// 服务器地址
	private String mServer = System.getProperty("union.version.url", "https://api.sdk-vendor.example/service/version/union?");
	/**
	 * SharedPreferences file and keys that remember the last install and temp paths, so the
	 * download thread can delete packages left over from an earlier URL.
	 */
	private String KEY_FILE_NAME = "download_for_update";
	private String KEY_APK_NAME  = "name_apk";
    private String KEY_APK_TEMP_NAME = "name_tempapk";
	// 软件更新信息
	private String apkUrl = "";
	private String updateMsg = "有最新的软件包哦，亲快下载吧~";
	private String updateForceMsg = "亲，由于添加了新的功能，需要下载新的包才能使用哦~";
	private AlertDialog noticeDialog;
	// 下载对话框
	private AlertDialog downloadDialog;
	// 下载进度条
	private ProgressBar mProgress;
	
	/**
	 * Fallback directory, used only when the external storage path comes back null or empty.
	 */
	private static final String savePath = "/mnt/sdcard/";
	/**
	 * Static, so the paths chosen by the last version check are shared by every instance of this
	 * class; both are set before any dialog or download uses them.
	 */
	private static String saveTempFileName = "";
	private static String installFileName = "";
	private String currApkPath = "";
	
	/**
	 * Message codes handled by mHandler; every worker-thread result goes through these so that
	 * dialogs and listener calls run on the handler's thread.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	
	private static final int SHOW_NORMAL_NOTICE_DIALOG = 3;
	private static final int SHOW_FORCE_NOTICE_DIALOG = 4;
	
	private static final int ON_NOT_NEWVERSION = 10;
	private static final int ON_NOT_SDCARD = 11;
	private static final int ON_CANCEL_FORCE_UPDATE = 12;
	private static final int ON_CANCEL_NORMAL_UPDATE = 13;
	private static final int ON_CHECK_VERSION_FAILURE = 14;
	private static final int ON_FORCE_UPDATE_LOADING = 15;
	private static final int ON_NORMAL_UPDATE_LOADING = 16;
	private static final int ON_NET_WORK_ERROR = 17;
	private static final int ON_SSJJSY_EXCEPTION = 18;
	
	private static final int FORCE_CLOSE_APP = 19;
    
	// 进度值
	private int progress;
	/**
	 * Byte counts, written by the download thread and read by mHandler to build the dialog title.
	 */
	private long totalSize;
	private long downloadSize;
	 //标记用户是否取消了下载，true表示用户取消了
    private boolean interceptFlag = false;
    
    /**
     * The download is attempted at most 3 times, with 1000 ms between attempts.
     */
    private static final int RETRY_TIME = 3;
    private static final int RETRY_DELAY = 1000;
	
    /**
     * Sizes are truncated to whole KB first. For example, 5,000,000 bytes gives sizeK 4882, which
     * is above 1024, so the result is 4882/1024 = "4.77M". 800,000 bytes gives "781k". Exactly
     * 1024 KB still prints as "1024k".
     */
    private String getSizeStr(long size) {
    	int sizeK = (int)(size / 1024L);
    	if (sizeK > 1024) {
    		float mg = sizeK / 1024.0f;
    		return String.format("%.2fM", mg);
    	} else {
    		return "" + sizeK + "k";
    	}
    }
    
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates this object, so the
	 * manager must be built on a thread with a Looper, normally the UI thread, for the dialogs to
	 * work.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				downloadDialog.setTitle("正在更新 (" + getSizeStr(downloadSize)
						+ " / " + getSizeStr(totalSize) + ")");
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				// The dialog is null when installing an already downloaded file straight from the
				// notice dialog, hence the check.
				if (downloadDialog != null && downloadDialog.isShowing()) 
					downloadDialog.dismiss();
				installApk();
				break;
			case SHOW_NORMAL_NOTICE_DIALOG:
				showNoticeDialog(mListener);
				break;
			case SHOW_FORCE_NOTICE_DIALOG:
				showForceNoticeDialog(mListener);
				break;
			case ON_NOT_NEWVERSION:
				mListener.onNotNewVersion();
				break;
			case ON_NOT_SDCARD:
				mListener.onNotSDCard();
				break;
			case ON_CANCEL_FORCE_UPDATE:
				mListener.onCancelForceUpdate();
				break;
			case ON_CANCEL_NORMAL_UPDATE:
				mListener.onCancelNormalUpdate();
				break;
			case ON_CHECK_VERSION_FAILURE:
				mListener.onCheckVersionFailure();
				break;
			case ON_FORCE_UPDATE_LOADING:
				mListener.onForceUpdateLoading();
				break;
			case ON_NORMAL_UPDATE_LOADING:
				mListener.onNormalUpdateLoading();
				break;
			case ON_NET_WORK_ERROR:
				//网络异常，下载过程中也可能发生
				if(downloadDialog!=null){
					downloadDialog.setTitle("网络中断，请检查网络！");
                    
                    // BUTTON2 is the negative button; it is relabelled because the download has
                    // stopped and there is nothing left to cancel.
                    if (downloadDialog.getButton(DialogInterface.BUTTON2)!=null) {
                    	downloadDialog.getButton(DialogInterface.BUTTON2).setText("知道了");
					}
				}
				// Unlike the other cases, this path can run before a listener is known, so it
				// checks for null.
				if (mListener != null) {
					mListener.onNetWorkError();
				}
				break;
			case FORCE_CLOSE_APP:
				// Sent 10 ms after DOWN_OVER on a forced update, so the installer intent has
				// already been started when the process ends.
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns at once; the outcome arrives later as a handler message. Each path ends in a notice
	 * dialog or one listener callback, except a forceUpdate or updatetype value outside the known
	 * ones, which produces nothing.
	 */
	public void checkUpdateInfo(Context context, final String mClientId, final String platform_tag, final SsjjUpdateListener listener) {
		this.mContext = context;
		this.mListener = listener;
		
		// 当前游戏本地安装包或者基本之前更新过的包的存储路径
		try {
        	ApplicationInfo appinfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), 0); // 这个路径是系统自动设置的
        	currApkPath = appinfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        }
		//检查网络连接状态
		if(!Utility.checkNet(mContext)){
			// With no network the server is never queried, and the listener hears onNetWorkError.
			mHandler.sendEmptyMessage(ON_NET_WORK_ERROR);
			return ;
		}
		
		final String packageVersionCode;
		try {
			// The installed versionName is the local side of the comparison in hasNewVersion.
			packageVersionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName.trim();
			// The callbacks run on the request thread, so they only post messages and never touch
			// the UI directly.
			getVersionInfoInServer(mClientId, platform_tag, new HttpResponseHandler() {
				@Override
				public void onSuccess(Bundle bundle) {
					if (bundle!=null && bundle.size() > 0) {
						String serverVersionCode = bundle.getString("versionName").trim();
						String downloadUrl = bundle.getString("downloadUrl").trim();
						String forceUpdate = bundle.getString("forceUpdate").trim();
						String updateDesc = bundle.getString("updateDesc").trim();
						//更新文案描述
						System.out.println("更新信息：" + serverVersionCode + "--" + downloadUrl + "--" + forceUpdate + "--" + updateDesc);
						// The server text replaces both default prompts unless it is empty or the
						// literal string "null".
						if (updateDesc.length() > 0 && !"null".equalsIgnoreCase(updateDesc)) {
							updateMsg = updateDesc;
                            //强制更新时使用与普通更新一样的文案描述
							updateForceMsg = updateDesc;
						}
						
						if ("0.0.0.0".equals(serverVersionCode)) {
							mHandler.sendEmptyMessage(ON_CHECK_VERSION_FAILURE);
							return;
						}
						if ("".equals(downloadUrl) || "null".equals(downloadUrl) || downloadUrl == null) {
							mHandler.sendEmptyMessage(ON_CHECK_VERSION_FAILURE);
							return;
						}
						// 文件名，用md5值命名
						String dl = Utility.md5(mClientId + "_" + downloadUrl);
						String path = Environment.getExternalStorageDirectory().getAbsolutePath();
						if (path == null || "".equals(path)) {
							path = savePath;
						}
						saveTempFileName = path + "/" + dl + ".apk.temp";
						installFileName = path + "/" + dl + ".apk";
						
						// "0" is a normal update and "1" a forced one; any other value sends no
						// message.
						if ("0".equals(forceUpdate)) {// 软升
							if (serverVersionCode != null
									&& hasNewVersion(packageVersionCode, serverVersionCode)) {
								apkUrl = downloadUrl;
								mHandler.sendEmptyMessage(SHOW_NORMAL_NOTICE_DIALOG);
							} else {
								mHandler.sendEmptyMessage(ON_NOT_NEWVERSION);
							}
						} else if ("1".equals(forceUpdate)) {// 硬升
								if (serverVersionCode != null
										&& hasNewVersion(packageVersionCode, serverVersionCode)) {
									apkUrl = downloadUrl;
									mHandler.sendEmptyMessage(SHOW_FORCE_NOTICE_DIALOG);
								} else {
									mHandler.sendEmptyMessage(ON_NOT_NEWVERSION);
								}
						}
					} else {
						mHandler.sendEmptyMessage(ON_NET_WORK_ERROR);
					}
				}
				
				@Override
				public void onFailure() {
					mHandler.sendEmptyMessage(ON_NET_WORK_ERROR);
				}
			});
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
	}
	
	// 判断是否有新版本
	private boolean hasNewVersion(String localver,
			String netver) {
		String local[] = localver.split("\\.");
		String net[] = netver.split("\\.");
		
		int lLen = local.length;
		int nLen = net.length;
		
		if (lLen == nLen) {
			for (int i = 0; i < lLen; i++) {
				if (Integer.valueOf(local[i]) < Integer.valueOf(net[i])) {
					return true;
				} else if (Integer.valueOf(local[i]) > Integer.valueOf(net[i])) {
					return false;
				} else {
					if (i == lLen - 1) {
						return false;
					}
				}
			}
		} else {
			int len = lLen > nLen ? nLen : lLen;
			for (int i = 0; i < len; i++) {
				if (Integer.valueOf(local[i]) < Integer.valueOf(net[i])) {
					return true;
				} else if (Integer.valueOf(local[i]) > Integer.valueOf(net[i])) {
					return false;
				} else {
					if (i == len - 1) {
						if (lLen > nLen) {
							return false;
						} else {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * 获取服务器端的版本信息；37Wan平台的版本信息直接由clientId中的JSON给出
	 */
	private void getVersionInfoInServer(final String clientId, final String platform_tag, final HttpResponseHandler handler) {
		// For this platform tag the client id itself holds the update data as JSON. It is handled
		// synchronously on the caller's thread, and the HttpResponseHandler is never called.
		if (platform_tag.equals("37Wan")) {
			String packageVersionCode;
			try {
				packageVersionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName.trim();
			
			JSONObject obj = new JSONObject(clientId);
			String gameVersion = obj.getString("gameVersion");
			// A gameVersion of "0" marks a failed check. The version comparison runs before
			// updatetype is read, so an older or equal server version ends here.
			if ("0".equals(gameVersion)) {
				mHandler.sendEmptyMessage(ON_CHECK_VERSION_FAILURE);
				return;
			}
			//判断当前版本与服务器端的版本哪个新
			if (!hasNewVersion(packageVersionCode, gameVersion)) {
				mHandler.sendEmptyMessage(ON_NOT_NEWVERSION);
				return;
			}
			
			// getInt and getString throw JSONException for missing keys; this is reported as a
			// check failure.
			final int updatetype = obj.getInt("updatetype");  
			obj.getString("sdkVersion"); 
			final String updateurl = obj.getString("updateurl");
			final String updatecontent = obj.getString("updatecontent");
			if ("".equals(updateurl) || "null".equals(updateurl) || updateurl == null) {
				mHandler.sendEmptyMessage(ON_CHECK_VERSION_FAILURE);
				return;
			}
			
			//更新文案描述
			if (updatecontent.length() > 0 && !"null".equalsIgnoreCase(updatecontent)) {
				updateMsg = updatecontent;
				updateForceMsg = updatecontent;
			}

			// 文件路径
			String dl = Utility.md5(clientId + "_" + updateurl);
			String path = Environment.getExternalStorageDirectory().getAbsolutePath();
			if (path == null || "".equals(path)) {
				path = savePath;
			}
			saveTempFileName = path + "/" + dl + ".apk.temp";
			installFileName = path + "/" + dl + ".apk";
			
			//判断是否强制更新
			switch (updatetype) {
			case 1:
				apkUrl = updateurl;
				mHandler.sendEmptyMessage(SHOW_FORCE_NOTICE_DIALOG);
				break;
			case 2:
				apkUrl = updateurl;
				mHandler.sendEmptyMessage(SHOW_NORMAL_NOTICE_DIALOG);
				break;
			case 0:
				mHandler.sendEmptyMessage(ON_NOT_NEWVERSION);
				break;
			default:
				break;
			}
			} catch (JSONException e) {
				Log.e("init", "", e);
				mHandler.sendEmptyMessage(ON_CHECK_VERSION_FAILURE);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			
			
			return;
		}
		
		new Thread() {
			@Override
			public void run() {
				Bundle result = new Bundle();

                // packageHd comes from application meta-data "com.ssjjsy.packageHd" with any
                // "packageHd_" prefix removed, and is sent empty when missing.
                String packageHd = "";
                
                try {
                    ApplicationInfo appinfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                    // manifest未配置packageHd时以空值请求
                    if (appinfo.metaData != null) {
                        packageHd = appinfo.metaData.getString("com.ssjjsy.packageHd", "");
                    }

                } catch (PackageManager.NameNotFoundException e1) {

                }
                
				String url = mServer + "client_id=" + clientId
						+ "&platform_tag=" + platform_tag + "&packageHd="+packageHd.replace("packageHd_", "");
				String rlt = null;
				try {
					rlt = Utility.openUrl(mContext, url, "GET", null, null);
				} catch (Exception e) {
					handler.onFailure();
					return;
				}
				
				// The response must contain "versionName" and all four keys as JSON; otherwise
				// onFailure is called, which ends in ON_NET_WORK_ERROR.
				if (rlt != null && rlt.contains("versionName")) {
					try {
						JSONObject rltobj = new JSONObject(rlt);
						result.putString("versionName", rltobj.getString("versionName"));
						result.putString("downloadUrl", rltobj.getString("downloadUrl"));
						result.putString("forceUpdate", rltobj.getString("forceUpdate"));
						result.putString("updateDesc", rltobj.getString("updateDesc"));
					} catch (JSONException e) {
						handler.onFailure();
						return;
					}
					handler.onSuccess(result);
				} else {
					handler.onFailure();
				}
			}
		}.start();
	}

	/**
	 * 版本信息请求的回调
	 */
	interface HttpResponseHandler {
		/**
		 * Called on the request thread with the string keys versionName, downloadUrl, forceUpdate
		 * and updateDesc.
		 */
		public void onSuccess(Bundle bundle);
		public void onFailure();
	}
	
	/**
	 * 强制下载提示对话框
	 */
	private void showForceNoticeDialog(final SsjjUpdateListener mListener) {
		// If the final package already exists from an earlier run, the dialog offers to install it
		// instead of downloading again.
		File downloadApk = new File(installFileName);
		final boolean hasDownload = downloadApk.exists();
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(hasDownload ? "您已下载完最新版本，可以安装了。" : "软件版本更新");
		if (!hasDownload) {
			builder.setMessage(updateForceMsg);
		}
		builder.setPositiveButton(hasDownload ? "安装" : "下载",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (hasDownload) {
							// Install is queued before the process kill, so the handler handles
							// DOWN_OVER first.
							mHandler.sendEmptyMessage(DOWN_OVER);
							//需要自己关闭游戏
							Message msg = new Message();
                  		    msg.what = FORCE_CLOSE_APP;
                  		    mHandler.sendMessageDelayed(msg, 10);
						} else {
							showForceDownloadDialog(mListener);
						}
					}
				});
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 取消强制更新
				mListener.onCancelForceUpdate();
			}
		});
		// Not cancelable, so the user must pick a button and a listener callback always follows.
		builder.setCancelable(false);
		noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * 普通下载提示对话框
	 */
	private void showNoticeDialog(final SsjjUpdateListener mListener) {
		File downloadApk = new File(installFileName);
		final boolean hasDownload = downloadApk.exists();
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(hasDownload ? "您已下载完最新版本，请安装" : "软件版本更新");
		if (!hasDownload) {
			builder.setMessage(updateMsg);
		}
		builder.setPositiveButton(hasDownload ? "安装" : "下载",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (hasDownload) {
							mHandler.sendEmptyMessage(DOWN_OVER);
						} else {
							showDownloadDialog(mListener);
						}
					}
				});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 取消下载
				mListener.onCancelNormalUpdate();
			}
		});
		builder.setCancelable(false);
		noticeDialog = builder.create();
		noticeDialog.show();
	}
	
	/**
	 * 普通下载
	 * @param mListener
	 */
	private void showDownloadDialog(final SsjjUpdateListener mListener) {
		// The package is written to external storage, so without mounted storage the download is
		// skipped and onNotSDCard is reported.
		String sdState = Environment.getExternalStorageState();
		if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(mContext, "没有找到可用的存储卡", Toast.LENGTH_SHORT).show();
			mListener.onNotSDCard();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		// The horizontal bar keeps its default maximum of 100, which matches the percentage
		// computed in the download loop.
		mProgress = new ProgressBar(mContext, null,
				android.R.attr.progressBarStyleHorizontal);
		mProgress.setIndeterminate(false);
		builder.setView(mProgress);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 标记用户取消了下载
				interceptFlag = true;
				mListener.onCancelNormalUpdate();
			}
		});
		builder.setCancelable(false);
		downloadDialog = builder.create();
		downloadDialog.show();
		mListener.onNormalUpdateLoading();
		// 下载
		downloadApk();	
	}

	/**
	 * Label for the forced download's cancel button.
	 */
	private String negativeString="取消";
	/**
	 * 强制下载
	 * @param mListener
	 */
	private void showForceDownloadDialog(final SsjjUpdateListener mListener) {
		String sdState = Environment.getExternalStorageState();
		if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(mContext, "没有找到可用的存储卡", Toast.LENGTH_SHORT).show();
			mListener.onNotSDCard();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		mProgress = new ProgressBar(mContext, null,
				android.R.attr.progressBarStyleHorizontal);
		mProgress.setIndeterminate(false);
		builder.setView(mProgress);
		
		builder.setNegativeButton(negativeString, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 标记用户取消了下载
				interceptFlag = true;
				mListener.onCancelForceUpdate();
			}
		});
		builder.setCancelable(false);
		downloadDialog = builder.create();
		downloadDialog.show();
		mListener.onForceUpdateLoading();
		// 下载
		downloadApk();
		
	}

	/**
	 * 下载线程
	 */
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			// time counts failed attempts; a successful pass leaves the loop with break, so the
			// error message after the loop is only sent when all three attempts fail.
			int time = 0;
            do {
            	try {
					URL url = new URL(apkUrl);
					SharedPreferences sp = mContext.getSharedPreferences(KEY_FILE_NAME,Context.MODE_PRIVATE);
					String lastApkName = sp.getString(KEY_APK_NAME,"");
					String lastApkTempName = sp.getString(KEY_APK_TEMP_NAME,"");
					// 删除以前下载的其他安装包
					if(lastApkName != "" && !lastApkName.equalsIgnoreCase(installFileName)){
						File f = new File(lastApkName);
						if(f.exists()){
							f.delete();
						}
					}
					if(lastApkTempName != "" && !lastApkTempName.equalsIgnoreCase(saveTempFileName)){
						File f = new File(lastApkTempName);
						if(f.exists()){
							f.delete();
						}
					}
					sp.edit().putString(KEY_APK_NAME,installFileName).commit();
					sp.edit().putString(KEY_APK_TEMP_NAME,saveTempFileName).commit();
					File apkTempFile = new File(saveTempFileName);
					apkTempFile.createNewFile();
					// A separate connection is opened only to read the full size; getContentLength
					// returns -1 when the server gives no length.
					HttpURLConnection httpURLConnectionForGetLength = (HttpURLConnection) url.openConnection();
			    	int length = httpURLConnectionForGetLength.getContentLength();
					HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
					
					downloadSize = 0;
					totalSize = length;
		        	long startPosition = 0;
		        	long endPosition = length; 
					// 创建输出流
		        	RandomAccessFile outputStream=new RandomAccessFile(apkTempFile,"rw");
		        	//开始下载的位置，不为0表示上次已下载了一部分，从该位置继续下载
		        	startPosition = outputStream.length();
		        	
		        	// A temp file that already holds the full length is not downloaded again; it
		        	// goes straight to install.
		        	if (startPosition == length){	
		        		outputStream.close();
		        		mHandler.sendEmptyMessage(DOWN_OVER);
		        		break;
		        	} else {  
		        		outputStream.seek(startPosition);
		        	} 
		        	
		        	
					httpURLConnection.setConnectTimeout(5000);
					httpURLConnection.setRequestProperty("Referer", url.toString());
					httpURLConnection.setRequestProperty("RANGE", "bytes=" + startPosition + "-" + endPosition);  
					
 		        	// 得到输入流
					InputStream is = httpURLConnection.getInputStream();
					long fCount=startPosition;
					int numRead = 0;
					byte buf[] = new byte[8192];
					do {
						// 循环读取
						numRead = is.read(buf); //返回读取的内容的长度
						fCount+=numRead;
						downloadSize = fCount;
						// Percentage of the full size. For example, 2,500,000 of 10,000,000 bytes
						// gives 25.
						progress = (int) (((float) fCount / length) * 100);
						mHandler.sendEmptyMessage(DOWN_UPDATE);
						// End of stream posts DOWN_OVER. A user cancel leaves the loop without it,
						// so the temp file stays on disk for a later resume.
						if (numRead <= 0) {
							mHandler.sendEmptyMessage(DOWN_OVER);
							break;
						}
						outputStream.write(buf, 0, numRead);
					} while (!interceptFlag);// 点击取消就停止下载
					if (outputStream != null) {
					outputStream.close();
							}
					if (is != null) {
						is.close();
					}
					break;
				} catch (MalformedURLException e) {
					time ++;
					// The sleep is skipped after the last failure, so the error is reported
					// without extra delay.
					if (time < RETRY_TIME) {
						try {
							Thread.sleep(RETRY_DELAY);
						} catch (InterruptedException e1) {
						}
					}
				} catch (IOException e) {
					time ++;
					if (time < RETRY_TIME) {
						try {
							Thread.sleep(RETRY_DELAY);
						} catch (InterruptedException e1) {
						}
					}
				} catch (Exception e) {
					time ++;
					if (time < RETRY_TIME) {
						try {
							Thread.sleep(RETRY_DELAY);
						} catch (InterruptedException e1) {
						}
					}
				}
            } while (time < RETRY_TIME);
            // 重试均失败，通知网络中断
            if (time >= RETRY_TIME) {
            	mHandler.sendEmptyMessage(ON_NET_WORK_ERROR);
            }
		}
	};

	/**
	 * 开启新线程下载
	 */
	private Thread downLoadThread;
	/**
	 * Each call starts a new thread running the same runnable, which shares the size, progress and
	 * cancel fields.
	 */
	private void downloadApk() {
		// 启动新线程下载软件
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		// 新路径，更改名字
		File apkTempFile = new File(saveTempFileName);
		// The temp file is renamed to the final name before checking. If the temp file is missing
		// but the final file exists, as when installing from the notice dialog, the existing file
		// is used.
		File apkFile = new File(installFileName);
		apkTempFile.renameTo(apkFile);	
		// 不存在
		if (!apkFile.exists())
			return;
		// 安装包必须与当前应用同包名、同签名
		if (!matchesInstalledPackage(apkFile)) {
			// A package that fails the check is deleted, so the next notice dialog will not offer
			// it again.
			apkFile.delete();
			mHandler.sendEmptyMessage(ON_CHECK_VERSION_FAILURE);
			return;
		}
        Intent i = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required when mContext is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.parse("file://" + apkFile.toString()),"application/vnd.android.package-archive");
        mContext.startActivity(i);
	}

	/**
	 * Returns true only if the archive declares this app's package name and its signature set
	 * equals the installed app's signature set. Comparing them as sets ignores order and
	 * duplicates. Any exception, an unreadable archive or an empty signature list gives false.
	 */
	private boolean matchesInstalledPackage(File apkFile) {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !mContext.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			return false;
		}
	}
}

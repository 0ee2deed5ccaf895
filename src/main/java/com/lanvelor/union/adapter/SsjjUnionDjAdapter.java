/*
 * Connects the union SDK adapter interface to the DPay SDK. initSDK registers DPay callbacks for
 * login, account switch, SDK exit and recharge. The login, logout and charge methods only start
 * DPay screens, and the results come back later through those callbacks. The isChangeAccount flag
 * decides whether a login result goes to the login listener or to the logout listener. Statistics
 * calls go to SsjjUnionSdkLog under platform id "59", and most of them pass the uid saved at
 * login. initSDK must run first, because it stores mActivity and registers the callbacks that the
 * other methods depend on.
 */
package com.lanvelor.union.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.bodong.dpaysdk.DPayManager;
import com.bodong.dpaysdk.entity.DPayRechargeOrder;
import com.bodong.dpaysdk.listener.DPayLoginListener;
import com.bodong.dpaysdk.listener.DPayRechargeListener;
import com.bodong.dpaysdk.listener.DPaySDKExitListener;
import com.bodong.dpaysdk.listener.DPaySwitchAccountListener;
import com.lanvelor.union.SsjjUnionSDKAdapter;
import com.lanvelor.union.SsjjUnionSdkLog;
import com.lanvelor.union.SsjjUpdateManager;
import com.lanvelor.union.SsjjsyDialogListener;
import com.lanvelor.union.SsjjsyException;
import com.lanvelor.union.config.SsjjUnionDjConfig;
import com.lanvelor.union.entry.SsjjCardInfo;
import com.lanvelor.union.entry.SsjjOrderInfo;
import com.lanvelor.union.entry.SsjjTradeInfo;
import com.lanvelor.union.entry.SsjjUnionDjUser;
import com.lanvelor.union.listener.SsjjUnionEnterVipUIListener;
import com.lanvelor.union.listener.SsjjUnionGetFriendListListener;
import com.lanvelor.union.listener.SsjjUnionGetVipInfoListener;
import com.lanvelor.union.listener.SsjjUnionInitListener;
import com.lanvelor.union.listener.SsjjUnionLoginGuestListener;
import com.lanvelor.union.listener.SsjjUnionLoginListener;
import com.lanvelor.union.listener.SsjjUnionLogoutListener;
import com.lanvelor.union.listener.SsjjUnionPayListener;
import com.lanvelor.union.listener.SsjjUnionUserInfoListener;
import com.lanvelor.union.listener.SsjjUnionVipListener;
import com.lanvelor.union.listener.SsjjUpdateListener;

import org.json.JSONObject;

public class SsjjUnionDjAdapter extends SsjjUnionSDKAdapter{
	private Context mActivity;
	/**
	 * Set to true by the switch-account callback. The next onLogin or onExit callback reads it,
	 * routes its result to mLogoutListener instead of mLoginListener, and then resets it to false.
	 */
	private boolean isChangeAccount=false;
	/**
	 * DPay user id as a string, saved on each successful login. It stays null until the first
	 * login, so getOrderId and the role logs pass null before then.
	 */
	private String mUid;
	/**
	 * Filled by the getOrderId callback in massCharge and placed in front of the recharge extra
	 * string. If the order request fails, it keeps its previous value.
	 */
	private String mUnionOrderId;
	/**
	 * Passed to every SsjjUnionSdkLog.getInstance call, so all statistics from this adapter carry
	 * the same platform id.
	 */
	private final String platformId = "59";
	/**
	 * Holds one listener at a time. Each massCharge call replaces it, so only the latest
	 * purchase's listener hears recharge results.
	 */
	private SsjjUnionPayListener mPayListener;
	private SsjjUnionLoginListener mLoginListener;
	private SsjjUnionLogoutListener mLogoutListener;
	
	
	@Override
	public void initSDK(Activity activity, SsjjUnionInitListener initListener) {
		startGameLog();
		mActivity=activity;
		DPayManager.init(activity);
		// The recharge callback is registered only here, so massCharge only needs to swap
		// mPayListener.
		DPayManager.setRechargeListener(mDPayRechargeListener);
		DPayManager.setLoginListener(new DPayLoginListener() {

			@Override
			public void onLogin() {
				// DPay calls onLogin for both success and failure, so the logged-in state decides
				// which case this is.
				if(DPayManager.isUserLoggedIn()){//表示登陆状态
					Log.i(TAG, "客户端登录");
					if(!isChangeAccount){
						if(mLoginListener!=null){
							SsjjUnionDjUser user=new SsjjUnionDjUser();
							// mUid is saved before the listener runs, so logs triggered from
							// onSucceed already see the new uid.
							mUid=String.valueOf(DPayManager.getUserId());
							user.uid=String.valueOf(DPayManager.getUserId());
							user.sessionId=DPayManager.getSessionId();
							user.userName=DPayManager.getUserName();
							SsjjUnionSdkLog.getInstance(getActivity(), SsjjUnionDjConfig.UNION_GAME_ID, platformId).loginGameLog(String.valueOf(DPayManager.getUserId()));
							mLoginListener.onSucceed(user);
						}
					}else{
						// This branch handles a login that follows an account switch. It is
						// reported as a logout result, and the flag is reset even when no logout
						// listener is set.
						if(mLogoutListener!=null){
							SsjjUnionDjUser user=new SsjjUnionDjUser();
							mUid=String.valueOf(DPayManager.getUserId());
							user.uid=String.valueOf(DPayManager.getUserId());
							user.sessionId=DPayManager.getSessionId();
							user.userName=DPayManager.getUserName();
							SsjjUnionSdkLog.getInstance(getActivity(), SsjjUnionDjConfig.UNION_GAME_ID, platformId).loginGameLog(String.valueOf(DPayManager.getUserId()));
							mLogoutListener.logoutSucceed(user);
						}
						// The reset ensures the next plain login is reported to mLoginListener
						// again.
						isChangeAccount=false;	
					}
				}else{
					// A failed plain login reports "登录失败". A failed switch reports "切换帐号失败" to the
					// logout listener instead.
					if(!isChangeAccount){
						if(mLoginListener!=null){
							mLoginListener.onFailed("登录失败");
						}
					}else{
						if(mLogoutListener!=null){
							mLogoutListener.logoutFailed("切换帐号失败");
						}
						isChangeAccount=false;	
					}
				}
				
			}
		});
		
		DPayManager.setSwitchAccountListener(new DPaySwitchAccountListener() {
			
			@Override
			public void onSwitchAccount() {
				// This only marks the switch. The new account's result arrives later through
				// onLogin or onExit.
				isChangeAccount=true;
				Log.i(TAG, "客户端切换帐号");
			}
		});
		DPayManager.setSDKExitListener(new DPaySDKExitListener() {
			
			@Override
			public void onExit() {
				// An exit while a user is still logged in reports nothing. Only an exit in the
				// logged-out state counts as a cancel.
				if(!DPayManager.isUserLoggedIn()){//表示退出状态
					if(!isChangeAccount){
						if(mLoginListener!=null)
						mLoginListener.onCancel();
					}else{
						if(mLogoutListener!=null){
							mLogoutListener.logoutCancel();
						}
						isChangeAccount=false;	
					}
				
				}
			}
		});
		// Success is reported with an empty string right after registration, without waiting for
		// any DPay callback.
		initListener.onInitSucceed("");
	}

	@Override
	public void exitSDK() {
		// After these calls, DPay events no longer reach this adapter, so initSDK must run again
		// before logging in or charging.
		DPayManager.setRechargeListener(null);
		DPayManager.setSDKExitListener(null);
		DPayManager.setLoginListener(null);
		DPayManager.setSwitchAccountListener(null);
	}

	@Override
	public void loginSDK(SsjjUnionLoginListener loginListener) {
		enterGameLog("");
		// The listener is stored before login starts, so the asynchronous onLogin callback can
		// reach it.
		mLoginListener=loginListener;
		DPayManager.login(mActivity);
	}

	@Override
	public void logoutSDK() {
		// Logout is carried out as a DPay account switch. Its outcome reaches the listener from
		// setLogoutNotifyListener through the isChangeAccount routing in onLogin and onExit.
		DPayManager.switchAccount(mActivity);
	}

	@Override
	public void loginGuest(SsjjUnionLoginGuestListener loginGuestListener) {
	}

	@Override
	public void massCharge(SsjjTradeInfo tradeInfo,
			SsjjUnionPayListener listener) {
		mPayListener=listener;
		// getOrderId calls onComplete below before it returns (only the order request is sent
		// later), so the recharge further down reads this purchase's union order id.
		SsjjUnionSdkLog.getInstance(getActivity(), SsjjUnionDjConfig.UNION_GAME_ID, platformId).getOrderId("1", "0",tradeInfo.money, "1", "0",
				"1", mUid, "0", "1",tradeInfo.serverId, new SsjjsyDialogListener() {

					@Override
					public void onSsjjsyException(SsjjsyException e) {
						Log.d("unionSdkOrderId",e.getMessage());

					}

					@Override
					public void onComplete(Bundle values) {
						mUnionOrderId=values.getString("orderId");
			
					}

				});
		int tradeMoney = 0;
		// An empty or null money uses the recharge overload without an amount. For example, "6"
		// becomes the amount 6. A non-integer such as "6.5" makes Integer.valueOf throw
		// NumberFormatException.
		if(tradeInfo.money != null && !tradeInfo.money.equals("")){
			tradeMoney = Integer.valueOf(tradeInfo.money);
			
			// The extra string is the union order id, then "SSJJ", then the callback message. For
			// example, "A1" and "m" give "A1SSJJm".
			DPayManager.startRechargeActivity(mActivity, tradeInfo.orderId, mUnionOrderId + "SSJJ"+ tradeInfo.orderCallbackMessage, tradeMoney);			
		}else{
			DPayManager.startRechargeActivity(mActivity, tradeInfo.orderId,mUnionOrderId + "SSJJ"+ tradeInfo.orderCallbackMessage);
		}
	}

	@Override
	public void cardCharge(SsjjCardInfo info,
			SsjjUnionPayListener listener) {
		
	}

	@Override
	public boolean hasUserCenter() {
		// Returning true tells callers that openUserCenter opens a DPay screen.
		return true;
	}

	@Override
	public void openUserCenter() {
		DPayManager.startUserCenterActivity(mActivity);
	}

	@Override
	public void isVip(SsjjUnionVipListener listener) {
	}

	@Override
	public void getVipInfo(SsjjUnionGetVipInfoListener listener) {
	}

	@Override
	public void enterVipUI(SsjjUnionEnterVipUIListener listener) {
	}

	@Override
	public void getZoneFriendList(SsjjUnionGetFriendListListener listener) {
	}

	@Override
	public void notifyZone(String zoneName, String roleId, String roleName) {
	}

	@Override
	public void submitExtendData(String type, JSONObject data) {
	}

	@Override
	public void logStep(String method) {
	}

	@Override
	public void platformUpdateVersion(final SsjjUpdateListener mListener) {
		SsjjUpdateManager  manager=new SsjjUpdateManager();
		// Each callback below forwards to the caller's listener first and then prints a console
		// line.
		manager.checkUpdateInfo(getActivity(), SsjjUnionDjConfig.UNION_GAME_ID, "91game", new SsjjUpdateListener() {
			
			@Override
			public void onNotSDCard() {
				mListener.onNotSDCard();
				System.out.println("未发现SD卡");
			}
			
			@Override
			public void onNotNewVersion() {
				mListener.onNotNewVersion();
				System.out.println("未发现新版本");
			}
			
			@Override
			public void onNormalUpdateLoading() {
				mListener.onNormalUpdateLoading();
				System.out.println("普通更新加载中...");
			}
			
			@Override
			public void onNetWorkError() {
				mListener.onNetWorkError();
				System.out.println("网络错误");
			}
			
			@Override
			public void onForceUpdateLoading() {
				mListener.onForceUpdateLoading();
				System.out.println("强制更新加载中...");
			}
			
			@Override
			public void onException(String exception) {
				mListener.onException(exception);
				System.out.println("更新异常");
			}
			
			@Override
			public void onCheckVersionFailure() {
				mListener.onCheckVersionFailure();
				System.out.println("检测版本失败");
			}
			
			@Override
			public void onCancelNormalUpdate() {
				mListener.onCancelNormalUpdate();
				System.out.println("取消普通更新");
			}
			
			@Override
			public void onCancelForceUpdate() {
				mListener.onCancelForceUpdate();
				System.out.println("取消强制更新");
			}
		});
	}

	@Override
	public void showFriend() {
	}

	@Override
	public void loginForum() {
		// loginForum opens the DPay shopping mall screen.
		DPayManager.startShoppingMallActivity(mActivity);
	}

	@Override
	public void startGameLog() {
		SsjjUnionSdkLog.getInstance(getActivity(), SsjjUnionDjConfig.UNION_GAME_ID, platformId).activityOpenLog();
	}

	@Override
	public void createRoleLog(String roleName, String serverId) {
		// The role logs use mUid from the last login, not a uid passed in by the caller.
		SsjjUnionSdkLog.getInstance(getActivity(), SsjjUnionDjConfig.UNION_GAME_ID, platformId).createRoleLog(roleName, mUid, serverId);
	}

	@Override
	public void enterGameLog(String serverId) {
		// The serverId argument is not used; only the pre-login event is recorded.
		SsjjUnionSdkLog.getInstance(getActivity(), SsjjUnionDjConfig.UNION_GAME_ID, platformId).activityBeforeLoginLog();
	}

	@Override
	public void loginGameLog(String uid) {
	}

	@Override
	public void loginServerLog(String roleLevel, String nickname,
			String serverId) {
		SsjjUnionSdkLog.getInstance(getActivity(), SsjjUnionDjConfig.UNION_GAME_ID, platformId).loginServerLog(roleLevel, mUid, nickname, serverId);
	}

	@Override
	public void roleLevelLog(String roleLevel, String serverId) {
		SsjjUnionSdkLog.getInstance(getActivity(), SsjjUnionDjConfig.UNION_GAME_ID, platformId).roleLevelLog(roleLevel, mUid, serverId);
	}

	@Override
	public void getLoginUser(SsjjUnionUserInfoListener listener) {
	}

	@Override
	public void createFloatButton() {
	}

	@Override
	public void showFloatButton() {
	}

	@Override
	public void destoryFloatButton() {
	}

	@Override
	public void share(String msg) {
	}

	@Override
	public void resume(Activity activity) {
	}

	@Override
	public void pause() {	
	}
	
	@Override
	public void setLogoutNotifyListener(SsjjUnionLogoutListener listener){
		// This listener receives the switch-account results routed by the login and exit
		// callbacks.
		mLogoutListener=listener;
	}

	/**
	 * Registered once in initSDK. Every recharge result goes to whichever mPayListener the latest
	 * massCharge stored.
	 */
	private final DPayRechargeListener mDPayRechargeListener = new DPayRechargeListener() {
		@Override
		public void onRechargeSubmitted(DPayRechargeOrder order) {
			// 订单已提交
			Log.i(TAG, "订单已经提交平台服务器：");

		}

		/**
		 * 
		 * 充值完成，DPayRechargeOrder中会有该充值状态，用户金额，充值金额等信息。
		 * 
		 */
		@Override
		public void onRechargeFinished(DPayRechargeOrder resultOrders) {
			// A null order is treated as a cancel, not as a failure.
			if (resultOrders != null) {
				final int rechargeResult = resultOrders.status;
				String orderId = resultOrders.rechargeId; // 多游单据号
				String outOrderId = resultOrders.uRechargeId; // 开发者传入的单据号
				String extra = resultOrders.extra;
				float cash = resultOrders.money; // 用户充值的金额，人民币
				int gold = resultOrders.amount; // 用户充值得到的金币

				// 交易成功
				if (rechargeResult == 1) {
					SsjjOrderInfo order=	new SsjjOrderInfo();
					order.orderId=orderId;
					order.unionOrderId=outOrderId;
					// The float amount is turned into text, so 6.0f becomes "6.0".
					order.orderAmount=String.valueOf(cash);
					order.content=extra;
					
					if (mPayListener != null)
						mPayListener.paySucceed(order);

				} else if (rechargeResult == 0) {
					if (mPayListener != null)
						mPayListener.payFailed(orderId);
				} else if (rechargeResult == 2) {
					// 交易失败
					
					if (mPayListener != null)
						mPayListener.payFailed("fail");
				}
				// This log runs for every non-null order, including statuses that no branch above
				// handles.
				Log.i(TAG, "充值订单号：" + orderId + " 开发者传入订单号："
						+ outOrderId + " extra：" + extra + " 充值订单状态："
						+ rechargeResult + " 用户充值金额（人民币）：" + cash
						+ " 用户充值金额（游戏币）：" + gold);
			} else {
				// 交易取消
				if (mPayListener != null)
					mPayListener.payCancel();
			}
		}
	};
}

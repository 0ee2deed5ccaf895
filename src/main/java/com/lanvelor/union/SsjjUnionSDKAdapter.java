/*
 * Defines the contract each platform adapter implements, plus one Activity shared by all adapters.
 * SsjjUnionSDK builds a subclass through its public no-argument constructor, calls setActivity and
 * then initSDK, and after that forwards its public calls to the abstract methods. Because
 * mActivity is static, it outlives any single adapter instance, and each setActivity call
 * overwrites it.
 */
package com.lanvelor.union;

import android.app.Activity;

import com.lanvelor.union.entry.SsjjCardInfo;
import com.lanvelor.union.entry.SsjjTradeInfo;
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

public abstract class SsjjUnionSDKAdapter {
    public static final String TAG = "SSJJUNION";
    /**
     * Null until setActivity first runs. Being public, it can also be assigned directly, bypassing
     * setActivity.
     */
    public static Activity mActivity;
    public static Activity getActivity() {
        return mActivity;
    }

    /**
     * An instance method that writes the static field, so calling it on any adapter changes the
     * Activity seen by all of them.
     */
    public void setActivity(Activity activity) {
        SsjjUnionSDKAdapter.mActivity = activity;
    }

    /**
     * The facade has already called setActivity with the same activity. Any exception thrown here
     * is caught there and passed to initListener.onInitFailed.
     */
    public abstract void initSDK(Activity activity, SsjjUnionInitListener initListener);

    public abstract void exitSDK();

    public abstract void loginSDK(SsjjUnionLoginListener listener);

    public abstract void logoutSDK();

    public abstract void loginGuest(SsjjUnionLoginGuestListener listener);

    public abstract void massCharge(SsjjTradeInfo tradeInfo, SsjjUnionPayListener listener);

    public abstract void cardCharge(SsjjCardInfo cardInfo, SsjjUnionPayListener listener);

    /**
     * The facade returns this value unchanged from its own hasUserCenter.
     */
    public abstract boolean hasUserCenter();

    public abstract void openUserCenter();

    public abstract void isVip(SsjjUnionVipListener listener);

    public abstract void getVipInfo(SsjjUnionGetVipInfoListener listener);

    public abstract void enterVipUI(SsjjUnionEnterVipUIListener listener);

    public abstract void getZoneFriendList(SsjjUnionGetFriendListListener listener);

    public abstract void notifyZone(String zoneName, String roleName,
                                    String roleId);

    public abstract void submitExtendData(String type, JSONObject data);

    /**
     * SsjjUnionSDK.logStep does not call this method.
     */
    public abstract void logStep(String method);

    /**
     * Reached through the facade's checkAndUpdateVersion.
     */
    public abstract void platformUpdateVersion(SsjjUpdateListener listener);

    /**
     * Not called from SsjjUnionSDK.
     */
    public abstract void showFriend();

    public abstract void loginForum();

    /**
     * Not called from SsjjUnionSDK.
     */
    public abstract void startGameLog();

    public abstract void createRoleLog(String roleName, String zoneName);

    public abstract void enterGameLog(String zoneName);

    public abstract void loginGameLog(String accountID);

    /**
     * Through the facade's loginServerLog, serverName and serverTime are always "0", and accountID
     * carries the role name.
     */
    public abstract void loginServerLog(String serverName, String serverTime, String accountID);

    public abstract void roleLevelLog(String roleLevel, String zoneName);

    public abstract void getLoginUser(SsjjUnionUserInfoListener listener);

    public abstract void createFloatButton();

    public abstract void showFloatButton();

    public abstract void destoryFloatButton();

    public abstract void share(String content);

    public abstract void setLogoutNotifyListener(SsjjUnionLogoutListener listener);

    public abstract void pause();

    /**
     * The facade passes the static mActivity, which is the Activity from the last setActivity
     * call.
     */
    public abstract void resume(Activity activity);

}

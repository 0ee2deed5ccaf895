/*
 * A static facade that loads a platform adapter by reflection and passes calls through to it.
 * initSDK reads the extend_sdk_name meta-data from the app's manifest, turns it into an adapter
 * class name, creates the shared SsjjUnionSDK instance and lets initWith build and initialise the
 * adapter. getInstance then stores the caller's Activity on the adapter and returns that instance.
 * Both objects sit in static fields, so initSDK has to have loaded an adapter before getInstance
 * or any pass-through method is used; with sdkAdapter still null those calls throw
 * NullPointerException.
 */
package com.lanvelor.union;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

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

import java.lang.reflect.Constructor;

import org.json.JSONObject;

public class SsjjUnionSDK {
    /**
     * Assigned only in initWith. Every method below except logStep dereferences it.
     */
    private static SsjjUnionSDKAdapter sdkAdapter;
    /**
     * Assigned in initSDK before initWith runs, so it is non-null even when loading the adapter
     * fails.
     */
    private static SsjjUnionSDK mUnionSdk;

    public static SsjjUnionSDK getInstance(Activity activity) {

        // setActivity writes the static SsjjUnionSDKAdapter.mActivity, so the Activity passed here
        // is the one resume later hands to the adapter.
        sdkAdapter.setActivity(activity);
        return mUnionSdk;
    }

    public static void initSDK(Activity activity, SsjjUnionInitListener initListener) {
        String extendSdkName = null;
        ApplicationInfo appInfo = null;
        try {
            // GET_META_DATA is required; without it metaData is not filled and the lookup below
            // sees null.
            appInfo = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            extendSdkName = appInfo.metaData == null ? null : appInfo.metaData.getString("extend_sdk_name");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            System.out.println("获取meta_data异常：" + e.getMessage());
            // Exits the process, so the name check below never runs with appInfo unset.
            System.exit(1);
        }
        // Both a missing key and an empty value are rejected before any class lookup. The
        // exception goes to the caller, not to initListener.
        if ("".equals(extendSdkName) || extendSdkName == null) {
            throw new IllegalArgumentException(
                    "必须制定接入的SDK的名称 ,需要在manifest。xml中添加  <meta-data android:name=extend_sdk_name android:value='' />");
        }

        // The adapter class is resolved by name from the manifest's extend_sdk_name
        String adapterClassName = new StringBuffer("com.lanvelor.union")
                .append(".adapter.SsjjUnion")
                .append(extendSdkName)
                .append("Adapter").toString();
        // For extend_sdk_name "Foo" the class loaded is
        // com.lanvelor.union.adapter.SsjjUnionFooAdapter. Each call replaces the shared instance.
        mUnionSdk = new SsjjUnionSDK();
        // initWith reports its own failures through initListener instead of throwing, so initSDK
        // returns normally in that case.
        mUnionSdk.initWith(activity, adapterClassName, initListener);
    }

    /**
     * The class must have a public no-argument constructor and extend SsjjUnionSDKAdapter. Any
     * failure here is reported to initListener.onInitFailed. sdkAdapter then keeps its old value,
     * which is null on a first call.
     */
    private void initWith(Activity activity, String adapterClassName, SsjjUnionInitListener initListener) {
        try {
            Class<?> adapterClass = Class.forName(adapterClassName);
            Constructor<?> con = adapterClass.getConstructor();
            // sdkAdapter is assigned here, before setActivity and initSDK run, so if either of
            // those two calls throws, the new adapter stays in place.
            sdkAdapter = (SsjjUnionSDKAdapter) con.newInstance();
            // The Activity is set first so that the adapter's getActivity already returns it while
            // its initSDK runs.
            sdkAdapter.setActivity(activity);
            // Exceptions thrown by the adapter's own initSDK also land in the catch below.
            sdkAdapter.initSDK(activity, initListener);
        } catch (Exception e) {
            e.printStackTrace();
            // e.toString() gives the exception class name followed by its message.
            initListener.onInitFailed(e.toString());
        }

    }

    public void exitSDK() {
        sdkAdapter.exitSDK();
    }

    public void loginSDK(SsjjUnionLoginListener listener) {
        sdkAdapter.loginSDK(listener);
    }

    public void loginGuest(SsjjUnionLoginGuestListener listener) {
        sdkAdapter.loginGuest(listener);
    }

    public void logoutSDK() {
        sdkAdapter.logoutSDK();
    }

    /**
     * The trade details and the payment result callback are handled entirely by the adapter.
     */
    public void massCharge(SsjjTradeInfo tradeInfo, SsjjUnionPayListener listener) {
        sdkAdapter.massCharge(tradeInfo, listener);
    }

    public void cardCharge(SsjjCardInfo cardInfo, SsjjUnionPayListener listener) {
        sdkAdapter.cardCharge(cardInfo, listener);
    }

    /**
     * Returns the adapter's answer unchanged.
     */
    public boolean hasUserCenter() {
        return sdkAdapter.hasUserCenter();
    }

    public void openUserCenter() {
        sdkAdapter.openUserCenter();
    }

    public void isVip(SsjjUnionVipListener listener) {
        sdkAdapter.isVip(listener);
    }

    public void getVipInfo(SsjjUnionGetVipInfoListener listener) {
        sdkAdapter.getVipInfo(listener);
    }

    public void enterVipUI(SsjjUnionEnterVipUIListener listener) {
        sdkAdapter.enterVipUI(listener);
    }

    public void getZoneFriendList(SsjjUnionGetFriendListListener listener) {
        sdkAdapter.getZoneFriendList(listener);
    }

    public void notifyZone(String zoneName, String roleName,
                           String roleId) {
        sdkAdapter.notifyZone(zoneName, roleName, roleId);
    }

    public void submitExtendData(String kind, JSONObject jsonObject) {
        sdkAdapter.submitExtendData(kind, jsonObject);
    }

    /**
     * Empty body; the adapter's abstract logStep is never reached from this method.
     */
    public void logStep(String method) {

    }

    /**
     * Goes to the adapter method named platformUpdateVersion.
     */
    public void checkAndUpdateVersion(SsjjUpdateListener mSsjjUpdateListener) {
        sdkAdapter.platformUpdateVersion(mSsjjUpdateListener);
    }

    public void loginForum() {
        sdkAdapter.loginForum();
    }

    /**
     * 上传游戏进入点
     *
     * @param zoneName 区服名称
     */
    public void enterGameLog(String zoneName) {
        sdkAdapter.enterGameLog(zoneName);

    }

    /**
     * 创建角色
     *
     * @param roleName 角色名
     * @param zoneName 区服名称
     */
    public void createRoleLog(String roleName, String zoneName) {
        sdkAdapter.createRoleLog(roleName, zoneName);
    }

    /**
     * 角色等级提升
     *
     * @param roleLevel 角色等级
     * @param zoneName  区服名称
     */
    public void roleLevelLog(String roleLevel, String zoneName) {
        sdkAdapter.roleLevelLog(roleLevel, zoneName);
    }

    /**
     * roleName is passed as the adapter's third (accountID) argument, with the fixed string "0"
     * for both serverName and serverTime.
     */
    public void loginServerLog(String roleName) {
        sdkAdapter.loginServerLog("0", "0", roleName);
    }

    public void getLoginUser(SsjjUnionUserInfoListener listener) {
        sdkAdapter.getLoginUser(listener);
    }

    public void createFloatButton() {
        sdkAdapter.createFloatButton();
    }

    public void showFloatButton() {
        sdkAdapter.showFloatButton();
    }

    /**
     * The name matches the adapter's destoryFloatButton spelling.
     */
    public void destoryFloatButton() {
        sdkAdapter.destoryFloatButton();
    }

    public void loginGameLog(String accountId) {
        sdkAdapter.loginGameLog(accountId);
    }

    public void share(String content) {
        sdkAdapter.share(content);
    }

    public void setLogoutNotifyListener(SsjjUnionLogoutListener listener) {
        sdkAdapter.setLogoutNotifyListener(listener);
    }

    public void pause() {
        sdkAdapter.pause();
    }

    public void resume() {
        // Passes the Activity last stored by getInstance or initWith, not one supplied by the
        // caller.
        sdkAdapter.resume(SsjjUnionSDKAdapter.getActivity());
    }

}

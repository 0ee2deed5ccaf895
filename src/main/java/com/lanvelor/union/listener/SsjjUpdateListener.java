/*
 * Callback for a version check and update download, with separate loading and cancel events for
 * forced and optional updates, plus events for a missing SD card, network errors, exceptions and a
 * failed check.
 */
package com.lanvelor.union.listener;

public interface SsjjUpdateListener {
	/**
	 * 当前没有新版本。
	 */
	public void onNotNewVersion();

	/**
	 * 强制更新状态：正在下载已下载安装包
	 */
	public void onForceUpdateLoading();

	/**
	 * 强制更新状态：取消下载已下载安装包(需要自定义实现弹出对话框的行为)
	 */
	public void onCancelForceUpdate();

	/**
	 * 非强制更新状态：开始下载已下载安装包
	 */
	public void onNormalUpdateLoading();
	
	/**
	 * 非强制更新状态：取消下载已下载安装包(需要自定义实现弹出对话框的行为)
	 */
	public void onCancelNormalUpdate();
	
	/**
	 * 因为没有检测到有SD卡
	 */
	public void onNotSDCard();

	/**
	 * 网络问题
	 */
	public void onNetWorkError();
	
	/**
	 * 获取版本号异常，需要自定义
	 * @param message 错误信息
	 */
	public void onException(String message);

	/**
	 * Takes no argument, unlike onException, which carries an error text.
	 */
	public void onCheckVersionFailure();
}

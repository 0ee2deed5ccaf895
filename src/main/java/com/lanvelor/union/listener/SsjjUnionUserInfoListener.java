package com.lanvelor.union.listener;

/**
 * Handed to getLoginUser; no adapter here answers through it.
 */
public interface SsjjUnionUserInfoListener {
}

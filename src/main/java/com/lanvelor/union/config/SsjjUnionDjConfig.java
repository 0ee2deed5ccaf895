package com.lanvelor.union.config;

/**
 * Settings of the Dj channel. A game sets its own id here before SsjjUnionSDK.initSDK.
 */
public class SsjjUnionDjConfig {
	/** The game's id, sent with every log, the order and the update check. */
	public static String UNION_GAME_ID = "0";
}

package com.lanvelor.union.entry;

/**
 * Base of every channel's user; the login, logout and VIP listeners hand it over, and the game
 * casts it to the channel's own subclass to read its fields.
 */
public class SsjjUser {
}

/*
 * Builds explicit intents for DemonService that carry a command string and an optional parameter,
 * and delivers them with startService, where onStartCommand reads them. Each public sender maps to
 * one command constant.
 */
package com.lorlezo.gameopt.service;

import android.content.Context;
import android.content.Intent;

public class DemonCommands {
	/**
	 * These extra keys must match the ones DemonService.onStartCommand reads.
	 */
	public static String EXTRA_CMD = "extCmd";
	public static String EXTRA_PARAM = "extParam";
	
	/**
	 * DemonService has no branch for this command, so sending it only starts the service and its
	 * workers.
	 */
	public static String CMD_NORMAL = "normal";
	public static String CMD_ENABLE_AUTO_CLEAR = "enable_auto_clear";
	public static String CMD_DISABLE_AUTO_CLEAR = "disable_auto_clear";
	public static String CMD_QUERY_GAME = "query_game";
	public static String CMD_DELETE_GAME = "delete_game";
	
	public static void sendNormal(Context ctx) {
		send(ctx, CMD_NORMAL, null);
	}
	
	public static void sendDeleteGame(Context ctx, String pkgName) {
		send(ctx, CMD_DELETE_GAME, pkgName);
	}
	
	private static void send(Context ctx, String cmd, String param) {
		Intent i = new Intent();
		i.setClass(ctx, DemonService.class);
		i.putExtra(DemonCommands.EXTRA_CMD, cmd);
		
		// A null parameter is left out, so the receiver's getStringExtra returns null and, for
		// delete, deleteGame ignores it.
		if (param != null) {
			i.putExtra(DemonCommands.EXTRA_PARAM, param);
		}
		
		ctx.startService(i);
	}

	public static void sendAutoClear(Context ctx, boolean enabled) {
		send(ctx, enabled ? CMD_ENABLE_AUTO_CLEAR : CMD_DISABLE_AUTO_CLEAR, null);
	}
	
	public static void sendQueryGame(Context ctx) {
		send(ctx, CMD_QUERY_GAME, null);
	}
}

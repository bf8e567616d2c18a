package com.lorlezo.gameopt.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONObject;

import com.lorlezo.gameopt.device.AppUtil;
import com.lorlezo.gameopt.device.HttpClient;
import com.lorlezo.gameopt.device.HttpResult;
import com.lorlezo.gameopt.model.GameInfo;
import com.lorlezo.gameopt.remote.Signer;
import com.lorlezo.gameopt.whitelist.GameDbManager;

/**
 * Asks the server which of the installed apps are games and stores those in the game DB.
 */
public class GameListFetcher {
	/**
	 * Returns true when the server answered the query, false when the request failed.
	 */
	public static boolean queryGames(Context context) {
		PackageManager pm = context.getPackageManager();
		JSONArray packages = new JSONArray();
		for (ApplicationInfo app : pm.getInstalledApplications(0)) {
			if (!AppUtil.isSystemPackage(app.packageName, app.flags)) {
				packages.put(app.packageName);
			}
		}

		String body = packages.toString();
		String url = "http://api.vendor.example/games/app/" + Signer.getEncodedGuid() + "/" + Signer.signData(body);
		HttpResult hr = HttpClient.post(url, body, true);
		if (!hr.success) {
			return false;
		}
		try {
			JSONObject answer = new JSONObject(hr.body);
			if (answer.getInt("errorcode") != 200) {
				return false;
			}
			JSONArray games = answer.getJSONArray("games");
			for (int i = 0; i < games.length(); i++) {
				JSONObject item = games.getJSONObject(i);
				GameInfo game = new GameInfo();
				game.id = item.getInt("id");
				game.packageName = item.getString("pkg");
				game.name = AppUtil.getAppLabel(pm, game.packageName);
				if (game.name != null) {
					GameDbManager.getInstance().saveGame(game);
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}

/*
 * Parses a campaign's JSON "apps" array into App entries in array order, giving each the display
 * count saved under its package name in private SharedPreferences. increaseDisplayCount raises the
 * count in memory and writes it back, so a later Campaign built from the same JSON starts from the
 * new count.
 */
package com.veldanix.promotion;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A campaign's apps in list order; display counts live in SharedPreferences, one per package.
 */
public class Campaign {

	static final String PREFERENCES = "com.veldanix.promotion";

	public static class App {

		String packageName;
		String imageUrl;
		int displayLimit;
		int displayCount;

		public String getPackageName() {
			return this.packageName;
		}

		public String getImageUrl() {
			return this.imageUrl;
		}

		public int getDisplayLimit() {
			return this.displayLimit;
		}

		public int getDisplayCount() {
			return this.displayCount;
		}
	}

	List<App> apps = new ArrayList<>();

	public Campaign(Context context, String json) throws JSONException {

		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES,
				Context.MODE_PRIVATE);

		// A missing "apps" array, or a missing field in any item, throws and aborts the whole
		// parse.
		JSONArray apps = new JSONObject(json).getJSONArray("apps");

		for (int i = 0; i < apps.length(); ++i) {

			JSONObject item = apps.getJSONObject(i);

			App app = new App();
			app.packageName = item.getString("packageName");
			app.imageUrl = item.getString("imageUrl");
			app.displayLimit = item.getInt("displayLimit");
			// A package never shown reads as 0; counts are keyed by package alone, so campaigns
			// listing the same package share one count.
			app.displayCount = preferences.getInt(app.packageName, 0);

			this.apps.add(app);
		}
	}

	public List<App> getApps() {
		return this.apps;
	}

	public void increaseDisplayCount(Context context, App app) {

		app.displayCount++;

		// apply() saves in the background, and the in-memory count is already updated.
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putInt(app.packageName, app.displayCount).apply();
	}
}

/*
 * Fetches the campaign JSON on a new background thread, decodes it as UTF-8 and builds the
 * Campaign there, then reports to the listener on the activity's UI thread.
 */
package com.veldanix.promotion;

import android.app.Activity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Downloads and reads a campaign off the main thread; calls back on the UI thread.
 */
public class CampaignLoader {

	public interface Listener {
		void onCampaignLoaded(Campaign campaign);

		void onCampaignFailedToLoad(int error);
	}

	Activity activity;
	String url;
	Listener listener;

	public CampaignLoader(Activity activity, String url, Listener listener) {
		this.activity = activity;
		this.url = url;
		this.listener = listener;
	}

	public void load() {

		new Thread(() -> {
			try (InputStream in = new URL(this.url).openStream()) {
				Campaign campaign = new Campaign(this.activity,
						new String(in.readAllBytes(), StandardCharsets.UTF_8));
				this.activity.runOnUiThread(() -> this.listener.onCampaignLoaded(campaign));
			} catch (Exception e) {
				this.activity.runOnUiThread(() -> this.listener.onCampaignFailedToLoad(1));
			}
		}).start();
	}
}

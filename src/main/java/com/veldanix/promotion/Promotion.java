/*
 * Loads a promotion campaign from a URL, picks one app from it, downloads that app's image to a
 * temporary file, and can then show it in PromotionActivity. The steps run through callbacks:
 * loadCampaign starts a CampaignLoader, its success path runs onCampaignLoaded, that starts a
 * PhotoLoader, and its success path runs onPhotoLoaded, which sets loaded. The listener gets
 * onPromotionLoaded either after the image is ready or straight away when no app qualifies. A
 * campaign failure reports error 1 and an image failure reports error 2. show does nothing until
 * both an app and its image are in place.
 */
package com.veldanix.promotion;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.alienworm.engine.plugins.veldanix.R;

public class Promotion {

	public static final String EXTRA_TMP_IMAGE_PATH = "com.veldanix.EXTRA_TMP_IMAGE_PATH";
	public static final String EXTRA_PACKAGE_NAME = "com.veldanix.EXTRA_PACKAGE_NAME";

	/**
	 * A compile-time constant; while it is true, every loader callback writes a debug log line.
	 */
	public static final boolean DEBUG_LOG = true;

	// UI
	Activity activity;

	// Listener
	public interface Listener {
		void onPromotionLoaded(Promotion promotion);

		void onPromotionFailedToLoad(Promotion promotion, int error);
	}

	Listener listener;

	// Promo
	boolean loaded;
	String tmpImagePath;
	Campaign campaign;
	/**
	 * Stays null unless onCampaignLoaded finds a qualifying app, and hasPromotion reads only this
	 * field.
	 */
	Campaign.App app;

	CampaignLoader campaignLoader;
	PhotoLoader photoLoader;

	public Promotion(Activity activity) {
		this.activity = activity;

		this.listener = null;

		this.loaded = false;

		this.app = null;

		this.campaignLoader = null;
		this.photoLoader = null;

		this.tmpImagePath = null;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void loadCampaign(String url) {

		// The loader reference is cleared in both callbacks, so it is held only while a load is in
		// flight.
		this.campaignLoader = new CampaignLoader(this.activity, url,
				new CampaignLoader.Listener() {

					@Override
					public void onCampaignLoaded(Campaign campaign) {

						if (DEBUG_LOG) {
							Log.d("Promotion", "onCampaignLoaded");
						}

						Promotion.this.onCampaignLoaded(campaign);
						Promotion.this.campaignLoader = null;
					}

					@Override
					public void onCampaignFailedToLoad(int error) {

						if (DEBUG_LOG) {
							Log.d("Promotion", "onCampaignFailedToLoad");
						}

						if (Promotion.this.listener != null) {
							Promotion.this.listener
									.onPromotionFailedToLoad(
											Promotion.this,
											1);
						}

						Promotion.this.campaignLoader = null;

					}
				});

		this.campaignLoader.load();
	}

	private void onCampaignLoaded(Campaign campaign) {

		this.campaign = campaign;

		// The first app in list order wins; for example, an app at 3 of 3 displays is skipped, and
		// a later one at 1 of 3 that Utils.isAppInstalled reports as absent is chosen.
		for (int i = 0; i < campaign.getApps().size(); ++i) {

			Campaign.App app = campaign.getApps().get(i);

			int displayCount = app.getDisplayCount();
			int displayLimit = app.getDisplayLimit();

			if (displayCount < displayLimit
					&& !Utils.isAppInstalled(this.activity,
							app.getPackageName())) {

				this.app = app;
				break;
			}
		}

		if (this.app != null) {

			this.photoLoader = new PhotoLoader(activity, this.app.getImageUrl(),
					new PhotoLoader.Listener() {

						@Override
						public void onPhotoLoaded(String url,
								String tmpImagePath) {

							if (DEBUG_LOG) {
								Log.d("Promotion", "onPhotoLoaded - " + tmpImagePath);
							}
							
							Promotion.this.onPhotoLoaded(url, tmpImagePath);
							Promotion.this.photoLoader = null;
						}

						@Override
						public void onPhotoFailedToLoad(String promotionImageUrl,
								int error) {
							
							if (DEBUG_LOG) {
								Log.d("Promotion", "onPhotoFailedToLoad");
							}

							if (Promotion.this.listener != null) {
								Promotion.this.listener
										.onPromotionFailedToLoad(
												Promotion.this,
												2);
							}

							Promotion.this.photoLoader = null;
						}
					});
			
			this.photoLoader.load();

		} else if (this.listener != null) {
			this.listener.onPromotionLoaded(this);
		}
	}

	private void onPhotoLoaded(String promotionImageUrl, String tmpImagePath) {

		this.loaded = true;
		this.tmpImagePath = tmpImagePath;

		if (this.listener != null) {
			this.listener.onPromotionLoaded(this);
		}
	}

	public boolean isLoaded() {
		return this.loaded;
	}

	/**
	 * Can be true while isLoaded is still false, because app is set before the image download
	 * finishes.
	 */
	public boolean hasPromotion() {
		return this.app != null;
	}

	public void show() {
		if (this.loaded && this.app != null) {

			// The display count goes up before the screen opens, and the next campaign pass
			// compares it with the display limit.
			this.campaign.increaseDisplayCount(activity, this.app);

			Intent intent = new Intent(
					this.activity.getApplicationContext(),
					PromotionActivity.class);

			intent.putExtra(Promotion.EXTRA_TMP_IMAGE_PATH,
					this.tmpImagePath);
			intent.putExtra(Promotion.EXTRA_PACKAGE_NAME,
					this.app.getPackageName());

			this.activity.startActivity(intent);

			// Fades the promotion in and gives the current activity no exit animation.
			this.activity.overridePendingTransition(R.anim.fade_in, 0);
		}
	}

	/**
	 * Implemented in native code; PromotionActivity calls it when it pauses while finishing.
	 */
	public static native void onPromotionClosed();
}

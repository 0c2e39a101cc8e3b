/*
 * Robolectric tests of the promotion flow in a 1000x2000 dp window at mdpi. Each test writes
 * campaign JSON to a temp file in the game's cache and loads it by file URL, so the loaders read
 * local files rather than the network. load() pumps the main looper until the listener reports,
 * and the listener calls show() as soon as a campaign loads, so screen() can build
 * PromotionActivity from the intent the game started.
 */
package com.veldanix.promotion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.FrameLayout;

import com.alienworm.engine.plugins.veldanix.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h2000dp-mdpi")
public class PromotionTest {

	/**
	 * Appending ".missing" to this URL makes one that fails to open.
	 */
	static final String IMAGE = new File("stubs/campaign/wide.png").toURI().toString();

	/**
	 * JUnit makes a new instance for each test, so every test gets a fresh game activity.
	 */
	Activity game = Robolectric.buildActivity(Activity.class).setup().get();
	Promotion promotion;
	String heard;

	/**
	 * Returns a file: URI string, which URL.openStream reads like a download.
	 */
	String campaign(String... apps) throws Exception {
		return Files.writeString(Files.createTempFile(this.game.getCacheDir().toPath(), null, null),
				"{\"apps\": [" + String.join(", ", apps) + "]}").toUri().toString();
	}

	/**
	 * Nothing is escaped, so names and URLs must not contain quotes or backslashes.
	 */
	static String app(String packageName, String imageUrl, int displayLimit) {
		return "{\"packageName\": \"" + packageName + "\", \"imageUrl\": \"" + imageUrl
				+ "\", \"displayLimit\": " + displayLimit + "}";
	}

	// Plays the game: loads the campaign, shows the promotion once it is loaded.
	void load(String url) throws Exception {
		// Cleared first because the wait loop stops on any non-null value, and a message left from
		// the previous load would end it at once.
		this.heard = null;
		this.promotion = new Promotion(this.game);
		this.promotion.setListener(new Promotion.Listener() {
			public void onPromotionLoaded(Promotion promotion) {
				PromotionTest.this.heard = "onPromotionLoaded " + promotion.hasPromotion();
				promotion.show();
			}

			public void onPromotionFailedToLoad(Promotion promotion, int error) {
				PromotionTest.this.heard = "onPromotionFailedToLoad " + error;
			}
		});
		this.promotion.loadCampaign(url);
		// Waits up to 500 rounds of 10 ms, about 5 seconds, idling the main looper each round so
		// that callbacks posted by runOnUiThread run; on timeout heard stays null.
		for (int i = 0; i < 500 && this.heard == null; ++i) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	ActivityController<PromotionActivity> screen() {
		// Takes the game's next started intent, so call it once per show, after load().
		return Robolectric.buildActivity(PromotionActivity.class,
				shadowOf(this.game).getNextStartedActivity()).setup();
	}

	/**
	 * Formats a view's layout params as width x height, then the left, top, right and bottom
	 * margins.
	 */
	static String box(Activity screen, int id) {
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) screen.findViewById(id)
				.getLayoutParams();
		return p.width + "x" + p.height + " " + p.leftMargin + " " + p.topMargin + " "
				+ p.rightMargin + " " + p.bottomMargin;
	}

	@Test
	public void loadPicksTheFirstAppUnderItsLimitAndNotInstalled() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.installed";
		shadowOf(this.game.getPackageManager()).installPackage(installed);

		// com.installed is skipped as installed and com.limited because a limit of 0 allows no
		// display, so com.picked is chosen.
		load(campaign(app("com.installed", IMAGE, 3), app("com.limited", IMAGE, 0),
				app("com.picked", IMAGE, 3)));
		assertEquals("onPromotionLoaded true", this.heard);
		assertTrue(this.promotion.isLoaded());
		assertEquals("com.picked", this.promotion.app.getPackageName());
		assertTrue(new File(this.promotion.tmpImagePath).isFile());

		load(campaign(app("com.limited", IMAGE, 0)));
		assertEquals("onPromotionLoaded false", this.heard);
		// A missing image fails in the photo loader (error 2); a missing campaign file and a PNG
		// that isn't JSON both fail in the campaign loader (error 1).
		load(campaign(app("com.picked", IMAGE + ".missing", 3)));
		assertEquals("onPromotionFailedToLoad 2", this.heard);
		load(IMAGE + ".missing");
		assertEquals("onPromotionFailedToLoad 1", this.heard);
		load(IMAGE);
		assertEquals("onPromotionFailedToLoad 1", this.heard);
	}

	@Test
	public void showCountsTheDisplayAndFitsTheImageInTheCentre() throws Exception {
		String campaign = campaign(app("com.picked", IMAGE, 1));
		load(campaign);
		assertEquals(R.anim.fade_in,
				shadowOf(this.game).getPendingTransitionEnterAnimationResourceId());

		// A 1000x2000 window, a 900x1800 box, a 600x400 image: 900x600, centred.
		Activity screen = screen().get();
		// 900 wide at the image's 3:2 ratio gives 600 tall; left margin (1000-900)/2 = 50 and top
		// margin (2000-600)/2 = 700.
		assertEquals("900x600 50 700 0 0", box(screen, R.id.banner_image));
		assertEquals("112x112 50 0 0 700", box(screen, R.id.closeBtn));
		assertEquals("112x112 0 0 50 700", box(screen, R.id.validateBtn));

		// The first show used up the limit of 1, and the count persists in SharedPreferences, so
		// reloading finds no app to show.
		load(campaign);
		assertEquals("onPromotionLoaded false", this.heard);
	}

	@Test
	public void closeButtonAndBackFinishWithTheFadeOut() throws Exception {
		// The counter is static and outlives each test, so it is reset here.
		ShadowPromotion.closedCount = 0;

		for (int press = 0; press < 2; ++press) {
			load(campaign(app("com.picked", IMAGE, 3)));
			ActivityController<PromotionActivity> screen = screen().pause().resume();
			if (press == 0) {
				screen.get().findViewById(R.id.closeBtn).performClick();
			} else {
				screen.get().onBackPressed();
			}
			assertTrue(screen.get().isFinishing());
			assertEquals(R.anim.fade_out,
					shadowOf(screen.get()).getPendingTransitionExitAnimationResourceId());
			screen.pause();
		}
		assertEquals(2, ShadowPromotion.closedCount);
	}

	@Test
	public void validateButtonAndImageOpenTheStore() throws Exception {
		// Both the validate button and the image must open the store page and finish the screen.
		for (int id : new int[] { R.id.validateBtn, R.id.banner_image }) {
			load(campaign(app("com.picked", IMAGE, 3)));
			Activity screen = screen().get();
			screen.findViewById(id).performClick();
			Intent store = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW + " market://details?id=com.picked",
					store.getAction() + " " + store.getDataString());
			assertTrue(screen.isFinishing());
		}
	}
}

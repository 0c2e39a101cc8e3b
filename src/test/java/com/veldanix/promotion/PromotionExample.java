/*
 * Drives the PromotionTest setup by hand, repeating load, show and tap as often as system
 * properties ask, and prints what happened instead of asserting.
 */
package com.veldanix.promotion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alienworm.engine.plugins.veldanix.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game engine as PromotionTest does, -Dtimes times: loads -Dcampaign, shows the
 * promotion, taps -Dtap (a view's id or back). The README runs it; the plain test command does not.
 */
public class PromotionExample extends PromotionTest {

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		// With no -Dtap the close button is tapped.
		String tap = System.getProperty("tap", "closeBtn");

		// With no -Dtimes it runs one round.
		for (int i = 0; i < Integer.getInteger("times", 1); ++i) {
			load(System.getProperty("campaign"));
			System.out.println(this.heard);
			// Skips the round unless the promotion loaded, since screen() needs the intent started
			// by show().
			if (!this.promotion.isLoaded()) {
				continue;
			}

			ActivityController<PromotionActivity> controller = screen();
			Activity screen = controller.get();
			View image = screen.findViewById(R.id.banner_image);
			System.out.println(this.promotion.app.getPackageName() + "'s image: " + image.getWidth()
					+ "x" + image.getHeight() + " at " + image.getLeft() + "," + image.getTop());

			if (tap.equals("back")) {
				screen.onBackPressed();
			} else {
				// Finds the R.id constant by reflection from the -Dtap name, so an unknown name
				// throws NoSuchFieldException and ends the run.
				screen.findViewById(R.id.class.getField(tap).getInt(null)).performClick();
			}
			// Pauses after the tap as the close test does before counting the engine's close
			// calls.
			controller.pause();

			// Null when the tap started no activity, which is printed as null.
			Intent store = shadowOf(screen).getNextStartedActivity();
			System.out.println("store: " + (store == null ? null : store.getDataString())
					+ ", finished: " + screen.isFinishing() + ", fade-out: " + (R.anim.fade_out
							== shadowOf(screen).getPendingTransitionExitAnimationResourceId())
					+ ", engine's onPromotionClosed() calls: " + ShadowPromotion.closedCount);
		}
	}
}

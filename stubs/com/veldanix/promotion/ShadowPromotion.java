package com.veldanix.promotion;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game engine, which implements the native onPromotionClosed(): counts the calls.
 */
@Implements(Promotion.class)
public class ShadowPromotion {

	public static int closedCount;

	@Implementation
	protected static void onPromotionClosed() {
		closedCount++;
	}
}

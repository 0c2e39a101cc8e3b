/*
 * Shows the downloaded promotion image centred over most of the screen, with a close button at its
 * bottom-left corner and a validate button at its bottom-right. The image and both buttons are
 * sized and positioned by hand from the display size and the bitmap's aspect ratio. Tapping the
 * image or the validate button opens the store for the package and finishes the screen. Close and
 * back both finish it with a fade-out. A pause during finishing tells the engine through
 * Promotion.onPromotionClosed.
 */
package com.veldanix.promotion;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alienworm.engine.plugins.veldanix.R;

public class PromotionActivity extends Activity {

	// Data
	private String packageName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.promotion);

		String imagePath = this.getIntent().getStringExtra(
				Promotion.EXTRA_TMP_IMAGE_PATH);

		this.packageName = this.getIntent().getStringExtra(
				Promotion.EXTRA_PACKAGE_NAME);

		// Java assertions run only when enabled, so this line does not stop a missing extra.
		assert (imagePath != null && this.packageName != null);

		/**
		 * Image
		 */
		ImageView image = this.findViewById(R.id.banner_image);

		Display display = getWindowManager().getDefaultDisplay();
		int windowWidth = display.getWidth();
		int windowHeight = display.getHeight();

		// The image box is 90% of each screen side; for a 1080x1920 screen that gives 972x1728.
		int imageWidth = (int) (0.9 * windowWidth);
		int imageHeight = (int) (0.9 * windowHeight);

		Bitmap bitmap = Utils.getBitmap(imagePath);

		if (bitmap != null) {

			image.setImageBitmap(bitmap);

			// Keeps the bitmap's aspect ratio: for an 800x600 bitmap in a 972x1728 box,
			// 972*600/800 = 729 < 1728, so the height shrinks to 729.
			if ((float) imageWidth * bitmap.getHeight() / bitmap.getWidth() < imageHeight) {

				imageHeight = (int) ((float) imageWidth * bitmap.getHeight() / bitmap
						.getWidth());
			} else {
				imageWidth = (int) ((float) imageHeight * bitmap.getWidth() / bitmap
						.getHeight());
			}

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					imageWidth, imageHeight);

			params.gravity = Gravity.TOP;
			// TOP gravity makes the margins count from the top-left, so these equal margins centre
			// the image.
			params.leftMargin = (windowWidth - imageWidth) / 2;
			params.topMargin = (windowHeight - imageHeight) / 2;

			image.setLayoutParams(params);
		}

		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				PromotionActivity.this.openStore();
			}
		});

		/**
		 * Close Button
		 */
		ImageView closeBtn = this.findViewById(R.id.closeBtn);

		// Square buttons one eighth of the image width, for example 972/8 = 121; with no bitmap
		// they use the unshrunk 90% box.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				imageWidth / 8, imageWidth / 8);

		// With BOTTOM gravity, a bottom margin equal to the image's top margin lines the button up
		// with the image's lower edge.
		params.gravity = Gravity.BOTTOM;
		params.leftMargin = (windowWidth - imageWidth) / 2;
		params.bottomMargin = (windowHeight - imageHeight) / 2;

		closeBtn.setLayoutParams(params);

		closeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				PromotionActivity.this.back();
			}
		});

		/**
		 * Validate Button
		 */
		ImageView validateBtn = this.findViewById(R.id.validateBtn);

		params = new FrameLayout.LayoutParams(imageWidth / 8, imageWidth / 8);
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		// Mirrors the left margin so the button sits on the image's bottom-right corner.
		params.rightMargin = (windowWidth - imageWidth) / 2;
		params.bottomMargin = (windowHeight - imageHeight) / 2;

		validateBtn.setLayoutParams(params);

		validateBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				PromotionActivity.this.openStore();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Only a pause that closes this screen (close, back or the store) tells the engine.
		if (this.isFinishing()) {
			Promotion.onPromotionClosed();
		}
	}

	// ==============================================================================

	private void openStore() {

		Utils.openStore(this, this.packageName);

		// Finishing after the store launch makes the following pause see isFinishing and notify
		// the engine.
		this.finish();
	}

	private void back() {

		this.finish();

		// Called after finish so the closing uses the fade-out exit animation.
		this.overridePendingTransition(0, R.anim.fade_out);
	}

	@Override
	public void onBackPressed() {

		// The default back handling finishes the activity, and the fade-out then applies to that
		// exit.
		super.onBackPressed();

		this.overridePendingTransition(0, R.anim.fade_out);
	}
}

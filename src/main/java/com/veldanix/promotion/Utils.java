/*
 * Static helpers for promotion code: checking whether a package is installed, decoding an image
 * file into a Bitmap, and opening a package's store page.
 */
package com.veldanix.promotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

public class Utils {

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Flags 0 asks for no extra details, because only whether the lookup throws matters
			// here.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static Bitmap getBitmap(String path) {
		// BitmapFactory returns null when the file can't be decoded.
		return BitmapFactory.decodeFile(path);
	}

	public static void openStore(Activity activity, String packageName) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + packageName)));
	}
}

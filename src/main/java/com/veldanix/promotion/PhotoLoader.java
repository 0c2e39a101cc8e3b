/*
 * Copies the image at a URL into a new temp file in the activity's cache folder on a background
 * thread, then gives the listener the URL and file path on the UI thread; any failure is reported
 * as error 2.
 */
package com.veldanix.promotion;

import android.app.Activity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Downloads an image off the main thread to a temporary file in the cache folder; hands back its
 * path on the UI thread.
 */
public class PhotoLoader {

	public interface Listener {
		void onPhotoLoaded(String url, String tmpImagePath);

		void onPhotoFailedToLoad(String url, int error);
	}

	Activity activity;
	String url;
	Listener listener;

	public PhotoLoader(Activity activity, String url, Listener listener) {
		this.activity = activity;
		this.url = url;
		this.listener = listener;
	}

	public void load() {

		new Thread(() -> {
			try (InputStream in = new URL(this.url).openStream()) {
				// createTempFile already makes an empty file, so the copy needs REPLACE_EXISTING;
				// without it Files.copy throws FileAlreadyExistsException.
				File file = File.createTempFile("promotion", null, this.activity.getCacheDir());
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				this.activity.runOnUiThread(
						() -> this.listener.onPhotoLoaded(this.url, file.getPath()));
			} catch (Exception e) {
				this.activity.runOnUiThread(() -> this.listener.onPhotoFailedToLoad(this.url, 2));
			}
		}).start();
	}
}

/*
 * Stand-in for the file-chooser library's FileUtils: the two helpers the app calls.
 */
package com.ipaulpro.afilechooser.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class FileUtils {

	/** An intent that picks any openable file. */
	public static Intent createGetContentIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		return intent;
	}

	/** The local file a file: uri names, or null for any other uri. */
	public static File getFile(Uri uri) {
		if (uri != null && "file".equals(uri.getScheme()) && uri.getPath() != null)
			return new File(uri.getPath());
		return null;
	}
}

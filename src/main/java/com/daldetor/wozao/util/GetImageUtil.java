package com.daldetor.wozao.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore.Images;

/**
 * Opens the gallery to pick one image. The result comes back to the caller's onActivityResult
 * under requestCode, as a media store Uri whose DATA column holds the image's file path.
 */
public class GetImageUtil {
	public static void getImage(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, requestCode);
	}
}

package com.daldetor.wozao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore.Images;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the device's gallery and media store: the picker's answer, and a media provider that
 * answers a picked Uri's DATA column with an image file written here.
 */
public class Gallery extends ContentProvider {
	private static final Map<Uri, String> files = new HashMap<>();

	/** Writes a w x h image of one colour and returns the media Uri that stands for it. */
	static Uri image(int w, int h, int color) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), files.size() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Uri uri = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, "" + files.size());
		files.put(uri, file.getPath());
		Robolectric.setupContentProvider(Gallery.class, "media");
		return uri;
	}

	/** Answers the picker that the activity opened last with uri, or with no data where it is null. */
	static void pick(Activity activity, Uri uri) {
		IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
		Intent data = uri == null ? null : new Intent().setData(uri);
		shadowOf(activity).receiveResult(asked.intent, uri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checks that one JPEG was saved under appdata on external storage, named by the pattern, handed
	 * to the media scanner and toasted with its path; returns it decoded.
	 */
	static Bitmap saved(String name) {
		File[] saved = new File(Environment.getExternalStorageDirectory(), "appdata").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches(name));
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved[0]), scan.getData());
		assertEquals("保存位置" + saved[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		return BitmapFactory.decodeFile(saved[0].getPath());
	}

	static Bitmap shown(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(new String[] {Images.ImageColumns.DATA});
		cursor.addRow(new Object[] {files.get(uri)});
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}

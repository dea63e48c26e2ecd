/*
 * Robolectric tests, with native graphics, for the movie-frame editor, opened from the main
 * screen. Tapping the image opens the Gallery picker. A picked image is shown and a caption dialog
 * opens; its making control draws the frame back onto the same ImageView. A long press saves that
 * frame as a JPEG. The tests check the bars and caption pixel by pixel on a 400 x 300 grey pick,
 * and check both the mounted and unmounted storage cases.
 */
package com.daldetor.wozao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The movie-frame editor, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MovieActivityTest {
	private MovieActivity editor;
	private ImageView image;

	@Before
	public void openEditor() {
		editor = StartTest.open(R.id.main_movie, MovieActivity.class);
		image = editor.findViewById(R.id.movie_image);
	}

	/** Picks a 400 x 300 grey image and returns the caption dialog that opens. */
	private Dialog pickGrey() throws Exception {
		// The picker must be opened by the tap first, because Gallery.pick answers the most recent
		// started-for-result intent.
		image.performClick();
		Gallery.pick(editor, Gallery.image(400, 300, Color.GRAY));
		return ShadowDialog.getLatestDialog();
	}

	/** Picks, captions and makes the frame. */
	private Bitmap make() throws Exception {
		Dialog caption = pickGrey();
		((EditText) caption.findViewById(R.id.movie_edittext)).setText("WOZAO");
		// Making the frame is expected to close the dialog and replace the image's bitmap.
		caption.findViewById(R.id.movie_making).performClick();
		assertFalse(caption.isShowing());
		return Gallery.shown(image);
	}

	@Test
	public void pickShowsImageAndAsksForCaption() throws Exception {
		image.performClick();
		// A cancelled pick must only toast a request to choose an image; the grey pick that
		// follows still has to work.
		Gallery.pick(editor, null);
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
		Dialog caption = pickGrey();
		assertTrue(caption.isShowing());
		assertTrue(caption.findViewById(R.id.movie_edittext) instanceof EditText);
		Bitmap shown = Gallery.shown(image);
		assertEquals(400, shown.getWidth());
		// (200, 150) is the centre of the 400 x 300 pick.
		assertEquals(Color.GRAY, shown.getPixel(200, 150));
	}

	@Test
	public void makeDrawsBarsAndCentredCaption() throws Exception {
		Bitmap frame = make();
		assertEquals("长按图片即可保存", ShadowToast.getTextOfLatestToast());
		assertEquals(300, frame.getHeight());
		// The bars are 50 px each on the 300 px frame: rows 0 to 49 and from 250 are black, and
		// rows 50 to 249 keep the grey picture.
		assertEquals(Color.BLACK, frame.getPixel(10, 49));
		assertEquals(Color.BLACK, frame.getPixel(390, 250));
		assertEquals(Color.GRAY, frame.getPixel(10, 50));
		assertEquals(Color.GRAY, frame.getPixel(10, 249));
		// The bounds start inverted so that the first white pixel sets all four; if no white pixel
		// is found, left stays 400 above right 0 and the next assert fails.
		int left = 400, right = 0, top = 300, bottom = 0;
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 400; x++) {
				if (frame.getPixel(x, y) == Color.WHITE) {
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
			}
		}
		assertTrue(left < right);
		// left + right + 1 is about 400 when the caption's centre sits at x = 200, within 6 px.
		assertEquals(400, left + right + 1, 6);
		// A bottom near 230 and a top below 180 put the caption in the lower picture, just above
		// the bar that starts at 250.
		assertEquals(230, bottom, 2);
		assertTrue(top > 180);
	}

	@Test
	public void cancelKeepsThePickedImage() throws Exception {
		Dialog caption = pickGrey();
		Bitmap picked = Gallery.shown(image);
		caption.findViewById(R.id.movie_cancel).performClick();
		assertFalse(caption.isShowing());
		// Cancelling must leave the picked bitmap on the image untouched.
		assertEquals(picked, Gallery.shown(image));
	}

	@Test
	public void longPressSavesTheFrameAsJpeg() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		make();
		image.performLongClick();
		// This editor's file name is ten digits, whereas the long editor's is thirteen.
		Bitmap jpeg = Gallery.saved("\\d{10}\\.jpg");
		assertEquals(400, jpeg.getWidth());
		// JPEG compression shifts colours, so the top bar is checked as near black and not as
		// exact black.
		assertTrue(Color.red(jpeg.getPixel(200, 10)) < 30);
	}

	@Test
	public void longPressWithoutStorageWritesNothing() throws Exception {
		make();
		image.performLongClick();
		// This editor's unmounted-storage toast differs in text from the long editor's.
		assertEquals("SD卡空间不足", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "appdata").exists());
	}
}

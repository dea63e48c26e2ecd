/*
 * Robolectric tests, with native graphics, for the long-picture editor, which each test reaches by
 * tapping the main screen's control through StartTest.open. Gallery stands in for the picker and
 * the media store, so a slot tap can be answered with a generated image or with a cancel. Covered
 * here: picking into each slot with downsampling, the preview and save entries of the top image's
 * menu, the unmounted-storage case, and the double back press that leaves the editor.
 */
package com.daldetor.wozao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ScrollView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The long-picture editor, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LongActivityTest {
	/**
	 * Rebuilt by openEditor before every test, so no test sees another's picks or dialogs.
	 */
	private LongActivity editor;
	private ScrollView scroll;

	@Before
	public void openEditor() {
		editor = StartTest.open(R.id.main_long, LongActivity.class);
		scroll = editor.findViewById(R.id.long_scroll);
	}

	private ImageView view(int id) {
		return editor.findViewById(id);
	}

	/** Taps the top image, then the menu's control, and returns the menu. */
	private Dialog menu(int control) {
		// Each call opens a fresh menu and leaves it as the latest dialog before its control is
		// clicked.
		view(R.id.long_top).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(control).performClick();
		return menu;
	}

	@Test
	public void eachSlotTakesItsOwnPickDownsampled() throws Exception {
		// Two slots are filled, then a third pick is cancelled, so the test checks slot isolation
		// and cancel together.
		view(R.id.long_img1).performClick();
		Gallery.pick(editor, Gallery.image(1500, 100, Color.RED));
		view(R.id.long_img4).performClick();
		Gallery.pick(editor, Gallery.image(60, 40, Color.BLUE));
		Drawable placeholder = view(R.id.long_img2).getDrawable();
		view(R.id.long_img2).performClick();
		// A null Uri sends RESULT_CANCELED with no data.
		Gallery.pick(editor, null);

		Bitmap first = Gallery.shown(view(R.id.long_img1));
		// The 1500 x 100 pick is expected at half size, 750 x 50, while the 60 x 40 pick stays at
		// full size.
		assertEquals(750, first.getWidth());
		assertEquals(50, first.getHeight());
		assertEquals(Color.RED, first.getPixel(0, 0));
		Bitmap fourth = Gallery.shown(view(R.id.long_img4));
		assertEquals(60, fourth.getWidth());
		assertEquals(Color.BLUE, fourth.getPixel(0, 0));
		// assertSame: after a cancel, the slot must keep the very same placeholder Drawable
		// object.
		assertSame(placeholder, view(R.id.long_img2).getDrawable());
	}

	@Test
	public void previewShowsTheWholeScrollContent() {
		Dialog menu = menu(R.id.longdetail_yulan);
		assertFalse(menu.isShowing());
		// The preview is now the latest dialog, and it has replaced the menu, which was dismissed.
		Bitmap shot = Gallery.shown(ShadowDialog.getLatestDialog().findViewById(R.id.scroll_detailimage));
		int content = scroll.getChildAt(0).getHeight();
		// Content taller than the viewport proves the shot covers more than the visible area.
		assertTrue(content > scroll.getHeight());
		assertEquals(scroll.getWidth(), shot.getWidth());
		assertEquals(content, shot.getHeight());
		int lastSlot = BitmapFactory.decodeResource(editor.getResources(), R.drawable.long_add).getPixel(0, 0);
		// The shot's bottom row must match the long_add placeholder still shown in the last slot.
		assertEquals(lastSlot, shot.getPixel(0, content - 1));
	}

	@Test
	public void saveWritesTheWholeContentAsJpeg() {
		// saveWithoutStorageWritesNothing leaves the state unset and expects the unavailable-card
		// toast, so only this call makes saving possible.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		menu(R.id.longdetail_save);
		// The file name must be exactly thirteen digits followed by .jpg.
		Bitmap jpeg = Gallery.saved("\\d{13}\\.jpg");
		assertEquals(scroll.getWidth(), jpeg.getWidth());
		assertEquals(scroll.getChildAt(0).getHeight(), jpeg.getHeight());
	}

	@Test
	public void saveWithoutStorageWritesNothing() {
		menu(R.id.longdetail_save);
		assertEquals("SD卡不可用！", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "appdata").exists());
		// An empty broadcast list means that no media scan was requested.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
	}

	@Test
	public void secondBackWithinTwoSecondsCloses() {
		// The same ACTION_DOWN event is sent twice with no wait between, so the second press falls
		// well inside the two-second window.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		editor.dispatchKeyEvent(back);
		assertEquals("再按一次退出本次编辑", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		editor.dispatchKeyEvent(back);
		assertTrue(editor.isFinishing());
	}
}

/*
 * Robolectric tests of the start flow, plus helpers that the editor tests reuse. The launcher
 * intent must name LoadActivity. That splash starts nothing during setup, and after about 1.5 s it
 * has started the next screen and is finishing. The next screen is WelcomeActivity unless the
 * "isfirstcomming" entry in the "appdata" preferences is set, and MainActivity once it is. The
 * welcome screen stores that flag on creation. Its first tap swaps the background, and its second
 * tap opens the main screen after a delay, once only.
 */
package com.daldetor.wozao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Splash, welcome, main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	/** Starts the app at its launcher and returns the splash once its wait is over. */
	static Activity launch() throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		Intent start = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(LoadActivity.class.getName(), start.getComponent().getClassName());
		Activity load = Robolectric.buildActivity(LoadActivity.class, start).setup().get();
		// Nothing is started synchronously; the next screen is only expected after the wait below.
		assertNull(shadowOf(load).getNextStartedActivity());
		waitMain(1500);
		assertTrue(load.isFinishing());
		return load;
	}

	/** Gives the activity's background threads time, then runs what they sent to the main thread. */
	static void waitMain(long millis) throws InterruptedException {
		// The sleep is real time for the activity's background threads; idle then runs whatever
		// they posted to the paused main looper.
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a control of the main screen and opens the editor that it starts. */
	static <T extends Activity> T open(int control, Class<T> editor) {
		// A new main screen is built on every call, so one test can open both editors in turn.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(control).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(editor.getName(), intent.getComponent().getClassName());
		// The editor is built from the captured intent, so it receives exactly what the main
		// screen sent.
		return Robolectric.buildActivity(editor, intent).setup().get();
	}

	private static String flag() {
		// Mode 0 is MODE_PRIVATE; null means the flag was never stored.
		return RuntimeEnvironment.getApplication().getSharedPreferences("appdata", 0).getString("isfirstcomming", null);
	}

	@Test
	public void firstLaunchOpensWelcome() throws Exception {
		Activity load = launch();
		assertEquals(WelcomeActivity.class.getName(), shadowOf(load).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterLaunchOpensMain() throws Exception {
		// commit writes synchronously, so the flag is in place before the splash reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("appdata", 0).edit().putString("isfirstcomming", "1").commit();
		Activity load = launch();
		assertEquals(MainActivity.class.getName(), shadowOf(load).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void welcomeStoresFlagAndTapLeadsToMain() throws Exception {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals("1", flag());
		ImageView image = welcome.findViewById(R.id.welcome_image);
		image.performClick();
		// The second background is recognised by its top-left pixel.
		int second = BitmapFactory.decodeResource(welcome.getResources(), R.drawable.welcomebg2).getPixel(0, 0);
		assertEquals(second, Gallery.shown(image).getPixel(0, 0));
		waitMain(1000);
		// One second after the first tap nothing has started, so that tap only changes the
		// picture.
		assertNull(shadowOf(welcome).getNextStartedActivity());
		image.performClick();
		waitMain(2500);
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		// The extra wait shows that no second start follows from the delayed work.
		waitMain(1000);
		assertNull("a second tap opens the main screen once only", shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void mainOpensEachEditor() {
		assertTrue(open(R.id.main_long, LongActivity.class) instanceof LongActivity);
		assertTrue(open(R.id.main_movie, MovieActivity.class) instanceof MovieActivity);
	}
}

package com.evdatra.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (`mvn -q test -Dtest=Start`): starts the replacement server (JobsTestSupport), launches the
 * manifest's MAIN/LAUNCHER activity as the launcher does, follows the screens it hands over to
 * until nothing more happens, prints the texts the last screen shows and saves its screenshot as
 * target/start.png. Its name doesn't end in Test, so surefire leaves it out of ordinary runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends JobsTestSupport {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Intent intent = launcher();
		Activity screen = null;
		StringBuilder path = new StringBuilder();
		// Each pass builds the named screen through create, start and resume. The loop ends when a
		// screen starts no other screen within the settle window.
		while (intent != null) {
			// The cast is unchecked because the class is loaded from the component name the intent
			// carries.
			screen = Robolectric.buildActivity(
					(Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
			path.append(path.length() == 0 ? "" : " -> ").append(screen.getClass().getSimpleName());
			intent = null;
			for (int i = 0; i < 300 && intent == null; i++) { // settle: up to 3 s of the app's time and work
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
				// Looper time alone does not advance work on real threads, such as requests to the
				// test server, so the test also waits in wall time. 300 × 10 ms gives the 3 s.
				Thread.sleep(10);
				intent = shadowOf(screen).getNextStartedActivity();
			}
		}
		System.out.println("Screens: " + path);
		System.out.println("Texts on " + screen.getClass().getSimpleName() + ":");
		View root = screen.getWindow().getDecorView();
		printTexts(root);
		// createBitmap throws on a zero width or height, so the decor view must already be laid
		// out by setup().
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File out = new File("target/start.png");
		// The directory is created so that a clean checkout can write the screenshot.
		out.getParentFile().mkdirs();
		try (FileOutputStream f = new FileOutputStream(out)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		System.out.println("Screenshot: " + out.getAbsolutePath());
	}

	/**
	 * Walks the tree depth first and skips a subtree once a view is not shown. Buttons and edit
	 * fields are TextViews too, so their text is printed.
	 */
	private static void printTexts(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}

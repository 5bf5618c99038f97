package com.tornerio.boluke.lost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric, the host here (set up by AppTestBase as an install of the app
 * would be): LogoActivity as Android would start it, then
 * each screen the app starts, and the four tabs; a PNG of each screen goes to target/run/.
 * Run by `mvn -B test-compile exec:exec`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTestBase {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Launcher.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Activity screen = Robolectric.buildActivity(LogoActivity.class).setup().get();
		save(screen, "01-splash");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(screen).getNextStartedActivity();
		System.out.println("The splash started " + next.getComponent().getClassName());
		screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		int[] tabs = { R.id.radio_button1, R.id.radio_button2, R.id.radio_button3, R.id.radio_button4 };
		for (int i = 0; i < tabs.length && screen instanceof MainFragmentActivity; i++) {
			screen.findViewById(tabs[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			save(screen, "0" + (i + 2) + "-tab" + (i + 1));
		}
		if (!(screen instanceof MainFragmentActivity)) {
			save(screen, "02-" + screen.getClass().getSimpleName());
		}
	}

	private static void save(Activity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/run/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + file);
	}
}

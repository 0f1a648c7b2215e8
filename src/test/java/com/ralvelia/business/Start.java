/*
 * Walks the app screen by screen from SplashActivity, following whatever activity each screen
 * starts by itself, so every screen can be looked at afterwards. The loop ends when a screen
 * starts nothing within its rounds, or starts an intent with no component.
 */
package com.ralvelia.business;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ralvelia.business.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: the host's part of running the app. Android (here Robolectric) starts the launcher; each screen the
 * app's own flow opens is started in turn, its visible texts printed and a PNG of it saved to target/screens/.
 * Run with `mvn test -Dtest=Start`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

	@Test
	public void run() throws Exception {
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		for (int n = 1; screen != null; n++) {
			Intent next = null;
			// Up to 100 rounds of 100 frames per screen. The screen is saved even when nothing
			// follows it, so the last screen is kept as well.
			for (int t = 0; t < 100 && next == null; t++) {
				runFrames(screen, 100);
				next = nextStarted();
			}
			show(n, screen);
			if (next == null) {
				break;
			}
			// An intent with no component names no class that could be built here, so the walk
			// prints it and stops.
			if (next.getComponent() == null) {
				System.out.println("[start] 打开外部应用: " + next);
				break;
			}
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(type, next).setup().get();
		}
	}

	private static void show(int n, Activity screen) throws IOException {
		String name = screen.getClass().getSimpleName();
		System.out.println("[start] " + name + ": " + texts(screen));
		View decor = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; the NATIVE graphics mode on the class
		// is what makes draw put real pixels into it.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// The n- prefix keeps the files in the order they were visited, and keeps them apart when
		// the same screen class appears twice.
		try (FileOutputStream out = new FileOutputStream(new File(dir, n + "-" + name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

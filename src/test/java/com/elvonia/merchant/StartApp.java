package com.elvonia.merchant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.elvonia.merchant.business.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start here: the store API replacement on 127.0.0.1, then the launcher screen in
 * Robolectric, the host's part only. Follows the screen the splash opens, prints its visible texts
 * and writes a picture of it to target/start.png. Run with the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		System.out.println("store API replacement: " + server.baseUrl());
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Moves the main looper's clock 1.5 s ahead, so posts the splash delayed run now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Activity screen = next(splash);
		View decor = screen.getWindow().getDecorView();
		System.out.println("screen: " + screen.getClass().getSimpleName() + "\n" + texts(decor));
		// This works only because setup has laid the decor out; a width or height of 0 would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// NATIVE graphics mode makes this draw real pixels.
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory the test runs in.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + png.getAbsolutePath());
	}
}

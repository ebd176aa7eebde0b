package com.nortaren.android.browser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the browser in Robolectric and writes a screenshot of its window to
 * target/browser.png. Not part of the test suite: run it by name
 * (mvn test -Dtest=StartBrowser).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartBrowser {

	@Test
	public void start() throws Exception {
		BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class)
				.setup().get();
		// setup() has laid out the window, so the decor view has a size to draw.
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888);
		// NATIVE graphics mode makes this draw real pixels.
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, which is the project root under Maven.
		try (FileOutputStream out = new FileOutputStream("target/browser.png")) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Browser started: screenshot in target/browser.png");
	}
}

/*
 * Asks the package manager for the launch intent, loads the activity class it names and drives
 * that activity through setup. It then draws the window's decor view into a bitmap, saves the
 * bitmap as a PNG and walks the visible view tree, printing each TextView's text. The steps must
 * run in this order: the decor view has a size only once setup has laid it out, and
 * Bitmap.createBitmap throws on a width or height of 0.
 */
package com.brivavan.sortcalculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: Robolectric is the host. It launches the activity that the manifest
 * marks MAIN / LAUNCHER, writes its first screen to target/start.png and prints the texts that
 * the screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		// The class is looked up by the name in the intent, so whichever activity the manifest
		// marks as launcher is started. asSubclass throws ClassCastException if that class is not
		// an Activity.
		Class<? extends Activity> launcher = Class.forName(
				launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// A relative path resolves against the working directory, and FileOutputStream throws
		// FileNotFoundException if the target folder does not exist.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + launcher.getName() + "; screen: " + png.getPath());
		printTexts(screen);
	}

	private static void printTexts(View view) {
		// A hidden or gone view is skipped together with all of its children, so only text that is
		// actually on screen is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Button and EditText are TextViews, so their text is printed too. A TextView is never a
		// ViewGroup, so the walk stops at it.
		if (view instanceof TextView) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}

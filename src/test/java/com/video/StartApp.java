/*
 * Runs the app once, end to end, with native graphics. The intent LoadActivity starts is used to
 * build MainV3Activity, and the main looper is pumped for about two seconds. The decor view is
 * then laid out at 480x800, its visible text is printed depth first, and it is drawn into a PNG.
 */
package com.video;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.video.activity.LoadActivity;
import com.video.activity.MainV3Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.FileServer;

/**
 * Starts the app in its host from LoadActivity against the stub server serving stubs/www, prints
 * what the main screen shows and writes its screenshot to target/main-screen.png. Not a test: run
 * it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Port 0 lets the system choose a free port; the server is set up before any activity
		// starts, so the app's first requests can reach it.
		FileServer server = FileServer.start(new File("stubs/www"), 0);
		server.useAsProxy();
		Robolectric.buildActivity(LoadActivity.class).setup();
		// Advancing main-looper time by one second runs whatever LoadActivity has scheduled, so
		// the next started activity is available.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		MainV3Activity main = Robolectric.buildActivity(MainV3Activity.class, next).setup().get();
		// 20 rounds of a 100 ms sleep and an idle give about two seconds of real time, so
		// responses from background threads can post back and be handled on the main thread.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View root = main.getWindow().getDecorView();
		// An exact measure and layout at 480x800 give the view tree real sizes, which draw needs
		// to produce a non-empty image.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println("Main screen: " + main.getClass().getSimpleName());
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/main-screen.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
		server.stop();
	}

	private static void print(View view) {
		// A view that is not VISIBLE is skipped together with its whole subtree, so the output
		// lists only text a user could see.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}

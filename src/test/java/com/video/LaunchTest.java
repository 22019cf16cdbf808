/*
 * Covers the launch path through LoadActivity. With no update due, it ends on MainV3Activity with
 * four tabs. When the check at the tjson path answers status "1", the download link is read from
 * the dwjson answer. A usable link downloads the APK and, after the dialog is confirmed, asks to
 * install it. An empty link or a body that is not JSON falls back to the main screen.
 */
package com.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import com.fensanex.feifanyy.R;
import com.video.activity.LoadActivity;
import com.video.activity.MainV3Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class LaunchTest extends AppTest {

	@Test
	public void noUpdateOpensMainScreenWithFourTabs() throws Exception {
		MainV3Activity main = startMain();
		assertEquals(4, main.getTabHost().getTabWidget().getTabCount());
		assertEquals("本地", ((RadioButton) main.findViewById(R.id.main_tab_local)).getText().toString());
		assertEquals("更多", ((RadioButton) main.findViewById(R.id.main_tab_more)).getText().toString());
	}

	@Test
	public void updateDueDownloadsTheApkAndAsksToInstallIt() throws Exception {
		serve("upvod/flyydlup/gx/tjson", "{\"status\":\"1\"}");
		serve("upvod/flyydlup/gx/dwjson", "{\"Link\":\"http://update.example/new.apk\"}");
		serve("new.apk", "apk bytes");
		Robolectric.buildActivity(LoadActivity.class).setup();
		// 200 ms of main looper time is given for the loader's posted steps to reach the dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming the dialog starts the download, and idle lets it complete before the install
		// intent is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent install = shadowOf(app).getNextStartedActivity();
		// The APK MIME type marks the install intent, and the path ending in new.apk shows the
		// file keeps the name from the Link URL.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("new.apk"));
	}

	@Test
	public void updateDueWithoutAUsableLinkOpensTheMainScreen() throws Exception {
		serve("upvod/flyydlup/gx/tjson", "{\"status\":\"1\"}");
		// Two unusable answers are tried: an empty Link field and a body that is not JSON at all.
		// The answer is passed as the assertion message, so a failure names the case.
		for (String answer : new String[] { "{\"Link\":\"\"}", "no link" }) {
			serve("upvod/flyydlup/gx/dwjson", answer);
			// A fresh LoadActivity is built on each pass because the served answer changes, and
			// getNextStartedActivity consumes the intent, so each pass reads only its own.
			Robolectric.buildActivity(LoadActivity.class).setup();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			assertEquals(answer, MainV3Activity.class.getName(),
					shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}
}

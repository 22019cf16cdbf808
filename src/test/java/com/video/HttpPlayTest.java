/*
 * Drives the HTTP link screen reached from the net tab: the feature is unlocked through the shared
 * preference, the screen is opened, a URL is typed, and the test checks which player activity is
 * started and with what VideoSource. Call openHttpPlay first, because play works on the screen it
 * returns and reads the next started activity, which openHttpPlay has cleared of navigation
 * intents.
 */
package com.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.fensanex.feifanyy.R;
import com.lornelio.videozs.SDLActivity;
import com.video.activity.NetVideoActivity;
import com.video.activity.VideoPlayerActivity;
import com.video.model.VideoSource;
import com.video.tool.Constant;

import org.junit.Test;

public class HttpPlayTest extends AppTest {

	/** Opens the HTTP link screen from the net tab, unlocked the way NetVideoActivity records it. */
	private Activity openHttpPlay() throws Exception {
		// commit writes the flag synchronously, so it is stored before startMain builds the net
		// tab.
		app.getSharedPreferences("share", Context.MODE_PRIVATE).edit().putBoolean("isHttpLock", true).commit();
		click(startMain(), R.id.main_tab_net);
		click(groupScreen(), R.id.play_http);
		// Discards the intents queued while navigating, so the first getNextStartedActivity in
		// play can only see what the search button starts.
		shadowOf(app).clearNextStartedActivities();
		return groupScreen();
	}

	private Intent play(Activity screen, String url) {
		((EditText) screen.findViewById(R.id.video_url_text)).setText(url);
		click(screen, R.id.search_movie);
		// Returns null when the button starts no activity, which the empty URL test relies on.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void typedUrlOpensThePlayerOnANetworkSourceAndBackReturns() throws Exception {
		Activity screen = openHttpPlay();
		// The leading and trailing spaces must be trimmed, since the source URL is asserted
		// without them.
		Intent player = play(screen, " http://media.example/a.mp4 ");
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		VideoSource source = (VideoSource) player.getSerializableExtra("videoSource");
		assertEquals("http://media.example/a.mp4", source.getUrl());
		assertTrue(source.isNet());

		// isFormat is a static flag; with it set, the next URL starts SDLActivity instead of
		// VideoPlayerActivity.
		Constant.ConValue.isFormat = true;
		player = play(screen, "http://media.example/b.rmvb");
		assertEquals(SDLActivity.class.getName(), player.getComponent().getClassName());

		// Back must leave the group showing NetVideoActivity again.
		click(screen, R.id.back);
		assertTrue(groupScreen() instanceof NetVideoActivity);
	}

	@Test
	public void emptyUrlShowsAnErrorAndOpensNothing() throws Exception {
		Activity screen = openHttpPlay();
		// A URL of only spaces counts as empty: no intent is started and the text field gets the
		// error text instead.
		assertNull(play(screen, "   "));
		assertEquals("请输入url", ((EditText) screen.findViewById(R.id.video_url_text)).getError().toString());
	}
}

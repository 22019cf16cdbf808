/*
 * Drives the net tab's paid features through activation. Each locked feature button raises an
 * activation dialog. Activating with too few coins, or when the SDK refuses, leaves the feature
 * locked. With enough balance the feature unlocks: its screen opens inside the group and stays
 * unlocked after a simulated restart. The tests share latestDialog and press to answer the newest
 * dialog, assertBackReturnsToNet to check hosting and back navigation, and restart to clear the
 * static state before starting the main screen again.
 */
package com.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dlnetwork.DevInit;
import com.fensanex.feifanyy.R;
import com.video.activity.GroupActivity;
import com.video.activity.MainV3Activity;
import com.video.activity.NetVideoActivity;
import com.video.activity.PlayHttpActivity;
import com.video.activity.PlayWebBrowerActivity;
import com.video.activity.SkyDriverPlayActivity;
import com.video.activity.TVPlayActivity;
import com.video.activity.WifiManagerAcitivty;
import com.video.tool.Constant;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NetUnlockTest extends AppTest {
	/**
	 * BUTTONS and TITLES are parallel arrays: index i of one pairs with index i of the other, and
	 * the first test checks that button i raises a dialog titled TITLES[i], so a new feature must
	 * go into both at the same position.
	 */
	private static final int[] BUTTONS = { R.id.play_http, R.id.play_skydrive, R.id.play_web,
			R.id.play_tv, R.id.format_decoding, R.id.clear_ad };
	private static final String[] TITLES = { "协议播放功能", "种子影库功能", "网络影库功能", "直播影视功能",
			"影视解码功能", "去除广告功能" };
	/** Each screen feature with the screen it opens in the group and that screen's back button. */
	private static final Object[][] SCREENS = {
			{ R.id.play_http, PlayHttpActivity.class, R.id.back },
			{ R.id.play_skydrive, SkyDriverPlayActivity.class, R.id.back },
			{ R.id.play_web, PlayWebBrowerActivity.class, R.id.back_img },
			{ R.id.play_tv, TVPlayActivity.class, R.id.back } };

	@Test
	public void lockedFeaturesAskToActivateAndOfferTheTaskWallWhenCoinsAreShort() throws Exception {
		Activity net = openNetTab();
		// In each activation dialog BUTTON_POSITIVE declines and BUTTON_NEGATIVE activates, as the
		// later steps show, so this loop only checks each title and that declining closes the
		// dialog.
		for (int i = 0; i < BUTTONS.length; i++) {
			click(net, BUTTONS[i]);
			AlertDialog dialog = latestDialog();
			assertEquals(TITLES[i], shadowOf(dialog).getTitle().toString());
			press(dialog, DialogInterface.BUTTON_POSITIVE); // 否
			assertFalse(dialog.isShowing());
		}

		// With no balance set, activating play_http leads to a second dialog whose message holds
		// the shortfall text. Its positive button just closes it, while its negative button
		// produces the task-wall toast.
		click(net, R.id.play_http);
		press(latestDialog(), DialogInterface.BUTTON_NEGATIVE); // 激活
		AlertDialog topUp = latestDialog();
		assertTrue(shadowOf(topUp).getMessage().toString().contains("余额不足"));
		press(topUp, DialogInterface.BUTTON_POSITIVE); // 否
		assertFalse(topUp.isShowing());
		click(net, R.id.play_http);
		press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
		press(latestDialog(), DialogInterface.BUTTON_NEGATIVE); // 是
		assertEquals("积分墙", ShadowToast.getTextOfLatestToast());

		// The app believes it holds enough, but the SDK refuses: nothing unlocks.
		app.sendBroadcast(new Intent(Constant.ConValue.ACTION_SET_TOTAL_MONEY).putExtra("setMoney", 300));
		// The broadcast raises only the app's own count to 300, while the SDK balance is never set
		// in this test; idling lets the broadcast be handled before the next click.
		idle();
		// Activation is refused despite the app's count: the failure toast shows, the dialog
		// closes, the group stays on NetVideoActivity, and a second click shows the activation
		// title again, proving nothing was stored.
		click(net, R.id.play_http);
		press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("激活失败", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(groupScreen() instanceof NetVideoActivity);
		click(net, R.id.play_http);
		assertEquals(TITLES[0], shadowOf(latestDialog()).getTitle().toString());
	}

	@Test
	public void unlockedScreensOpenInTheGroupGoBackAndStayUnlockedAfterRestart() throws Exception {
		// The empty channel list lets the live-TV entry in SCREENS open without loading any
		// channel.
		serve("upvod/flyydlup/dst/dstjson", "{\"splist\":[]}");
		// The balance covers exactly one spend per entry in SCREENS: with 4 entries it is 4 *
		// spendMoney, so after the loop totalMoney is 0 and the point label shows 0 with its coin
		// unit.
		DevInit.setBalance(SCREENS.length * Constant.ConValue.spendMoney);
		MainV3Activity main = startMain();
		click(main, R.id.main_tab_net);
		for (Object[] screen : SCREENS) {
			click(groupScreen(), (Integer) screen[0]);
			press(latestDialog(), DialogInterface.BUTTON_NEGATIVE); // 激活
			assertEquals("激活成功", ShadowToast.getTextOfLatestToast());
			assertBackReturnsToNet((Class<?>) screen[1], (Integer) screen[2]);
		}
		assertEquals(0, Constant.ConValue.totalMoney);
		assertEquals("0金币", ((TextView) main.findViewById(R.id.point)).getText().toString());
		// wifi_manager needs no activation; clicking it opens its screen in the group directly.
		click(groupScreen(), R.id.wifi_manager);
		assertBackReturnsToNet(WifiManagerAcitivty.class, R.id.back);

		restart();
		// The dialog count is taken after restart and must be unchanged after clicking every
		// screen, so each unlock was read back from saved preferences rather than from the cleared
		// statics.
		long dialogs = activationDialogs();
		for (Object[] screen : SCREENS) {
			click(groupScreen(), (Integer) screen[0]);
			assertBackReturnsToNet((Class<?>) screen[1], (Integer) screen[2]);
		}
		assertEquals(dialogs, activationDialogs());
	}

	@Test
	public void decodingAndAdRemovalSetTheirFlagsAndStayUnlockedAfterRestart() throws Exception {
		// The image-roll answer has one entry, so the main screen's banner holds exactly one child
		// before ads are removed.
		serve("upvod/video/splb/splbjson",
				"{\"list\":[{\"picture\":\"http://img.example/none.png\",\"status\":\"0\"}]}");
		// The balance is enough for exactly two activations: decoding and ad removal.
		DevInit.setBalance(2 * Constant.ConValue.spendMoney);
		MainV3Activity main = startMain();
		LinearLayout banner = (LinearLayout) main.findViewById(R.id.myviewpagerto);
		assertEquals(1, banner.getChildCount());
		click(main, R.id.main_tab_net);
		click(groupScreen(), R.id.format_decoding);
		press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(Constant.ConValue.isFormat);
		// Unlocking decoding sets isFormat but leaves the banner visible; only ad removal below
		// hides it.
		assertEquals(View.VISIBLE, banner.getVisibility());
		click(groupScreen(), R.id.format_decoding);
		// Clicking an already unlocked feature shows a toast instead of an activation dialog.
		assertEquals("已解码", ShadowToast.getTextOfLatestToast());
		click(groupScreen(), R.id.clear_ad);
		press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(Constant.ConValue.isClearAd);
		assertEquals(View.GONE, banner.getVisibility());

		main = restart();
		assertTrue(Constant.ConValue.isFormat);
		assertTrue(Constant.ConValue.isClearAd);
		// After restart, with isClearAd read back, the banner container is never filled, not just
		// hidden.
		assertEquals(0, ((LinearLayout) main.findViewById(R.id.myviewpagerto)).getChildCount());
		long dialogs = activationDialogs();
		click(groupScreen(), R.id.format_decoding);
		assertEquals("已解码", ShadowToast.getTextOfLatestToast());
		click(groupScreen(), R.id.clear_ad);
		assertEquals("已去除广告", ShadowToast.getTextOfLatestToast());
		assertEquals(dialogs, activationDialogs());
	}

	private Activity openNetTab() throws Exception {
		click(startMain(), R.id.main_tab_net);
		return groupScreen();
	}

	/** A new process: the statics start over, only the saved preferences remain. */
	private MainV3Activity restart() throws Exception {
		// These statics are reset together with GroupActivity.group so that nothing from the
		// previous main screen carries over; only the saved preferences survive.
		Constant.ConValue.isFormat = false;
		Constant.ConValue.isClearAd = false;
		Constant.ConValue.totalMoney = 0;
		GroupActivity.group = null;
		MainV3Activity main = startMain();
		click(main, R.id.main_tab_net);
		return main;
	}

	private static void assertBackReturnsToNet(Class<?> screen, int back) {
		// The current group screen must be of the expected class, and its decor view must be the
		// first child of the group's content frame, which means it is embedded in the group rather
		// than started on its own.
		assertEquals(screen, groupScreen().getClass());
		ViewGroup shown = (ViewGroup) GroupActivity.group.findViewById(android.R.id.content);
		assertEquals(groupScreen().getWindow().getDecorView(), shown.getChildAt(0));
		// The back view differs per screen (back or back_img), which is why SCREENS carries it.
		click(groupScreen(), back);
		assertTrue(groupScreen() instanceof NetVideoActivity);
	}

	/** Dialogs shown so far, leaving out the screens' loading dialogs. */
	private static long activationDialogs() {
		// Screens show progress dialogs while loading, so these are filtered out; otherwise
		// opening a screen would change the count even though no activation prompt appeared.
		return ShadowDialog.getShownDialogs().stream().filter(d -> !(d instanceof ProgressDialog)).count();
	}

	private static AlertDialog latestDialog() {
		// The cast fails the test with a ClassCastException if the newest dialog is not an
		// AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void press(AlertDialog dialog, int which) {
		// Idling after the click lets the click's follow-up work, such as the next dialog or a
		// toast, finish before the caller asserts.
		dialog.getButton(which).performClick();
		idle();
	}
}

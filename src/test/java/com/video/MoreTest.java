/*
 * Tests the More tab: the play history dialog, clearing history and settings, close app with
 * persisted checkboxes, the professional update dialog and the market chooser. openMore starts a
 * fresh main screen on each call and keeps it in main, so a test that calls it twice holds two
 * screens. openMarkets serves three markets, installs two of their packages, then clicks update
 * and the tips dialog's positive button. It returns the latest alert dialog, which is the market
 * grid unless a choice is already remembered.
 */
package com.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.fensanex.feifanyy.R;
import com.video.activity.MainV3Activity;
import com.video.activity.MoreActivity;
import com.video.activity.VideoPlayerActivity;
import com.video.adapter.MarketListAdapter;
import com.video.model.PlayHistory;
import com.video.model.VideoSource;
import com.video.utils.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

public class MoreTest extends AppTest {
	/**
	 * Three markets A, B and C. openMarkets installs only m.a and m.c, so the grid shows A and C,
	 * with C at position 1.
	 */
	private static final String MARKETS = "{'list':[{'appname':'A','medium':'m://a','package':'m.a'},"
			+ "{'appname':'B','medium':'m://b','package':'m.b'},{'appname':'C','medium':'m://c','package':'m.c'}]}";
	/**
	 * Holds the latest screen from openMore, so close app tests can check it finishes.
	 */
	private MainV3Activity main;

	@Test
	public void playHistoryDialogListsEntriesOrSaysNone() throws Exception {
		MoreActivity more = openMore();
		click(more, R.id.play_history);
		// With no saved history, the dialog has only a message and no list.
		assertEquals("暂无播放记录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		PlayHistory history = saveHistory();
		click(more, R.id.play_history);
		ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.historylist);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Movie", ((TextView) row.findViewById(R.id.history_title)).getText().toString());
		// The time is compared through the same pattern in the default time zone, so the check
		// does not depend on where it runs.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(history.getPlayTime()),
				((TextView) row.findViewById(R.id.history_time)).getText().toString());
		// The row's play button must start VideoPlayerActivity with the history path as its URL.
		row.findViewById(R.id.play).performClick();
		Intent play = started();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		VideoSource source = (VideoSource) play.getSerializableExtra("videoSource");
		assertEquals("http://v.example/movie.mp4", source.getUrl());
	}

	@Test
	public void clearHistoryAndClearAll() throws Exception {
		MoreActivity more = openMore();
		saveHistory();
		click(more, R.id.clear_history);
		assertTrue(SharedPreferenceManager.loadArray(app).isEmpty());

		saveHistory();
		SharedPreferenceManager.setIsRate(app, true);
		SharedPreferenceManager.setAlawysChoose(app, "m://a");
		SharedPreferenceManager.setWifiListenerState(app, true);
		// A file in the cache's images folder lets the test check that clear_all deletes cached
		// files.
		File cached = new File(app.getCacheDir(), "images/poster.png");
		cached.getParentFile().mkdirs();
		cached.createNewFile();
		click(more, R.id.clear_all);
		assertFalse(cached.exists());
		assertTrue(SharedPreferenceManager.loadArray(app).isEmpty());
		assertFalse(SharedPreferenceManager.getIsRate(app));
		assertEquals("", SharedPreferenceManager.getAlawysChoose(app));
		assertFalse(SharedPreferenceManager.getWifiListenerState(app));
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsSurviveRestartAndCloseAppFinishesScreens() throws Exception {
		MoreActivity more = openMore();
		saveHistory();
		// Close app must finish main but keep the one history entry, since exit_clear_history is
		// not yet ticked.
		click(more, R.id.close_app);
		assertTrue(main.isFinishing());
		assertEquals(1, SharedPreferenceManager.loadArray(app).size());

		more = openMore();
		// Both boxes are ticked on one screen and checked on a new one, so the settings must
		// persist beyond the screen.
		click(more, R.id.exit_clear_history);
		click(more, R.id.remind_nowifi);
		MainV3Activity first = main;
		more = openMore();
		assertTrue(((CheckBox) more.findViewById(R.id.exit_clear_history)).isChecked());
		assertTrue(((CheckBox) more.findViewById(R.id.remind_nowifi)).isChecked());
		// With exit_clear_history ticked, close app clears the history and finishes both main
		// screens, including the earlier one.
		click(more, R.id.close_app);
		assertTrue(SharedPreferenceManager.loadArray(app).isEmpty());
		assertTrue(first.isFinishing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void updateDialogCancelsLoadsNothingOnEmptyAnswerAndDownloadsOnceRated() throws Exception {
		MoreActivity more = openMore();
		click(more, R.id.update_professional);
		Dialog update = ShadowDialog.getLatestDialog();
		// Cancel must close the update dialog.
		update.findViewById(R.id.cancel).performClick();
		idle();
		assertFalse(update.isShowing());

		// An empty body, and later an HTML body, must each close the loading dialog with no tips
		// dialog after it.
		serve("upvod/flyydlup/pf/pfjson", "");
		click(more, R.id.update_professional);
		clickView(update = ShadowDialog.getLatestDialog(), R.id.update);
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog, no tips after it
		serve("upvod/flyydlup/pf/pfjson", "<html>busy</html>");
		// The same update dialog is clicked again, so it must still be usable after a failed load.
		clickView(update, R.id.update);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Once rated, update skips the tips and downloads 01.apk from the zy path, showing a toast
		// and then the install intent.
		SharedPreferenceManager.setIsRate(app, true);
		serve("upvod/flyydlup/zy/01.apk", "apk bytes");
		clickView(update, R.id.update);
		assertTrue(ShadowToast.showedToast("正在下载"));
		Intent install = started();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("01.apk"));
	}

	@Test
	public void marketGridKeepsInstalledMarketsAndOpensTheChosenOnce() throws Exception {
		MoreActivity more = openMore();
		AlertDialog grid = openMarkets(more);
		assertTrue(SharedPreferenceManager.getIsRate(app));
		// Confirming with no market selected gives a toast and starts nothing.
		grid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("你还没有选择呢？", ShadowToast.getTextOfLatestToast());
		assertNull(started());

		// The tips dialog (and so the grid) only comes while the user hasn't rated yet.
		SharedPreferenceManager.setIsRate(app, false);
		// Same flow as above with the rating reset, so the tips dialog leads to the grid again.
		grid = openMarkets(more);
		GridView gridView = grid.findViewById(R.id.market_list);
		MarketListAdapter adapter = (MarketListAdapter) gridView.getAdapter();
		assertEquals(2, adapter.getCount());
		assertEquals("C", ((TextView) adapter.getView(1, null, gridView).findViewById(R.id.market_name)).getText());
		// Selecting position 1 (C) gives its icon a yellow background and leaves the others
		// transparent.
		gridView.performItemClick(null, 1, 1);
		assertEquals(Color.YELLOW, iconColor(adapter, gridView, 1));
		assertEquals(Color.TRANSPARENT, iconColor(adapter, gridView, 0));
		// The positive button opens C with ACTION_VIEW on its medium URL but stores no choice, so
		// AlawysChoose stays empty.
		grid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent market = started();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("m://c", market.getDataString());
		assertEquals("", SharedPreferenceManager.getAlawysChoose(app));
	}

	@Test
	public void alwaysRemembersTheMarketAndOpensItStraightAway() throws Exception {
		MoreActivity more = openMore();
		AlertDialog grid = openMarkets(more);
		((GridView) grid.findViewById(R.id.market_list)).performItemClick(null, 0, 0);
		// The neutral button opens the selected market and also stores its medium URL as the
		// remembered choice.
		grid.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals("m://a", started().getDataString());
		assertEquals("m://a", SharedPreferenceManager.getAlawysChoose(app));

		// The tips dialog only comes while the user hasn't rated yet.
		SharedPreferenceManager.setIsRate(app, false);
		AlertDialog tips = openMarkets(more);
		assertNull(tips.findViewById(R.id.market_list));
		assertEquals("m://a", started().getDataString());
	}

	private MoreActivity openMore() throws Exception {
		main = startMain();
		click(main, R.id.main_tab_more);
		// After the tab click, the current child activity is expected to be MoreActivity.
		return (MoreActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** Markets A, B, C with A and C installed; update, then the tips dialog's rate button. */
	private AlertDialog openMarkets(MoreActivity more) throws Exception {
		serve("upvod/flyydlup/pf/pfjson", MARKETS);
		for (String name : new String[] { "m.a", "m.c" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		click(more, R.id.update_professional);
		clickView(ShadowDialog.getLatestDialog(), R.id.update);
		AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button text confirms that the latest alert is the tips dialog before it is
		// clicked.
		assertEquals(more.getString(R.string.update), tips.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		tips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private PlayHistory saveHistory() {
		PlayHistory history = new PlayHistory();
		history.setName("Movie");
		history.setPath("http://v.example/movie.mp4");
		// A fixed date keeps the formatted time stable, and saveArray stores a one-entry list.
		history.setPlayTime(new Date(1700000000000L));
		SharedPreferenceManager.saveArray(app, Collections.singletonList(history));
		return history;
	}

	private static void clickView(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		// Idles after the click so the work the dialog posts runs before the caller asserts.
		idle();
	}

	private static int iconColor(MarketListAdapter adapter, GridView grid, int position) {
		View icon = adapter.getView(position, null, grid).findViewById(R.id.market_icon);
		// The icon background must be a ColorDrawable; anything else throws ClassCastException and
		// fails the test.
		return ((ColorDrawable) icon.getBackground()).getColor();
	}

	private Intent started() {
		// Returns and consumes the next started intent, or null when none is queued.
		return shadowOf(app).getNextStartedActivity();
	}
}

/*
 * Drives the in-app browser reached from the net tab. The tests cover the bookmark grid with its
 * default sites and trailing add tile, adding and long-press deleting bookmarks, and the address
 * bar's rules for which addresses open. They also cover the toolbar's back, forward, home, refresh
 * and bookmark buttons, and the search box with its engine popup. The WebView shadow loads
 * nothing, so the tests read the last loaded url and call the view's clients directly to simulate
 * page progress.
 */
package com.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fensanex.feifanyy.R;
import com.video.activity.NetVideoActivity;
import com.video.model.BookMark;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class BrowserTest extends AppTest {

	private Activity openBrowser() throws Exception {
		// With isWebLock stored as true, tapping play_web opens the browser screen inside the net
		// tab's group, and groupScreen then returns it.
		app.getSharedPreferences("share", Context.MODE_PRIVATE).edit().putBoolean("isWebLock", true).commit();
		click(startMain(), R.id.main_tab_net);
		click(groupScreen(), R.id.play_web);
		return groupScreen();
	}

	private static GridView grid(Activity screen) {
		return screen.findViewById(R.id.bookmarklist);
	}

	private static String names(Activity screen) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid(screen).getAdapter().getCount(); i++)
			names.add(((BookMark) grid(screen).getAdapter().getItem(i)).getSearchName());
		return String.join(",", names);
	}

	private static String loaded(Activity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.web)).getLastLoadedUrl();
	}

	private static void go(Activity screen, String address) {
		((EditText) screen.findViewById(R.id.net_address)).setText(address);
		click(screen, R.id.start);
	}

	/** Taps the add tile and answers the 添加导航快捷 dialog. */
	private static void addBookmark(Activity screen, String name, String url) {
		// The add tile is always the last grid item, so its position is the adapter count minus
		// one.
		grid(screen).performItemClick(null, grid(screen).getAdapter().getCount() - 1, 0);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("添加导航快捷", shadowOf(dialog).getTitle().toString());
		((EditText) dialog.findViewById(R.id.add_webname)).setText(name);
		((EditText) dialog.findViewById(R.id.add_weburl)).setText(url);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void gridShowsTheDefaultSitesATapOpensOneInTheViewAndTheButtonsNavigate() throws Exception {
		Activity screen = openBrowser();
		GridView grid = grid(screen);
		// The four default sites come first and the add tile comes last.
		assertEquals("吉吉影院,腾讯视频,乐视网,新浪视频,添加书签", names(screen));
		// Each tile's image must come from the matching drawable resource, checked position by
		// position.
		int[] logos = { R.drawable.mjjyy, R.drawable.tencent, R.drawable.letv, R.drawable.sina, R.drawable.btn_add_bookmark };
		for (int i = 0; i < logos.length; i++)
			assertEquals(logos[i], shadowOf(((ImageView) grid.getChildAt(i).findViewById(R.id.ItemImage)).getDrawable()).getCreatedFromResId());
		// Tapping a site loads its url and hides the main_web panel that holds the grid.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		idle();
		WebView web = screen.findViewById(R.id.web);
		assertEquals("http://v.qq.com/", loaded(screen));
		assertEquals(View.GONE, screen.findViewById(R.id.main_web).getVisibility());

		View bar = screen.findViewById(R.id.mProgress);
		// The client callbacks are invoked by hand, since no real page load fires them.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://v.qq.com/", null);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://v.qq.com/x.html"));
		assertEquals("http://v.qq.com/x.html", loaded(screen));
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://v.qq.com/x.html");
		assertEquals(View.GONE, bar.getVisibility());

		// With an empty history, back and forward only show a toast and do not navigate.
		click(screen, R.id.menu_imagebtn_back);
		assertEquals("当前是第一页", getTextOfLatestToast());
		click(screen, R.id.menu_imagebtn_forward);
		assertEquals("当前是最后一页", getTextOfLatestToast());
		// Two history entries let back reach WebView.goBack exactly once.
		shadowOf(web).pushEntryToHistory("http://v.qq.com/");
		shadowOf(web).pushEntryToHistory("http://v.qq.com/x.html");
		click(screen, R.id.menu_imagebtn_back);
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		// Home hides the WebView, and back_img then returns the group to NetVideoActivity.
		click(screen, R.id.menu_imagebtn_home);
		assertEquals(View.GONE, web.getVisibility());
		click(screen, R.id.back_img);
		assertTrue(groupScreen() instanceof NetVideoActivity);
	}

	@Test
	public void addTileSavesABookmarkBeforeItLongPressDeletesAndBothSurviveARestart() throws Exception {
		Activity screen = openBrowser();
		// A name or url that is blank or only whitespace is rejected with the same toast, and
		// nothing is added.
		addBookmark(screen, "演示", "  ");
		assertEquals("名字或者网页链接不能为空", getTextOfLatestToast());
		addBookmark(screen, " ", "http://demo.example/");
		assertEquals("名字或者网页链接不能为空", getTextOfLatestToast());
		addBookmark(screen, "演示", "http://demo.example/");
		assertEquals("吉吉影院,腾讯视频,乐视网,新浪视频,演示,添加书签", names(screen));
		// Long-pressing position 0 asks to delete the first default site, and confirming removes
		// it.
		grid(screen).getOnItemLongClickListener().onItemLongClick(grid(screen), null, 0, 0);
		idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除书签？", shadowOf(confirm).getTitle().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("腾讯视频,乐视网,新浪视频,演示,添加书签", names(screen));

		// A freshly opened browser reads the stored list, so the deletion and the new bookmark
		// both persist.
		screen = openBrowser();
		assertEquals("腾讯视频,乐视网,新浪视频,演示,添加书签", names(screen));
		// After the deletion, position 3 holds the added bookmark.
		grid(screen).performItemClick(null, 3, 3);
		assertEquals("http://demo.example/", loaded(screen));
	}

	@Test
	public void addressBarOpensHttpAndWwwOnlyAndTheBookmarkButtonSavesALoadedPage() throws Exception {
		Activity screen = openBrowser();
		WebView web = screen.findViewById(R.id.web);
		EditText field = screen.findViewById(R.id.net_address);
		for (String typed : new String[] { "www.first.example", "www.second.example" }) {
			field.setText(typed);
			field.onEditorAction(EditorInfo.IME_ACTION_GO);
			assertEquals("http://" + typed, loaded(screen));
		}
		go(screen, "www.example.com");
		assertEquals("http://www.example.com", loaded(screen));
		// An address that already starts with a scheme is loaded unchanged.
		go(screen, "https://secure.example/");
		assertEquals("https://secure.example/", loaded(screen));
		go(screen, "http://media.example/page.html");
		// An address with neither an http prefix nor a www prefix only shows a toast, and the last
		// loaded page stays.
		go(screen, "media.example");
		assertEquals("请输入正确地址", getTextOfLatestToast());
		assertEquals("http://media.example/page.html", loaded(screen));

		// Before progress reaches 100, the bookmark button saves nothing and refresh does not
		// reload.
		click(screen, R.id.menu_imagebtn_bookmark);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
		click(screen, R.id.menu_imagebtn_bookmark);
		int reloads = shadowOf(web).getReloadInvocations();
		click(screen, R.id.menu_imagebtn_refresh);
		assertEquals(reloads, shadowOf(web).getReloadInvocations());

		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		click(screen, R.id.menu_imagebtn_refresh);
		assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
		// Once the page is complete, the bookmark button saves it under the WebView's title, just
		// before the add tile.
		click(screen, R.id.menu_imagebtn_bookmark);
		assertEquals("保存书签成功", getTextOfLatestToast());
		assertEquals("吉吉影院,腾讯视频,乐视网,新浪视频," + web.getTitle() + ",添加书签", names(screen));
	}

	@Test
	public void searchEngineListChangesTheEngineTheSearchUses() throws Exception {
		Activity screen = openBrowser();
		EditText search = screen.findViewById(R.id.search_content);
		// Moving focus away from the search field leaves its hint unchanged.
		search.requestFocus();
		search.setText("abc");
		screen.findViewById(R.id.net_address).requestFocus();
		assertEquals("搜索视频", search.getHint().toString());
		click(screen, R.id.search_btn);
		// The default engine builds its query url from the typed text.
		assertEquals("http://v.baidu.com/v?word=abc&ie=utf-8", loaded(screen));

		click(screen, R.id.search_eangine);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView engines = (ListView) popup.getContentView();
		// Picking the third engine closes the popup and shows its name on the engine button.
		engines.performItemClick(null, 2, 2);
		idle();
		assertFalse(popup.isShowing());
		assertEquals("搜搜", ((TextView) screen.findViewById(R.id.search_eangine)).getText().toString());
		click(screen, R.id.search_btn);
		// The pattern allows one or more slashes before v? and any parameters after the keyword.
		assertTrue(loaded(screen), loaded(screen).matches("http://v\\.sogou\\.com/+v\\?keyword=abc&.*"));
	}
}

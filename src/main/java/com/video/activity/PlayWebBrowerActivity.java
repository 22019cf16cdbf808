/*
 * Runs an in-app web browser screen that switches between a home panel and a WebView. The home
 * panel holds a bookmark grid and a video-search bar, and a bottom menu offers back, forward,
 * refresh, home and saving the current page as a bookmark. onCreate loads bookmarks and search
 * engines before building views, because the grid setup appends to the already loaded bookmark
 * list. Typed addresses, bookmark taps and search queries all end in WebView.loadUrl, and the
 * chrome client turns load progress into flags that gate the refresh and bookmark buttons.
 * Bookmarks persist through SharedPreferenceManager, and full-screen video plays in a separate
 * frame held in landscape.
 */
package com.video.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.fensanex.feifanyy.R;
import com.video.adapter.BookMarksAdapter;
import com.video.adapter.OptionsAdapter;
import com.video.model.BookMark;
import com.video.model.SearchEngine;
import com.video.tool.MyWebViewClient;
import com.video.utils.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hosted by another activity: it inflates its layout and builds dialogs with getParent(), and
 * leaves by swapping GroupActivity.group's content view.
 */
public class PlayWebBrowerActivity extends Activity implements
		OnClickListener {

	private TextView btn_home;
	private TextView searchEagine;
	private EditText searchContent;
	private ImageView net_start;
	private ImageView searchImg, searchBtn;
	private AutoCompleteTextView net_Address;
	private WebView webView;
	private String address;
	private String searchText;

	private LinearLayout mainWebLinear;

	private RelativeLayout selectSearchRel;
	private BookMark bookMark;
	/**
	 * In-memory bookmark list whose last element is always the placeholder bookMark that draws the
	 * add button. Every save removes the placeholder first and appends it again afterwards, so the
	 * stored list never contains it.
	 */
	private List<BookMark> bookMarks;
	private GridView gridView;
	private ArrayList<HashMap<String, Object>> itemList;
	private BookMarksAdapter adapter;
	private View add_index_dialog_view;
	private EditText add_webname, add_weburl;
	private ImageButton menu_imagebtn_back, menu_imagebtn_forward,
			menu_imagebtn_refresh, menu_imagebtn_home, menu_imagebtn_bookmark;
	/**
	 * Set by the chrome client on the first progress callback; refresh is ignored until a page has
	 * started loading.
	 */
	private boolean flag_isWebView = false;
	/**
	 * True while the current page is below 100% progress; refresh is ignored during that time.
	 */
	protected boolean flag_loading = false;
	/**
	 * Becomes true once a page first finishes loading and is not cleared anywhere in this class,
	 * so the bookmark button stays active from then on.
	 */
	protected boolean flag_add_bookmark = false;
	protected AlertDialog alertDialog;
	private PopupWindow selectPopupWindow;

	private SearchEngine currentSearchEngine;

	private List<SearchEngine> searchEngines;
	private ListView searchList;
	private OptionsAdapter optionsAdapter;
	/**
	 * Hint of searchContent, saved when the field gains focus and put back on blur or when the
	 * text is emptied.
	 */
	private String hint;
	private ProgressBar mprogressBar;
	protected boolean isLong;
	protected boolean islandport;
	protected Bitmap mDefaultVideoPoster;
	private FrameLayout fullScreenView;
	/**
	 * Full-screen video view handed over by the WebView; non-null exactly while such a view sits
	 * in fullScreenView.
	 */
	public View xCustomView;
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	private xWebChromeClient xwebchromeclient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initViews, because initGridView appends the add-button placeholder to
		// the bookMarks list that initDatas creates.
		initDatas();
		initViews();


	}

	private void initViews() {
		View viewToLoad = LayoutInflater.from(getParent()).inflate(
				R.layout.play_web, null);
		setContentView(viewToLoad);
		mprogressBar = (ProgressBar) findViewById(R.id.mProgress);
		btn_home = (TextView) findViewById(R.id.back_img);
		net_Address = (AutoCompleteTextView) findViewById(R.id.net_address);
		selectSearchRel = (RelativeLayout) findViewById(R.id.select_search);
		searchImg = (ImageView) findViewById(R.id.search_img);
		searchEagine = (TextView) findViewById(R.id.search_eangine);
		searchContent = (EditText) findViewById(R.id.search_content);
		searchBtn = (ImageView) findViewById(R.id.search_btn);

		mainWebLinear = (LinearLayout) findViewById(R.id.main_web);

		initGridView();

		// Needs mprogressBar, found above, since it is passed to MyWebViewClient.
		initWebView();

		// Reads selectSearchRel's width, so that view must be located first.
		initPopupWindow();

		initControlView();

		net_start = (ImageView) findViewById(R.id.start);
		net_Address.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean flag = false;
				// Only the IME Go action loads the address and hides the keyboard; returning true
				// consumes it, and other actions fall through to default handling.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					address = net_Address.getText().toString();
					startNet();

					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(net_Address.getWindowToken(), 0);
					flag = true;
				}
				return flag;
			}
		});
		btn_home.setOnClickListener(this);
		net_start.setOnClickListener(this);
		selectSearchRel.setOnClickListener(this);
		searchImg.setOnClickListener(this);
		searchEagine.setOnClickListener(this);
		searchBtn.setOnClickListener(this);

		searchContent.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText tv = (EditText) v;

				// While focused, the hint is parked in the view's tag and cleared; on blur it is
				// read back from that tag, which an earlier focus gain has set.
				if (tv.hasFocus()) {
					hint = tv.getHint().toString();
					tv.setTag(hint);
					tv.setHint("");
				} else {
					hint = tv.getTag().toString();
					tv.setHint(hint);
				}
			}
		});
		searchContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence charsequence, int i, int j,
					int k) {
				// Emptying the field restores the hint saved at focus time.
				if (charsequence.length() == 0) {
					searchContent.setHint(hint);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void initControlView() {
		menu_imagebtn_back = (ImageButton) findViewById(R.id.menu_imagebtn_back);
		menu_imagebtn_forward = (ImageButton) findViewById(R.id.menu_imagebtn_forward);
		menu_imagebtn_refresh = (ImageButton) findViewById(R.id.menu_imagebtn_refresh);
		menu_imagebtn_home = (ImageButton) findViewById(R.id.menu_imagebtn_home);
		menu_imagebtn_bookmark = (ImageButton) findViewById(R.id.menu_imagebtn_bookmark);

		menu_imagebtn_back.setOnClickListener(this);
		menu_imagebtn_forward.setOnClickListener(this);
		menu_imagebtn_refresh.setOnClickListener(this);
		menu_imagebtn_home.setOnClickListener(this);
		menu_imagebtn_bookmark.setOnClickListener(this);

	}

	/**
	 * Builds the default bookmarks that initDatas uses when nothing is stored.
	 */
	private List<BookMark> addBookMark() {
		BookMark bookMark1 = new BookMark("吉吉影院", "http://m.mjjyy.com",
				"mjjyy");
		BookMark bookMark2 = new BookMark("腾讯视频", "http://v.qq.com/",
				"tencent");
		BookMark bookMark3 = new BookMark("乐视网", "http://www.letv.com/", "letv");
		BookMark bookMark4 = new BookMark("新浪视频", "http://video.sina.com.cn/",
				"sina");
		BookMark bookMark5 = new BookMark("优酷视频", "http://www.youku.com", "youku");
		List<BookMark> newBookMarks = new ArrayList<BookMark>();
		newBookMarks.add(bookMark1);
		newBookMarks.add(bookMark2);
		newBookMarks.add(bookMark3);
		newBookMarks.add(bookMark4);
		return newBookMarks;
	}

	private void initGridView() {
		gridView = (GridView) findViewById(R.id.bookmarklist);
		itemList = new ArrayList<HashMap<String, Object>>();
		// The last grid entry is the "add bookmark" button
		bookMark = new BookMark("添加书签", "", "btn_add_bookmark");
		bookMarks.add(bookMark);
		adapter = new BookMarksAdapter(this, bookMarks);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions before the last open that bookmark's URL; the last is the placeholder
				// and opens the add dialog. With three saved bookmarks the size is 4, so positions
				// 0 to 2 load a page and 3 opens the dialog.
				if (position < bookMarks.size() - 1) {
					address = bookMarks.get(position).getSearchUrl();
					startNet();
				} else if (position == bookMarks.size() - 1) {

					Toast.makeText(PlayWebBrowerActivity.this, "请输入网站名称以及网址",
							Toast.LENGTH_SHORT).show();
					addBookMarkDialog();
				}
			}
		});
		gridView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The placeholder cannot be deleted; returning true in every case keeps a normal
				// click from following the long-press.
				if (position != bookMarks.size() - 1) {
					Builder builer = new Builder(PlayWebBrowerActivity.this
							.getParent());
					builer.setTitle("删除书签？");
					builer.setMessage("确认是否删除书签!");

					builer.setPositiveButton("是",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Removes by index first, while the placeholder is still last
									// so indices match the grid. It then drops the placeholder,
									// saves, and re-appends it at the end.
									bookMarks.remove(position);
									bookMarks.remove(bookMark);
									SharedPreferenceManager.saveBookmarks(
											PlayWebBrowerActivity.this,
											bookMarks);
									bookMarks.add(bookMark);
									adapter.setmlist(bookMarks);
								}
							});
					builer.setNegativeButton("否",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									alertDialog.dismiss();
								}
							});
					alertDialog = builer.create();
					alertDialog.show();
				}
				return true;
			}
		});
	}

	private void addBookMarkDialog() {
		// Uses the parent activity as the dialog context, as the delete dialog does.
		Builder builder = new Builder(this.getParent());
		add_index_dialog_view = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.add_index_dialog, null);
		add_webname = (EditText) add_index_dialog_view
				.findViewById(R.id.add_webname);
		add_weburl = (EditText) add_index_dialog_view
				.findViewById(R.id.add_weburl);

		builder.setTitle("添加导航快捷").setView(add_index_dialog_view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = add_webname.getText().toString().trim();
						String url = add_weburl.getText().toString().trim();
						if (!name.equals("") && !url.equals("")) {
							Log.e("shortcut", name + " " + url);
							BookMark bookMark = new BookMark(name, url, "");
							// Same placeholder handling as on delete: take it out, append the new
							// entry, save, then put the placeholder back last.
							bookMarks.remove(PlayWebBrowerActivity.this.bookMark);
							bookMarks.add(bookMark);
							SharedPreferenceManager.saveBookmarks(
									PlayWebBrowerActivity.this, bookMarks);
							bookMarks.add(PlayWebBrowerActivity.this.bookMark);
							adapter.setmlist(bookMarks);
						} else {
							Toast.makeText(PlayWebBrowerActivity.this,
									"名字或者网页链接不能为空", Toast.LENGTH_SHORT).show();
						}

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});
		alertDialog = builder.create();
		alertDialog.show();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		fullScreenView = (FrameLayout) findViewById(R.id.full_video_view);
		webView = (WebView) findViewById(R.id.web);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setRenderPriority(
				WebSettings.RenderPriority.HIGH);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.loadData("", "text/html", null);
		webView.loadUrl("javascript:alert(injectedObject.toString())");
		// The shared progress bar goes to the page client here and is also updated by
		// xWebChromeClient.onProgressChanged.
		webView.setWebViewClient(new MyWebViewClient(mprogressBar));
		xwebchromeclient = new xWebChromeClient();
		webView.setWebChromeClient(xwebchromeclient);
	}

	private void startNet() {
		if (address != null && !"".equals(address))
			if (address.startsWith("http://") || address.startsWith("https://")) {
				mainWebLinear.setVisibility(View.GONE);
				// Only this branch stops the running load and clears the old page before loading
				// the new one.
				webView.stopLoading();
				webView.clearView();
				webView.setVisibility(View.VISIBLE);
				webView.loadUrl(address);
			} else if (address.startsWith("www.")) {
				mainWebLinear.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				address = "http://" + address;
				webView.loadUrl(address);
			} else {
				Toast.makeText(this, "请输入正确地址", Toast.LENGTH_SHORT).show();
			}
	}

	private void initDatas() {
		bookMarks = SharedPreferenceManager.loadBookMarks(this);
		// Defaults are used only when nothing is stored; they are not written here, so they reach
		// storage on the first save.
		if (bookMarks.size() <= 0) {
			bookMarks = addBookMark();
		}

		// Starting engine, a separate object with the same values as the first list entry; gotoWeb
		// picks the URL format by its name.
		currentSearchEngine = new SearchEngine("百度", "http://v.baidu.com",
				R.drawable.baidu);
		searchEngines = new ArrayList<SearchEngine>();
		SearchEngine searchEngine1 = new SearchEngine("百度", "http://v.baidu.com",
				R.drawable.baidu);
		SearchEngine searchEngine2 = new SearchEngine("搜库",
				"http://www.soku.com/", R.drawable.souku);
		SearchEngine searchEngine3 = new SearchEngine("搜搜",
				"http://v.sogou.com/", R.drawable.sogou);
		searchEngines.add(searchEngine1);
		searchEngines.add(searchEngine2);
		searchEngines.add(searchEngine3);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back while the page is visible walks WebView history, and at the start of history
		// returns to the home panel; either way the key is consumed. Otherwise the default
		// handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& webView.getVisibility() == View.VISIBLE) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				goMainView();
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void goMainView() {
		 // Stops loading and swaps panels without clearing WebView history, so menu back and
		 // forward still work afterwards.
		 webView.stopLoading();
		mainWebLinear.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		// Reloads the page on pause unless the activity is finishing.
		if (!isFinishing())
			webView.reload();
		super.onPause();
	}

	@Override
	public void finish() {
		super.finish();
		// The WebView is destroyed after super.finish() and must not be touched afterwards.
		webView.destroy();
		System.gc();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_imagebtn_back:
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				Toast.makeText(this, "当前是第一页", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.menu_imagebtn_forward:
			if (webView.canGoForward()) {
				webView.goForward();
			} else {
				Toast.makeText(this, "当前是最后一页", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.menu_imagebtn_refresh:
			// Works only once a page has started loading and only when it is not mid-load; while
			// loading, the button shows a cancel icon but this branch does nothing.
			if (!flag_loading && flag_isWebView) {
				webView.reload();
			}
			break;
		case R.id.menu_imagebtn_home:
			goMainView();
			break;
		case R.id.back_img:
			// Starts NetVideoActivity in GroupActivity.group's LocalActivityManager under the id
			// "netViedeoActivity" with CLEAR_TOP, then shows its decor view as the group's
			// content.
			Intent intent = new Intent();
			intent.setClass(this, NetVideoActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window window = GroupActivity.group.getLocalActivityManager()
					.startActivity("netViedeoActivity", intent);
			View view = window.getDecorView();
			GroupActivity.group.setContentView(view);
			break;
		case R.id.start:
			address = net_Address.getText().toString();
			startNet();
			break;
		case R.id.select_search:
			// The three search-bar ids open the same engine popup and are ignored while it is
			// already showing.
			if (!selectPopupWindow.isShowing()) {
				showPopuWindow();
			}
			break;
		case R.id.search_img:
			if (!selectPopupWindow.isShowing()) {
				showPopuWindow();
			}
			break;
		case R.id.search_eangine:
			if (!selectPopupWindow.isShowing()) {
				showPopuWindow();
			}
			break;
		case R.id.search_btn:
			gotoWeb();
			break;
		case R.id.menu_imagebtn_bookmark:
			// Ignored until flag_add_bookmark is set. Title and URL must be non-null and
			// non-empty, and the placeholder is moved as in the add dialog.
			if (flag_add_bookmark) {
				if (webView.getTitle() != null && webView.getUrl() != null
						&& !webView.getTitle().equals("")
						&& !webView.getUrl().equals("")) {
					BookMark bookMark = new BookMark(webView.getTitle(),
							webView.getUrl(), "");
					bookMarks.remove(PlayWebBrowerActivity.this.bookMark);
					bookMarks.add(bookMark);
					SharedPreferenceManager.saveBookmarks(this, bookMarks);
					bookMarks.add(PlayWebBrowerActivity.this.bookMark);
					adapter.setmlist(bookMarks);
					Toast.makeText(this, "保存书签成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "当前网页无效", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	private void gotoWeb() {
		searchText = Uri.encode(searchContent.getText().toString());
		// A String switch compares with equals; the three labels match the engine names created in
		// initDatas.
		switch (currentSearchEngine.getSearchName()) {
		case "百度":
			searchText = currentSearchEngine.getSearchUrl() + "/v?word="
					+ searchText + "&ie=utf-8";
			break;
		case "搜搜":
			searchText = currentSearchEngine.getSearchUrl() + "/v?keyword="
					+ searchText + "&f=1&kb=010200000000000_" + searchText;
			break;
		case "搜库":
			searchText = currentSearchEngine.getSearchUrl() + "/v?keyword="
					+ searchText + "&f=1&kb=010200000000000_" + searchText;
			break;
		}
		// Loads directly, not through startNet, so an empty query still loads the engine's URL.
		mainWebLinear.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		webView.loadUrl(searchText);
		Toast.makeText(this, "start", Toast.LENGTH_SHORT).show();
	}

	private void initPopupWindow() {
		// The popup is built only once; later calls keep the existing one.
		if (selectPopupWindow == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.list_search,
					null);
			searchList = (ListView) view.findViewById(R.id.search_list);
			searchList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Positions index searchEngines directly, since the adapter is built
							// from the same list.
							currentSearchEngine = searchEngines.get(position);
							setCurrentSearch(currentSearchEngine);
							selectPopupWindow.dismiss();
						}
					});
			optionsAdapter = new OptionsAdapter(this, searchEngines);
			searchList.setAdapter(optionsAdapter);
			// Runs during onCreate before layout, when the width is typically 0, so showPopuWindow
			// sets the width again before each show. The height is fixed at 300 pixels.
			selectPopupWindow = new PopupWindow(view,
					selectSearchRel.getWidth(), 300);
			selectPopupWindow.setFocusable(true);
			// A background drawable together with outside-touchable lets taps outside the popup
			// dismiss it.
			selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			selectPopupWindow.setOutsideTouchable(true);
			selectPopupWindow.update();
		}
	}

	private void showPopuWindow() {
		selectPopupWindow.setWidth(selectSearchRel.getWidth());
		selectPopupWindow.showAsDropDown(selectSearchRel);
	}

	private void setCurrentSearch(SearchEngine searchEngine) {
		searchEagine.setText(searchEngine.getSearchName());
		searchImg.setImageResource(searchEngine.getSearchLogo());
	}

	/**
	 * Chrome client that supplies the video poster, mirrors load progress into the menu state and
	 * handles full-screen video.
	 */
	public class xWebChromeClient extends android.webkit.WebChromeClient {
		private Bitmap xdefaltvideo;
		private View xprogressvideo;

		@Override
		public Bitmap getDefaultVideoPoster() {
			// Decoded on first request and cached for later calls.
			if (xdefaltvideo == null) {
				xdefaltvideo = BitmapFactory.decodeResource(
						getResources(), R.drawable.videoicon);
			}
			return xdefaltvideo;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Each callback shows the cancel icon and marks loading; only at 100 or more are the
			// refresh icon restored, loading cleared and bookmarking enabled. For example, 40
			// leaves the page loading, while 100 makes it idle.
			menu_imagebtn_refresh.setImageDrawable(getResources().getDrawable(
					R.drawable.cancel));
			flag_loading = true;
			flag_isWebView = true;
			if (newProgress >= 100) {
				menu_imagebtn_refresh.setImageDrawable(getResources()
						.getDrawable(R.drawable.refresh));
				flag_loading = false;
				flag_add_bookmark = true;
			}
			mprogressBar.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			// if a view already exists then immediately terminate the new one
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			webView.setVisibility(View.GONE);
			if (xCustomView!= null) {
				callback.onCustomViewHidden();
			} else {
				// The video view goes into full_video_view and its callback is kept for
				// onHideCustomView.
				fullScreenView.addView(view);
				xCustomView= view;
				xCustomViewCallback = callback;
				fullScreenView.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void onHideCustomView() {

			// With no custom view shown there is nothing to undo.
			if (xCustomView == null)
				return;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			xCustomView.setVisibility(View.GONE);
			fullScreenView.removeView(xCustomView);
			xCustomView = null;
			fullScreenView.setVisibility(View.GONE);
			// The stored callback is told the view is hidden only after it has been removed from
			// the frame.
			xCustomViewCallback.onCustomViewHidden();

			// Show the content view.

			webView.setVisibility(View.VISIBLE);
		}
	}

}

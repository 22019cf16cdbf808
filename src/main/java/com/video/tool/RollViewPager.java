/*
 * A ViewPager that rotates a carousel of image pages every 4.5 seconds, taking images from either
 * resource ids or URI strings. startRoll installs the adapter and page listener on its first call
 * and then posts ViewPagerTask. That task advances currentItem modulo the page count and messages
 * the handler, whose handleMessage shows that page and calls startRoll again, closing the loop.
 * Touching an image pauses rotation on press or move and resumes it on release or cancel,
 * reporting a short press as a page click. Page changes update the title and dots, and the last
 * page's close button stops rotation.
 */
package com.video.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensanex.feifanyy.R;

import java.util.ArrayList;

public class RollViewPager extends ViewPager implements View.OnClickListener {

	/**
	 * Shared by the page listener, the rotation task and the click report, so a tap always reports
	 * the page last selected or scheduled.
	 */
	private int currentItem; // 记录当前选中位置

	private int dot_focus_resId;
	private int dot_normal_resId;

	private Context context;
	private OnPagerClickCallback onPagerClickCallback;
	private OnCloseBtnClickCallback onCloseBtnClickCallback;
	private ArrayList<String> uriList;
	ViewPagerTask viewPagerTask;
	MyOnTouchListener myOnTouchListener;
	private TextView title;
	private String[] titles;
	private ArrayList<View> dots;
	private boolean isShowResImage = false;
	private boolean isAutoClose = false;
	private int[] resImageIds;

	/**
	 * Time of the last ACTION_DOWN, compared on release to tell a tap (400 ms or less) from a
	 * hold.
	 */
	private long start = 0;

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that creates the pager. The message carries no data; it only triggers the page switch and
	 * the next timer.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setCurrentItem(currentItem);
			startRoll();
		}
	};
	/**
	 * Ensures the adapter and listener are set once, even though startRoll runs on every rotation
	 * cycle.
	 */
	private boolean hasSetAdapter = false;
	private final int SWITCH_DURATION = 4500;

	public interface OnPagerClickCallback {
		/**
		 * 回调函数
		 * 
		 * @param index
		 *            点击的页码
		 */
		public void onPagerClick(int index);
	}
	
	public interface OnCloseBtnClickCallback {
		/**
		 * 关闭按钮点击回调
		 */
		public void onBtnClick();
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param dots
	 *            小圆点数组
	 * @param dot_focus_resId
	 *            当前小圆点图片
	 * @param dot_normal_resId
	 *            普通圆点图片
	 */
	public RollViewPager(Context context, ArrayList<View> dots,
			int dot_focus_resId, int dot_normal_resId,
			OnPagerClickCallback onPagerClickCallback,
			OnCloseBtnClickCallback onCloseBtnClickCallback, boolean isAutoClose ) {
		super(context);
		this.context = context;
		this.onPagerClickCallback = onPagerClickCallback;
		this.onCloseBtnClickCallback = onCloseBtnClickCallback;
		this.dots = dots;
		this.dot_focus_resId = dot_focus_resId;
		this.dot_normal_resId = dot_normal_resId;
		// Single instances keep removeCallbacks(viewPagerTask) matching the exact Runnable that
		// startRoll posts.
		viewPagerTask = new ViewPagerTask();
		myOnTouchListener = new MyOnTouchListener();
		this.isAutoClose = isAutoClose;
	}

	/**
	 * Switches to URI mode. getCount, instantiateItem and the rotation task all read this mode, so
	 * set it before startRoll.
	 */
	public void setUriList(ArrayList<String> uriList) {
		isShowResImage = false;
		this.uriList = uriList;
	}

	public void setResImageIds(int[] ids) {
		isShowResImage = true;
		resImageIds = ids;
	}

	/**
	 * The first title is set here because onPageSelected fires only on later page changes.
	 */
	public void setTitle(TextView title, String[] titles) {
		this.title = title;
		this.titles = titles;
		// 设置初始title
		if (title != null && titles != null && titles.length > 0)
			title.setText(titles[0]);
	}

	/**
	 * 轮播
	 */
	public void startRoll() {
		if (!hasSetAdapter) {
			hasSetAdapter = true;
			// 实现ViewPager中的滑动监听
			this.setOnPageChangeListener(new MyOnPageChangeListener());
			this.setAdapter(new ViewPagerAdapter());
		}

		// Each call queues one more run without removing a pending one. That is why ACTION_DOWN
		// clears the handler before the release calls this again.
		handler.postDelayed(viewPagerTask, SWITCH_DURATION);
	}

	/**
	 * 停止轮播
	 */
	public void stopRoll() {
		handler.removeCallbacks(viewPagerTask);
	}

	/**
	 * viewPager的PageChangeListener(页面改变的监听器)
	 * 
	 */
	class MyOnPageChangeListener implements OnPageChangeListener {
		/**
		 * Starts at 0 to match the dot focused at first, so the previous dot can be reset to
		 * normal on each change.
		 */
		int oldPosition = 0;

		/**
		 * 这个方法会在屏幕滚动过程中不断被调用 position :当前页面，及你点击滑动的页面 offset:当前页面偏移的百分比 offsetPixels:当前页面偏移的像素位置
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		/**
		 * 这是viewPager伴随动画结束(滑动后)后的回调方法,position就是你当的页面
		 */
		@Override
		public void onPageSelected(int position) {
			// Keeping currentItem in sync lets rotation continue from a page the user swiped to:
			// after a swipe to 2, the next automatic step is 3.
			currentItem = position;
			if (title != null && titles != null && position < titles.length)
				title.setText(titles[position]);
			// Expects dots to hold at least getCount() views, since both indices are looked up
			// directly.
			if (dots != null) {
				dots.get(oldPosition).setBackgroundResource(dot_normal_resId);
				dots.get(position).setBackgroundResource(dot_focus_resId);
			}
			oldPosition = position;

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	}

	class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The count comes from whichever setter ran last; three resource ids give pages 0 to
			// 2.
			return isShowResImage ? resImageIds.length : uriList.size();
		}

		/**
		 * 相当于getview中创建的viewholder
		 */
		@Override
		public Object instantiateItem(View container, final int position) {
			// Each position gets a fresh inflated view added to the container. That view is
			// returned, and isViewFromObject matches it by identity.
			View view = View.inflate(context, R.layout.viewpager_item, null);
			((ViewPager) container).addView(view);

			final ImageView imageView = (ImageView) view
					.findViewById(R.id.main_image);
			// The shared touch listener returns true, so it consumes every event on the image.
			imageView.setOnTouchListener(myOnTouchListener);

			Button closeBtn = (Button) view.findViewById(R.id.close_btn);
			closeBtn.setOnClickListener(RollViewPager.this);
			// Shown only on the last page and only when auto-close was requested; with 4 pages it
			// appears at position 3.
			if (position == getCount() - 1 && isAutoClose) {
				closeBtn.setVisibility(View.VISIBLE);
			} else {
				closeBtn.setVisibility(View.GONE);
			}

			if (isShowResImage) {
				imageView.setImageResource(resImageIds[position]);
			} else {
				SysApplication.getInstance().loadImage(uriList.get(position),
						imageView, 0);
			}

			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}

	public class MyOnTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Clearing every pending task and message pauses rotation while the finger is
				// down.
				start = System.currentTimeMillis();

				handler.removeCallbacksAndMessages(null);
				break;
			// A release within 400 ms of the press counts as a click on currentItem, and any
			// release restarts rotation. A press at 1000 ms and release at 1300 ms clicks; a
			// release at 1500 ms does not.
			case MotionEvent.ACTION_UP:
				// 按下时间较短视为点击
				if (System.currentTimeMillis() - start <= 400) {
					if (onPagerClickCallback != null)
						onPagerClickCallback.onPagerClick(currentItem);
				}
				startRoll();
				break;
			case MotionEvent.ACTION_MOVE:
				// Clears any task queued since the press, so the page does not switch mid-drag.
				handler.removeCallbacks(viewPagerTask);

				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture resumes rotation without reporting a click.
				startRoll();
				break;
			}
			// 返回true代表把当前事件消费掉
			return true;
		}
	}

	/**
	 * 执行轮播图切换任务
	 * 
	 * 
	 */
	public class ViewPagerTask implements Runnable {

		@Override
		public void run() {
			// Wraps back to the first page after the last one; with 3 pages, index 2 becomes 0.
			currentItem = (currentItem + 1)
					% (isShowResImage ? resImageIds.length : uriList.size());

			handler.obtainMessage().sendToTarget(); // 通过Handler切换图片

		}

	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing everything from the handler breaks the startRoll loop, so nothing runs after
		// the view leaves the window.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.close_btn:
			if (onCloseBtnClickCallback != null)
				onCloseBtnClickCallback.onBtnClick();

			// Notifies the callback first, then cancels the pending automatic switch.
			handler.removeCallbacks(viewPagerTask);

			break;

		}
	}
}

/*
 * Makes a row of sibling text views act as tabs, where only one is selected at a time. An
 * ACTION_UP on a view with non-empty text resets every TableTextView sibling to the default colors
 * with no shadow. It then marks the tapped view as checked and gives its two neighbours a
 * triangular shadow on the edge that faces it. After that it calls the stored click listener. On
 * its first pre-draw, each instance sends a synthetic tap to child 0 of the parent, so the first
 * tab starts out selected.
 */
package com.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

public class TableTextView extends TextView{
	
	/** 阴影颜色 */
	private static final int SHAOW_COLOR = Color.parseColor("#DBDBDB");
	
	/** 默认文字颜色 */
	private static final int DEFAULT_TEXT_COLOR = Color.parseColor("#757575");
	
	/** 选中文字颜色 */
	private static final int CHECKED_TEXT_COLOR = Color.parseColor("#36BE63");
	
	/** 选中背景颜色 */
	private static final int CHECKED_BACKGROUND_COLOR = Color.parseColor("#FFFFFF");
	
	/** 默认背景颜色 */
	private static final int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#F4F4F4");
	
	/** 当前阴影状态（左边）  */
	private static final int LEFT = -9;
	
	/** 当前阴影状态（右边）  */
	private static final int RIGHT = -10;
	
	/**
	 * Kept here instead of being passed to View, and called from dispatchTouchEvent on every
	 * ACTION_UP, including the synthetic ones that setFocusEffect sends.
	 */
	private View.OnClickListener listener;
	
	/**
	 * Set after the first pre-draw, so the default selection runs only once per instance.
	 */
	private AtomicBoolean atomicBoolean = new AtomicBoolean(false);
	
	/** 当前阴影状态 */
	private int mCurrentStatus = 0;
	
	
	/**
	 * 构造函数
	 * @param context
	 */
	public TableTextView(Context context) {
		// Unlike the two-argument constructor, this one does not call init, so it sets no default
		// colors and registers no first-item selection.
		super(context, null);
	}

	
	/**
	 * 构造函数
	 * @param context
	 * @param attrs
	 */
	public TableTextView(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.textViewStyle);
		init(context);
	}
	
	
	/**
	 * 按键事件响应相关
	 * @param context 上下文环境
	 */
	private void init(Context context){
		default_();
		ViewTreeObserver viewTreeObserver = getViewTreeObserver();
		viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Pre-draw fires before every frame, and this flag limits the work to the first
				// one. Each instance in the row runs this, so child 0 gets one synthetic tap per
				// sibling.
				if(!atomicBoolean.get()){
					setFocusEffect(0);//默认选中第一项
					atomicBoolean.set(true);
				}
				// Returning true lets the pending draw go ahead.
				return true;
			}
		});
	}
	
	
	/**
	 * 触发效果
	 * @param position
	 */
	@SuppressWarnings("deprecation")
	public void setFocusEffect(int position){
		// The parent must be a ViewGroup. A position out of range gives null, which fails the
		// instanceof check, so nothing is sent.
		ViewGroup viewGroup = (ViewGroup)getParent();
		View availableView = viewGroup.getChildAt(position);
		if(availableView instanceof TableTextView){
			TableTextView tableTextView = ((TableTextView) availableView);
	        int pointerCount = 1;
	        MotionEvent.PointerProperties[] pps = new MotionEvent.PointerProperties[pointerCount];
	        MotionEvent.PointerCoords[] pcs = new MotionEvent.PointerCoords[pointerCount];
       
	        MotionEvent.PointerProperties pp = new MotionEvent.PointerProperties();
	        pp.toolType = MotionEvent.TOOL_TYPE_FINGER;
	        pp.id = 0;
	        MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
	        // getX and getY are in the parent's coordinates, offset here by one pixel. The
	        // receiving dispatchTouchEvent does not read the coordinates.
	        pc.x = availableView.getX() + 1;
	        pc.y = availableView.getY() + 1;
	        pc.pressure = 1f;
	        pps[0] = pp;
	        pcs[0] = pc;
	        //构造event
	        long eventTime = SystemClock.uptimeMillis(); 
	        long downTime = SystemClock.uptimeMillis();
	        // Only an ACTION_UP is built, with no matching DOWN, because dispatchTouchEvent reacts
	        // to UP alone.
	        final MotionEvent motionEvent = MotionEvent.obtain(eventTime, downTime,  
	                MotionEvent.ACTION_UP, pointerCount, pps,  
	                pcs, 0, 0, 1, 1, 2, 0, InputDevice
	                .SOURCE_TOUCHSCREEN, 0);
	        tableTextView.dispatchTouchEvent(motionEvent);
	        // Recycling is safe here because dispatchTouchEvent has already returned.
	        motionEvent.recycle();
		}
	}


	/**
	 * 绘制
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawShadow(canvas);
	}
	
	
	/**
	 * 绘制阴影
	 * @param canvas
	 */
	private void drawShadow(Canvas canvas){
		Path path = new Path();
		Paint paint = new Paint();
		paint.setColor(SHAOW_COLOR);
		// For example, with a height of 50 the triangle is 10 px wide at the left edge and runs
		// from y=2 down to y=45.
		if(mCurrentStatus == LEFT){
			path.moveTo(0, 2);
			path.lineTo((int)(getHeight() * 0.2f), 2);
			path.lineTo(0, getHeight() - 5);
			path.close();
			canvas.drawPath(path, paint);
		}
		if(mCurrentStatus == RIGHT){
			path.moveTo(getWidth() - (int)(getHeight() * 0.2f), 2);
			path.lineTo(getWidth(), 2);
			path.lineTo(getWidth(), getHeight() - 5);
			path.close();
			canvas.drawPath(path, paint);
		}
	}

	
	/**
	 * 触屏响应
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// When the text is empty, the styling is left unchanged, but the listener below still
		// fires.
		if(event.getAction() == MotionEvent.ACTION_UP && getText() != null && !TextUtils.isEmpty(getText().toString())){
			ViewGroup viewGroup = (ViewGroup)getParent();
			int childCount = viewGroup.getChildCount();
			int currentPosition = -1;
			for(int i = 0;i < childCount;i ++){
				View view = viewGroup.getChildAt(i);
				if(view instanceof TableTextView){
					TableTextView textView = (TableTextView) view;
					if(textView.equals(this)){
						currentPosition = i;
					}
					// Every sibling, this one included, is reset before the selected view is
					// recolored, so only one stays checked.
					textView.default_();
				}
			}
			if(currentPosition != -1){
				TableTextView testView = (TableTextView)viewGroup.getChildAt(currentPosition);
				testView.checked();
				//当前选中不是第一个
				if(currentPosition != 0){
					// Neighbours are cast to TableTextView. For example, selecting child 2 of 4
					// gives child 1 RIGHT and child 3 LEFT.
					View rightView = viewGroup.getChildAt(currentPosition - 1);
					((TableTextView)rightView).setCurrentShaowStauts(RIGHT);
					rightView.invalidate();
				}
				//当前选中不是最后一个
				if(currentPosition != childCount - 1){
					View leftView = viewGroup.getChildAt(currentPosition + 1);
					((TableTextView) leftView).setCurrentShaowStauts(LEFT);
					leftView.invalidate();
				}
				
			}
		}
		// Only ACTION_UP reaches onClick, so one tap clicks once.
		if(listener != null && event.getAction() == MotionEvent.ACTION_UP){
			listener.onClick(this);
		}
		// Every event is consumed, so View's own press and click handling never runs.
		return true;
	}
	
	
	/**
	 * 设置点击样式
	 */
	private void checked(){
		setBackgroundColor(CHECKED_BACKGROUND_COLOR);
		setTextColor(CHECKED_TEXT_COLOR);
		invalidate();
	}
	
	
	/**
	 * 设置默认样式
	 */
	private void default_(){
		setBackgroundColor(DEFAULT_BACKGROUND_COLOR);
		setTextColor(DEFAULT_TEXT_COLOR);
		setCurrentShaowStauts(0);
		invalidate();
	}
	
	
	/**
	 * 重写点击事件
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		this.listener = l;
	}

	
	/**
	 * 设置当前阴影状态
	 * @param currentShadowStatus
	 */
	private void setCurrentShaowStauts(int currentShadowStatus){
		// A value of 0 means no shadow. drawShadow reads this on the next draw, which is why
		// callers invalidate afterward.
		this.mCurrentStatus = currentShadowStatus;
	}

}

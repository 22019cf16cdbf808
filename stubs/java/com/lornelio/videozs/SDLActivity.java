// Stand-in for SDL's Java activity over the native full-format player (the renderer can't be had here).
package com.lornelio.videozs;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.video.model.VideoSource;

/**
 * Shows the passed video source's name and URL above a plain surface with a generic-motion
 * listener; joystick events go to one shared handler.
 */
public class SDLActivity extends Activity {
	private static final SDLJoystickHandler joystickHandler = new SDLJoystickHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoSource source = (VideoSource) getIntent().getSerializableExtra("videoSource");
		SurfaceView surface = new SurfaceView(this);
		surface.setOnGenericMotionListener(new SDLGenericMotionListener_API12());
		TextView text = new TextView(this);
		if (source != null) {
			text.setText(source.getName() + "\n" + source.getUrl());
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(text);
		layout.addView(surface, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
	}

	public static boolean handleJoystickMotionEvent(MotionEvent event) {
		return joystickHandler.handleMotionEvent(event);
	}
}

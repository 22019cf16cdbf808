package com.lornelio.videozs;

import android.view.MotionEvent;
import android.view.View;

class SDLGenericMotionListener_API12 implements View.OnGenericMotionListener {
    // Generic Motion (mouse hover, joystick...) events go here
    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        // The result is returned unchanged, so false leaves the event unconsumed.
        return SDLActivity.handleJoystickMotionEvent(event);
    }
}

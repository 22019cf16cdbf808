/*
 * Default no-op joystick handler: motion events return false, and polling does nothing.
 */
package com.lornelio.videozs;

import android.view.MotionEvent;

class SDLJoystickHandler {

    /* Default */
    public boolean handleMotionEvent(MotionEvent event) {
        return false;
    }

    public void pollInputDevices() { }
}

// Host shadow: replaces Robolectric's ActivityGroup shadow so the real getCurrentActivity runs.
package com.video.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

@Implements(ActivityGroup.class)
public class HostActivityGroup extends HostActivity {
}

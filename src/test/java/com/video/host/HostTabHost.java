// Host shadow: replaces Robolectric's TabHost shadow so the real tabs are filled and intent tabs launched.
package com.video.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class HostTabHost extends ShadowViewGroup {
}

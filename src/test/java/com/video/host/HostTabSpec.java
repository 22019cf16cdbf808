// Host shadow: replaces Robolectric's TabHost.TabSpec shadow so the real tab content is used.
package com.video.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class HostTabSpec {
}

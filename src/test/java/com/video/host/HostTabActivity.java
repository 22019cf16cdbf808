// Host shadow: replaces Robolectric's TabActivity shadow so the real getTabHost runs.
package com.video.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

@Implements(TabActivity.class)
public class HostTabActivity extends HostActivityGroup {
}

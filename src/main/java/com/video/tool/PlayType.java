/*
 * Six constants naming kinds of playback source or action.
 */
package com.video.tool;

public enum PlayType {
	HTTP, WEB, SKYDRIVER, TV, FROMAT, CLEARAD
}

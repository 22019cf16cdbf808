/*
 * Four playback states, with noOption separate from stop, play and pause.
 */
package com.lornelio.videozs;

public enum PlayState {
	noOption,
	stop,
	play,
	pause;
}

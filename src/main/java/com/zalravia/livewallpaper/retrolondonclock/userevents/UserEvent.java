package com.zalravia.livewallpaper.retrolondonclock.userevents;

/**
 * An event raised by the user or the surroundings: a touch gesture, the time of day or the
 * ambient light. values()[0] is the gesture index, or 0 for day and 1 for night.
 */
public class UserEvent {

	final int type;
	private final int[] values;

	UserEvent(int type, int... values) {
		this.type = type;
		this.values = values;
	}

	public int[] values() {
		return values;
	}
}

package com.zalravia.livewallpaper.retrolondonclock.userevents;

/**
 * A time of day, set from an int packed as (hour << 8) | minute, the format TimePickerPreference
 * stores.
 */
public class TimeDescriptor {

	private int minutesOfDay;

	public void setTimeAsInt(int time) {
		minutesOfDay = (time >> 8) * 60 + (time & 0xFF);
	}

	int getMinutesOfDay() {
		return minutesOfDay;
	}
}

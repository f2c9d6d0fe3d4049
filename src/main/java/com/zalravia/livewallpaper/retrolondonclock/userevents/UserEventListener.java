package com.zalravia.livewallpaper.retrolondonclock.userevents;

/**
 * Receives the events of a UserEventManager, on the thread that calls updateEvents().
 */
public interface UserEventListener {

	void OnUserTimeEvent(UserEvent event);

	void OnUserLightSensorEvent(UserEvent event);

	void OnUserTouchEvent(UserEvent event);
}

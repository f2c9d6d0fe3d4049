package com.zalravia.livewallpaper.retrolondonclock.userevents;

import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;

import android.content.Context;
import android.hardware.SensorEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.zalravia.papaya3D.sensors.LightSensor;
import com.zalravia.papaya3D.sensors.filters.SensorFilters;

/**
 * Turns touch gestures, the time of day and the ambient light into UserEvents. Touches arrive on
 * the UI thread and light readings on the sensor thread; their events are queued and handed to the
 * listener by updateEvents(), on the GL thread.
 * Touch: 0 single tap, 1 double tap, 2 swipe up, 3 swipe down. Time: 0 day, 1 night, day lasting
 * from the day descriptor to the night descriptor. Light: 0 bright, 1 dark, below the threshold.
 */
public class UserEventManager extends LightSensor {

	static final int TYPE_TOUCH = 0;
	static final int TYPE_TIME = 1;
	static final int TYPE_LIGHT = 2;

	private volatile UserEventListener listener;
	private final ConcurrentLinkedQueue<UserEvent> pendingEvents = new ConcurrentLinkedQueue<UserEvent>();
	private final GestureDetector gestureDetector;

	private final TimeDescriptor timeDescriptorDay = new TimeDescriptor();
	private final TimeDescriptor timeDescriptorNight = new TimeDescriptor();
	private int lastTimeState = -1;

	private float lightThreshold = 10;
	private boolean hasLightReading = false;
	private int lastLightState = -1;

	public UserEventManager(Context context) {
		super(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				pendingEvents.add(new UserEvent(TYPE_TOUCH, 0));
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				pendingEvents.add(new UserEvent(TYPE_TOUCH, 1));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityY) <= Math.abs(velocityX))
					return false;
				pendingEvents.add(new UserEvent(TYPE_TOUCH, velocityY < 0 ? 2 : 3));
				return true;
			}
		});
	}

	/** A null listener drops the events. */
	public void setUserListener(UserEventListener userListener) {
		listener = userListener;
	}

	public TimeDescriptor getTimeDescriptorDay() {
		return timeDescriptorDay;
	}

	public TimeDescriptor getTimeDescriptorNight() {
		return timeDescriptorNight;
	}

	public void setLightThreshold(float threshold) {
		lightThreshold = threshold;
	}

	/** The higher the sensibility, the faster the smoothed light follows the readings. */
	public void setLightSensorSensibility(float sensibility) {
		setLowpassFilter(SensorFilters.FILTER_LOWPASS2, 1 - sensibility);
	}

	public void onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (hasLightReading) {
			super.onSensorChanged(event);
		} else {
			// The first reading is taken as it is, so the level does not start from dark.
			lightValue = event.values[0];
			hasLightReading = true;
		}
		int state = lightState();
		if (state != lastLightState) {
			lastLightState = state;
			pendingEvents.add(new UserEvent(TYPE_LIGHT, state));
		}
	}

	/** Raises a time event when the time crosses a bound, then hands the pending events on. */
	public void updateEvents() {
		int state = timeState();
		if (state != lastTimeState) {
			lastTimeState = state;
			pendingEvents.add(new UserEvent(TYPE_TIME, state));
		}
		UserEvent event;
		while ((event = pendingEvents.poll()) != null) {
			dispatch(event);
		}
	}

	/** Judges the time of day now. */
	public void updateTimeLightEvent() {
		lastTimeState = timeState();
		dispatch(new UserEvent(TYPE_TIME, lastTimeState));
	}

	/** Judges the ambient light now, once a reading has arrived. */
	public void updateSensorLightEvent() {
		if (hasLightReading) {
			lastLightState = lightState();
			dispatch(new UserEvent(TYPE_LIGHT, lastLightState));
		}
	}

	private int timeState() {
		Calendar now = Calendar.getInstance();
		int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		int start = timeDescriptorDay.getMinutesOfDay();
		int end = timeDescriptorNight.getMinutesOfDay();
		boolean day = start <= end ? (minutes >= start && minutes < end) : (minutes >= start || minutes < end);
		return day ? 0 : 1;
	}

	private int lightState() {
		return lightValue < lightThreshold ? 1 : 0;
	}

	private void dispatch(UserEvent event) {
		UserEventListener l = listener;
		if (l == null)
			return;
		switch (event.type) {
		case TYPE_TOUCH:
			l.OnUserTouchEvent(event);
			break;
		case TYPE_TIME:
			l.OnUserTimeEvent(event);
			break;
		default:
			l.OnUserLightSensorEvent(event);
			break;
		}
	}
}

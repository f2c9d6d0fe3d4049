/*
 * Turns gravity or accelerometer samples into two bounded parallax angles that ease back toward
 * zero while the device is still. The constructor records which of the gravity sensor and
 * accelerometer exist and takes the first as the preferred mode, and registerSensorListeners
 * subscribes to that sensor. Each onSensorChanged call smooths the sample, normalises it, derives
 * roll and pitch in degrees and adds their change since the previous event into angleX and angleY,
 * clipped to the configured maxima. getRollAndPitch reads those angles and, unless movement was
 * detected, shrinks them by the decay factors, so the angles return toward zero between reads.
 */
package com.zalravia.papaya3D.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.zalravia.papaya3D.math.MathUtil;
import com.zalravia.papaya3D.sensors.filters.ArrayLowPassFilter;
import com.zalravia.papaya3D.sensors.filters.SensorFilters;
import com.zalravia.papaya3D.sensors.util.SensorCapacities;

import java.util.ArrayList;

/**
 * Sensor listener used to compute Pitch and Roll orientation values of the device according to the
 * gravity field. Depending on available sensor, it can process roll and pitch values according to
 * the gravity sensor or the accelerometer.
 * The filtered gravity vector is normalised, then roll and pitch are derived from its components.
 */
public class CopyOfGravityParallax implements SensorEventListener
{

	/**
	 * -1 means no sensor was chosen; onSensorChanged then feeds a zero vector to the low-pass
	 * filter.
	 */
	private int sensorType = -1;
	/**
	 * Non-null only while a listener is registered, so unregisterSensorListeners can tell whether
	 * there is anything to release.
	 */
	private SensorManager manager = null;
	
	/**
	 * Pre-filtered sample handed to the low-pass filter, whose output lands in g.
	 */
	private double[] gSensor =new double[3];
	private double gxSensor;
	private double gySensor;
	private double gzSensor;
	private double gx;
	private double gy;
	private double gz;
	private double[] g = new double[3];
	private Context context = null;
	private ArrayLowPassFilter lowpassfilter = new ArrayLowPassFilter();
	private double gravityFilterCoefficient = 0.9;
	
	
	/**
	 * Weight of the previous value in the accelerometer smoothing: with 0.95 each new sample
	 * contributes 5%.
	 */
	private double innerGravityFilterK = 0.95f;
	private double innerGravityFilterK2 = 0.05f;
	
	/**Current pitch angle in degrees, computed from the normalised gravity vector.*/
	private double pitch;
	/** Current roll angle in degrees, computed from the normalised gravity vector.*/
	private double roll;
	private double lastRoll;
	private double lastPitch;
	/**
	 * While true, the next event copies the current angles into lastRoll and lastPitch, so that
	 * event's deltas are zero. It is set at registration and whenever the normalised gy exceeds
	 * 0.99, where gx and gz are near zero and atan2(gx, gz) can jump.
	 */
	private boolean gy_need_update = true;

	/**Current delta(t) = Orientation(t)-Orientation(t-1).*/
	private double dRoll;
	private double dPitch;
	
	/**Decay factors applied to the angles while the device is not moving.*/
	private double decayRoll;
	private double decayPitch;
	/**
	 * Per-read decay factors at 30 reads per second; setDecaySpeed rescales them.
	 */
	private final double decayRollRef = 0.99;
	private final double decayPitchRef = 0.98;
	
	private Display defaultDisplay;
	private DisplayMetrics dm = new DisplayMetrics();
	/**
	 * Selects the accelerometer pre-filter; 0 and any value other than 1 use exponential
	 * smoothing.
	 */
	private int innerFilter = 0;

	private double sensibility;
	private double anglePitchMax;
	private double angleRollMax;
	 
	private double angleX = 0;
	private double angleY = 0;
	private double tempAngleX = 0;
	private double tempAngleY = 0;
	private boolean isMoving = false;
	
	private double movingThreshold;
	private boolean movingThresholdEnabled;
	
	/**
	 * Stays -1 when neither sensor is available, and registration then subscribes to nothing.
	 */
	private int preferedMode = -1;
	private ArrayList<Integer> modeList;
	public CopyOfGravityParallax(Context c) 
	{
		context = c;
		SensorCapacities allSensors = new SensorCapacities(c);
		modeList = new ArrayList<Integer>();
		if(allSensors.isPeripheralAvailable(SensorCapacities.Peripheral.Gravity))
		{
			modeList.add(MODE_GRAVITY);
		}
		if(allSensors.isPeripheralAvailable(SensorCapacities.Peripheral.Accelerometer))
		{
			modeList.add(MODE_ACCELERATION);
		}	
		// Gravity is added before the accelerometer, so it is preferred whenever both exist.
		if(modeList.size() > 0)
		{
			preferedMode = modeList.get(0);
		}
		
		WindowManager wm = (WindowManager)c.getSystemService(Context.WINDOW_SERVICE);
		defaultDisplay = wm.getDefaultDisplay();
		
		
		
		lowpassfilter.setFilterType(SensorFilters.FILTER_LOWPASS2);
		
		gy_need_update = true;
		gravityFilterCoefficient = 0.9;
		decayRoll     = decayRollRef;
		decayPitch    = decayPitchRef;
		
	
		movingThreshold       = 2;
		movingThresholdEnabled= false;
		sensibility           = 1;
		anglePitchMax         = 80;
		angleRollMax          = 80;
		sensorType = -1;
	}
	public void registerSensorListeners(int frequency)
	{
		// Releasing the previous listener first keeps this object from being registered twice.
		if(manager != null)
			unregisterSensorListeners();		
		
		int f;
		 
		
		// 0 and unknown values map to the fastest rate, 1 to the game rate.
		switch (frequency) {
		case 0:
			f = SensorManager.SENSOR_DELAY_FASTEST;
			break;
		case 1:
			f = SensorManager.SENSOR_DELAY_GAME;
			break;

		default:
			f = SensorManager.SENSOR_DELAY_FASTEST;
			break;
		}
		// A fresh registration starts from a new baseline instead of a delta against stale angles.
		gy_need_update = true;
		manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		
		
		switch (preferedMode)
		{
        	case MODE_GRAVITY:
        	{
        		Sensor s = manager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        		sensorType = Sensor.TYPE_GRAVITY;//9
        		// On failure manager is cleared, so a later unregister does not call the service.
        		if(!manager.registerListener(this, s, f))
        		{
        			manager = null;
        			Log.d("Papaya3D Gravity", "sensor listener registred: Gravity Available Not registered");
        			
        		}
    			else Log.d("Papaya3D Gravity", "sensor listener registred: Gravity Available");
        		
        	}
        	break;
        	case MODE_ACCELERATION:
        	{
        		Sensor s = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        		sensorType = Sensor.TYPE_ACCELEROMETER ;//1
        		if(!manager.registerListener(this, s, f))
        		{
        			manager = null;
        			Log.d("Papaya3D Gravity", "sensor listener registred: Accelerometer Available Not registered");
        		}
    			else Log.d("Papaya3D Gravity", "sensor listener registred: Accelerometer Available");
        	}
        	break;
        	default:
        	{
        		manager = null;
        		Log.d("Papaya3D Gravity", "sensor listener registred: No Sensor Available");
        	}
        	break;
		}
		
		
		
		
	}
	public void unregisterSensorListeners()
	{
		if(manager != null)
		{
			manager.unregisterListener(this);
			manager = null;
		}
		Log.d("Papaya3D Gravity", "sensor listener unregistred.");
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{

	}
	@Override
	public void onSensorChanged(SensorEvent event) 
	{		
		/**filtering gravity values (not linear, not constant, noisy, ...*/
		switch (sensorType) 
		{
		case Sensor.TYPE_ACCELEROMETER:
		{
			switch (innerFilter) 
			{
			case 0:
			{
				// Example: previous 0 and sample 9.8 give 0.95*0 + 0.05*9.8 = 0.49.
				gSensor[0] = gSensor[0] * innerGravityFilterK + (1 - innerGravityFilterK) * event.values[0];
				gSensor[1] = gSensor[1] * innerGravityFilterK + (1 - innerGravityFilterK) * event.values[1];
				gSensor[2] = gSensor[2] * innerGravityFilterK + (1 - innerGravityFilterK) * event.values[2];
			}
				break;
			case 1:
			{
				gSensor[0] = gSensor[0] + innerGravityFilterK2 * (gxSensor - event.values[0]);
				gSensor[1] = gSensor[1] + innerGravityFilterK2 * (gySensor - event.values[1]);
				gSensor[2] = gSensor[2] + innerGravityFilterK2 * (gzSensor - event.values[2]);
			}
			
				break;
			
			default:
			{
				gSensor[0] = gSensor[0] * innerGravityFilterK + (1 - innerGravityFilterK) * event.values[0];
				gSensor[1] = gSensor[1] * innerGravityFilterK + (1 - innerGravityFilterK) * event.values[1];
				gSensor[2] = gSensor[2] * innerGravityFilterK + (1 - innerGravityFilterK) * event.values[2];
			}
				break;
			}
		}
		break;
		case Sensor.TYPE_GRAVITY:
		{
			// The gravity sensor already isolates gravity, so its values are copied without
			// pre-filtering.
			gSensor[0] = event.values[0];
			gSensor[1] = event.values[1];
			gSensor[2] = event.values[2];
		}
			break;
		default:
		{
			gSensor[0] = 0;
			gSensor[1] = 0;
			gSensor[2] = 0;
		}
			break;
		}

		// With FILTER_LOWPASS1 the coefficient is passed as given, otherwise as its complement, so
		// 0.9 becomes 0.1 for FILTER_LOWPASS2.
		if(lowpassfilter.getFilterType() == SensorFilters.FILTER_LOWPASS1)
		{
			lowpassfilter.lowPass(gSensor, g, gravityFilterCoefficient);
		}
		else
		{
			lowpassfilter.lowPass(gSensor, g, (1f - gravityFilterCoefficient));
		}
		gx = g[0];
		gy = g[1];
		gz = g[2];
		
		/**normalization*/
		double norm_Of_g = Math.sqrt(gx * gx + gy * gy + gz * gz);
		// Normalize the accelerometer vector
		if(norm_Of_g != 0)
		{
			// Scaling by the inverse norm makes a unit vector: (0, 0, 9.8) becomes (0, 0, 1),
			// giving roll 0 and pitch 0.
			norm_Of_g = 1. / norm_Of_g;
			gx *= norm_Of_g;
			gy *= norm_Of_g;
			gz *= norm_Of_g;
		}
		if(gz != 0)
		{
			// Roll is the angle of gravity in the x-z plane: gx = gz = 0.707 gives 45 degrees.
			// When gz is 0 the previous roll is kept.
			roll = (float) (Math.atan2(gx, gz) * 180.0f/Math.PI);
		}
		float pitchtemp = (float)Math.sqrt(gx * gx + gz * gz);
		if(pitchtemp != 0)
		{
			// Pitch is the elevation of gravity out of the x-z plane, within -90 to 90 degrees;
			// when gx and gz are both 0 the previous pitch is kept.
			pitch = (float) (Math.atan2(gy, pitchtemp) * 180.0f/Math.PI);
		}

		if(gy_need_update)
		{
			lastRoll = roll;
			lastPitch = pitch;
		}
		gy_need_update = (gy > 0.99);
		dRoll = roll - lastRoll;
		dPitch = pitch - lastPitch;
		// A jump past 180 degrees, such as roll moving from 179 to -179 (delta -358), is dropped
		// rather than added to the angles.
		if(dRoll > 180.0)
		{
			dRoll = 0;
		}
		if(dRoll < -180.0)
		{
			dRoll = 0;
		}
		if(dPitch > 180.0)
		{
			dPitch = 0;
		}
		if(dPitch < -180.0)
		{
			dPitch = 0;
		}

		/**manage screens rotations*/
		getCurrentOrientation();
		// In landscape the two deltas trade places, so angleX accumulates the roll change and
		// angleY the pitch change.
		if(orientation == Orientation.Landscape)
		{
			double temp = dPitch;
			dPitch = dRoll;
			dRoll = temp;
		}

		// The raw, unswapped angles become the baseline for the next event.
		lastRoll = roll;
		lastPitch = pitch;
		
		/*update holder*/
		tempAngleX = angleX + sensibility * dPitch;
		tempAngleY = angleY + sensibility * dRoll;
		if(tempAngleX > anglePitchMax)
		{
			angleX = anglePitchMax;
		}
		else 
			if(tempAngleX < -anglePitchMax)
			{
				angleX = -anglePitchMax;
			}
			else
			{
				angleX = tempAngleX;
			}
		
		if(tempAngleY > angleRollMax)
		{
			angleY = angleRollMax;
		}
		else 
			if(tempAngleY < -angleRollMax)
			{
				angleY = -angleRollMax;
			}
			else
			{
				angleY = tempAngleY;
			}
		
		// The threshold is in degrees per event; when disabled, isMoving stays false and every
		// read decays the angles.
		if(movingThresholdEnabled)
		{
				isMoving = (dRoll > movingThreshold) || (dRoll < -movingThreshold) || (dPitch > movingThreshold) || (dPitch < -movingThreshold);
		}
		else
		{
			isMoving = false;
		}
	}
	
	/** fill a value of current roll and pitch (clipped) */
	public void getRollAndPitch(float[] value)
	{
		// value needs at least two elements. angleY is scaled by 1.2 on output only, so a stored
		// 50 is returned as 60.
		value[0] = (float) angleX;
		value[1] = (float) (1.2*angleY);
		if(!isMoving)
		{
			// Decay runs after the copy, so the caller gets the undecayed value: angleX 10 is
			// returned, then becomes 9.8 with decayPitch 0.98.
			angleX *= decayPitch;
			angleY *= decayRoll;
		}
	}
	
	
	public void setFilterType(int value)
	{
		lowpassfilter.setFilterType(value);
	}
	
	
	public void setFilterCoefficient(double alpha)
	{
		// The filter state is reset so the new coefficient does not blend with history built under
		// the old one.
		lowpassfilter.reset();
		gravityFilterCoefficient = alpha;
	}
	/**x in [0, 1] is the decay speed; the reference decays are rescaled from 30 fps to the given fps*/
	public void setDecaySpeed(double x, double fps)
	{
		double z;
		double expectedFps = 30.;
		
		// z lies in [0.9, 1] and each decay becomes (ref*z)^(30/fps). With x = 1 and fps 60,
		// decayRoll is 0.99^0.5, about 0.995, so 60 reads in a second shrink the angle as much as
		// 30 reads at 30 fps.
		z = 0.9 + MathUtil.clamp(x, 0, 1)/10.;
		decayRoll = Math.exp(Math.log(decayRollRef  * z)* expectedFps/fps);
		decayPitch= Math.exp(Math.log(decayPitchRef * z)* expectedFps/fps);
	}
	public void setMovingThreshold(double threshold)
	{
		movingThreshold = threshold;
	}
	public void setUseMovingThreshold(boolean flag)
	{
		movingThresholdEnabled = flag;
	}
	public void setSensibility(double s)
	{
		sensibility = s;
	}
	public void setClipAngles(double rollMax, double pitchMax)
	{
		anglePitchMax = pitchMax;
		angleRollMax = rollMax;
	}
	
	

	
	
	/**
	 * Available modes depend on the gravity sensor and accelerometer of the device
	 * */
	public static final int MODE_GRAVITY = 1;
	public static final int MODE_ACCELERATION = 2;
	public static final int MODE_GYROSCOPE = 0;
	/** returns available modes */
	public ArrayList<Integer> getAvailableModes()
	{
		// Returns the internal list itself, so changes made through it alter what setMode accepts.
		return modeList;
	}
	/** sets the preferred mode if it is available*/
	public void setMode(int mode)
	{
		// An unavailable mode is ignored; the choice takes effect at the next
		// registerSensorListeners call.
		if(modeList.contains(mode))
		{
			preferedMode = mode;
		}
	}
	

	private void getCurrentOrientation() 
	{
		// Runs on every sensor event, refreshing the screen size before comparing it with the
		// rotation.
		defaultDisplay.getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
 
        int rotation = getRotation();
        // landscape: wide screen at 0/180 degrees or tall screen at 90/270 degrees
        if(((rotation == 0|| rotation == 180) && width >= height) || ((rotation == 90|| rotation == 270) && width <= height))
        {
         	// Landscape means a wide screen at 0 or 180 degrees or a tall one at 90 or 270
         	// degrees.
         	orientation = Orientation.Landscape;
        }
        else
        {
         	orientation = Orientation.Portrait;
        }
        Log.w("GP", "Rot = " + rotation + " , w = " + width + " , h = " + height);
    }
	private int getRotation() 
	{
        int rot = 0;
        // Maps the display rotation constant to degrees; ROTATION_0 and any other value give 0.
        switch (defaultDisplay.getRotation()) 
        {
        case Surface.ROTATION_90:
            
        	rot = 90;
        	break;
        case Surface.ROTATION_180:
        	rot = 180;
        	break;
        case Surface.ROTATION_270:
        	rot = 270;
        	break;
        default:
        	break;
        }
        return rot;
     }
	
	
	public enum Orientation
	{
		Landscape,
		Portrait,		
	}
	/**
	 * Null until the first sensor event calls getCurrentOrientation.
	 */
	private Orientation orientation;
}

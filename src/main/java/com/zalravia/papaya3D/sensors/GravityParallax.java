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
 * Sensor listener used to compute Pitch and Roll orientation values of the device according to
 * the gravity field. Based on current device sensors it can process roll and pitch values according to
 * the gravity sensor or the accelerometer. The first available mode is used by default, another
 * available one can be chosen with setMode.
 * 
 * <p>
 * The filtered gravity vector is normalised, then roll and pitch are derived from its components.
 * Deltas are swapped or inverted according to the screen rotation.</p>
 */
public class GravityParallax implements SensorEventListener
{

	private static boolean IS_DEBUG_MODE = false;

	private int sensorType = -1;
	
	private SensorManager manager = null;
	private Context context = null;
	/**Gravity values (either gravity or accelerometer)*/
	private double[] gSensor =new double[3];
	private double gxSensor;
	private double gySensor;
	private double gzSensor;
	private double gx;
	private double gy;
	private double gz;
	private double[] g = new double[3];
	private ArrayLowPassFilter lowpassfilter = new ArrayLowPassFilter();
	private double gravityFilterCoefficient = 0.9;
	
	
	private double innerGravityFilterK = 0.95f;
	private double innerGravityFilterK2 = 0.05f;
	
	/**Current pitch angle in degrees, computed from the normalised gravity vector.*/
	private double pitch;
	/** Current roll angle in degrees, computed from the normalised gravity vector.*/
	private double roll;
	private double lastRoll;
	private double lastPitch;
	private boolean gy_need_update = true;

	/**Current delta(t) = Orientation(t)-Orientation(t-1).*/
	private double dRoll;
	private double dPitch;
	
	/**Decay factors applied to the angles while the device is not moving.*/
	private double decayRoll;
	private double decayPitch;
	private final double decayRollRef = 0.99;
	private final double decayPitchRef = 0.98;
	
	private Display defaultDisplay;
	private DisplayMetrics dm = new DisplayMetrics();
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
	
	private int preferedMode = -1;
	private ArrayList<Integer> modeList;
	
	private double swap;
	
	public GravityParallax(Context c) 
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
		if(manager != null)
			unregisterSensorListeners();		
		
		int f;
		 
		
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
		gy_need_update = true;
		manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		switch (preferedMode)
		{
        	case MODE_GRAVITY:
        	{
        		Sensor s = manager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        		// Records which pipeline onSensorChanged runs, set even if registration then
        		// fails.
        		sensorType = Sensor.TYPE_GRAVITY;//9
        		// On failure manager is dropped so unregisterSensorListeners skips the listener
        		// that was never added.
        		if(!manager.registerListener(this, s, f))
        		{
        			manager = null;
        			if(IS_DEBUG_MODE)Log.d("Papaya3D Gravity", "registerSensorListeners: Gravity Available but unable to register it");
        		}
    			else if(IS_DEBUG_MODE)Log.d("Papaya3D Gravity", "registerSensorListeners: Gravity Available registered");
        	}
        	break;
        	case MODE_ACCELERATION:
        	{
        		Sensor s = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        		sensorType = Sensor.TYPE_ACCELEROMETER ;//1
        		if(!manager.registerListener(this, s, f))
        		{
        			manager = null;
        			if(IS_DEBUG_MODE)Log.d("Papaya3D Gravity", "registerSensorListeners: Accelerometer but unable to register it");
        		}
    			else if(IS_DEBUG_MODE)Log.d("Papaya3D Gravity", "registerSensorListeners: Accelerometer Available registered");
        	}
        	break;
        	default:
        	{
        		manager = null;
        		if(IS_DEBUG_MODE)Log.d("Papaya3D Gravity", "registerSensorListeners: No Sensor Available");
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
		if(IS_DEBUG_MODE)Log.d("Papaya3D Gravity", "sensor listener unregistred.");
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy){}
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
				// Exponential smoothing: with K = 0.95 each new reading adds 5%, so a step change
				// reaches about 64% after 20 events.
				gSensor[0] = gSensor[0] * innerGravityFilterK + (1 - innerGravityFilterK) * event.values[0];
				gSensor[1] = gSensor[1] * innerGravityFilterK + (1 - innerGravityFilterK) * event.values[1];
				gSensor[2] = gSensor[2] * innerGravityFilterK + (1 - innerGravityFilterK) * event.values[2];
			}
				break;
			case 1:
			{
				// This branch reads gxSensor, gySensor and gzSensor, which this class never
				// assigns, so they stay 0.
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
			gSensor[0] = event.values[0];
			gSensor[1] = event.values[1];
			gSensor[2] = event.values[2];
		}
			break;
		default:
		{
			// With no known sensor type the vector stays zero, and the zero guards below leave
			// roll and pitch at their last values.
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
			norm_Of_g = 1. / norm_Of_g;
			gx *= norm_Of_g;
			gy *= norm_Of_g;
			gz *= norm_Of_g;
		}
		if(gz != 0)
		{
			// Roll spans -180 to 180 degrees, the angle of the gravity vector in the x-z plane.
			roll = (float) (Math.atan2(gx, gz) * 180.0f/Math.PI);
		}

		float pitchtemp = (float)Math.sqrt(gx * gx + gz * gz);
		if(pitchtemp != 0)
		{
			pitch = (float) (Math.atan2(gy, pitchtemp) * 180.0f/Math.PI);
		}

		// After registration, or while the previous gy exceeded 0.99, the reference angles are
		// reset so the first delta is 0.
		if(gy_need_update)
		{
			lastRoll = roll;
			lastPitch = pitch;
		}
		// gy above 0.99 means gravity lies almost along y, where roll from atan2(gx, gz) jumps, so
		// the next delta is discarded.
		gy_need_update = (gy > 0.99);
		dRoll = roll - lastRoll;
		dPitch = pitch - lastPitch;
		// A jump past plus or minus 180 degrees is a wrap of atan2, such as 179 to -179, and is
		// dropped instead of read as a turn.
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

		//swap or invert the axes according to the screen rotation
		switch (defaultDisplay.getRotation()) 
        {
        // At 90 degrees the deltas rotate a quarter turn: pitch takes roll, and roll takes minus
        // the old pitch.
        case Surface.ROTATION_90:
    		swap =  dPitch;
            dPitch = dRoll;
			dRoll = -swap;
	    	break;
        // At 180 degrees both axes point the other way, so both deltas flip sign.
        case Surface.ROTATION_180:
            dPitch = - dPitch;
            dRoll = - dRoll;
    		break;
        // At 270 degrees the quarter turn goes the other way from the 90 degree case.
        case Surface.ROTATION_270:
		  	swap =  dPitch;
            dPitch = - dRoll;
			dRoll = swap;
		break;
        default:
        	break;
        }
	    	

		// The references are updated after the wrap check, so a dropped wrap does not add to the
		// next delta.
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
		
		// When the threshold is off the device is always treated as still, so getRollAndPitch
		// decays the angles on every call.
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
		value[0] = (float) angleX;
		// The roll output is scaled by 1.2 on read, so it can reach 1.2 times angleRollMax.
		value[1] = (float) (1.2*angleY);
		// Decay runs per read, not per sensor event, so the reset speed follows how often the
		// caller polls.
		if(!isMoving)
		{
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
		// The filter is reset so state from the old coefficient is not mixed with the new one.
		lowpassfilter.reset();
		gravityFilterCoefficient = alpha;
	}
	/**x in [0, 1] is the decay speed; the reference decays are rescaled from 30 fps to the given fps*/
	public void setDecaySpeed(double x, double fps)
	{
		double z;
		double expectedFps = 30.;
		
		// z goes from 0.9 to 1.0, so at 30 fps decayRoll goes from 0.891 to 0.99 per read.
		z = 0.9 + MathUtil.clamp(x, 0, 1)/10.;
		// Raising to the power 30/fps keeps decay per second fixed: at 60 fps with z = 1, 0.99
		// becomes about 0.995 per read.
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
	public static final int MODE_GRAVITY = 0;
	public static final int MODE_ACCELERATION = 1;
	/** returns available modes */
	public ArrayList<Integer> getAvailableModes()
	{
		return modeList;
	}
	/** sets the preferred mode if it is available*/
	public void setMode(int mode)
	{
		// Only the next registerSensorListeners call uses the new mode; an active listener keeps
		// its sensor.
		if(modeList.contains(mode))
		{
			preferedMode = mode;
		}
	}
	/**a mode is available*/
	public boolean areAvailableSensors()
	{
		return preferedMode != -1;
	}
}

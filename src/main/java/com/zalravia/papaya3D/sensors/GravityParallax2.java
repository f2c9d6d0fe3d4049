/*
 * Turns gravity-sensor or accelerometer events into two tilt angles, pitch and roll, for a
 * first-person view. The constructor lists the usable modes and picks the first one as the
 * preferred mode. registerSensorListeners then subscribes to the matching sensor and records its
 * type for onSensorChanged. Each event filters the readings, adjusts them for the screen rotation
 * and stores them in angleX and angleY. getRollAndPitch copies those angles out and decays them,
 * so the angles drift toward zero between events.
 */
package com.zalravia.papaya3D.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.zalravia.papaya3D.math.MathUtil;
import com.zalravia.papaya3D.sensors.filters.ArrayLowPassFilter;
import com.zalravia.papaya3D.sensors.filters.SensorFilters;
import com.zalravia.papaya3D.sensors.util.SensorCapacities;

import java.util.ArrayList;

public class GravityParallax2  implements SensorEventListener {

    /**
     * Mode ids stored in modeList and preferedMode; a mode only takes effect at the next
     * registerSensorListeners call, because that call sets sensorType.
     */
    public static final int MODE_GRAVITY = 0;
    public static final int MODE_ACCELERATION= 1;

    /**
     * onSensorChanged switches on this, so until a registration has set it, every event takes the
     * zeroing default branch.
     */
    private int sensorType = -1;

    private SensorManager manager = null;
    private Context context = null;

    //m/s^2
    private double[] gSensor = new double[3];
    /**
     * Output of the low pass filter over g; the rotation switch reads only entries 0 and 1.
     */
    private double[] gAngles = new double[3];
    private double[] g = new double[3];


    //low pass filter
    private ArrayLowPassFilter lowpassfilter = new ArrayLowPassFilter();
    /**
     * In FILTER_LOWPASS1 mode the filter receives this value as is; otherwise it receives 1 minus
     * it, so the default 0.9 is passed as 0.1.
     */
    private double gravityFilterCoefficient = 0.9;
    /**
     * Scales the smoothed accelerometer average, together with sensibility, before the raw reading
     * is subtracted.
     */
    private final double sensibilityFactor = 6;

    //Exponentiel Average Filter
    private final double innerGravityFilterK = 0.95f;
    /**
     * Step size for the incremental average (innerFilter 1); it equals 1 minus
     * innerGravityFilterK.
     */
    private final double innerGravityFilterK2 = 0.05f;

    /**
     * Per-event decay factors at the 30 FPS reference; setDecaySpeed derives decayRoll and
     * decayPitch from them.
     */
    private final double decayRollRef = 0.99;
    private final double decayPitchRef = 0.98;

    private double gxSensor, gySensor, gzSensor;
    private double gx, gy, gz;

    //0: exponential average of the accelerometer readings, 1: incremental average
    private int innerFilter = 0;

    //filtered tilt values used as roll and pitch
    private double angleX = 0;
    private double angleY = 0;

    /**
     * Mode used by the next registration; -1 makes registration log that no sensor is available.
     */
    private int preferedMode = -1;
    //each phone has different support level (depends of gravity sensor and acceleromter)
    private ArrayList<Integer> modeList;

    /**
     * Read on every event so that axis swapping follows the current screen rotation.
     */
    private Display defaultDisplay;

    private double decayRoll;
    private double decayPitch;

    private double sensibility;
    private double anglePitchMax ;// degré
    private double angleRollMax;



    /**
     * Gravity is checked before the accelerometer, so on devices with both sensors it becomes the
     * preferred mode.
     */
    public GravityParallax2(Context context){
        this.context = context;

        SensorCapacities allSensors = new SensorCapacities(context);
        modeList = new ArrayList<Integer>();
        if ( allSensors.isPeripheralAvailable(SensorCapacities.Peripheral.Gravity)){
            modeList.add(MODE_GRAVITY);
        }
        if ( allSensors.isPeripheralAvailable(SensorCapacities.Peripheral.Accelerometer)){
            modeList.add(MODE_ACCELERATION);
        }


        //no sensor available: stays -1
        preferedMode = modeList.isEmpty() ? -1 : modeList.get(0);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        defaultDisplay = wm.getDefaultDisplay();



        // Starts in FILTER_LOWPASS2 mode, so by default the filter is passed 1 - 0.9 = 0.1.
        lowpassfilter.setFilterType(SensorFilters.FILTER_LOWPASS2);
        gravityFilterCoefficient = 0.9;

        decayRoll = decayRollRef;
        decayPitch = decayPitchRef;

        sensibility = 1;
        anglePitchMax = 80;// degré
        angleRollMax = 80;

    }



    //===========================================================================================
    //						SENSORS Listeners Registration
    //===========================================================================================

    public void registerSensorListeners(int samplingRate) {
        //if already registered then free this sensor
        if(manager != null){
            // Unsubscribes first so this listener is never registered twice.
            unregisterSensorListeners();
        }

        int sensorDelay;
        // Values other than 0 and 1 fall back to the fastest rate, the same as 0.
        switch(samplingRate){
            case 0:
                sensorDelay = SensorManager.SENSOR_DELAY_FASTEST;
                break;
            case 1:
                sensorDelay = SensorManager.SENSOR_DELAY_GAME;
                break;
            default:
                sensorDelay = SensorManager.SENSOR_DELAY_FASTEST;
        }

        manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        Sensor sensor;

        switch(preferedMode){

            case MODE_ACCELERATION:
                sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                sensorType = Sensor.TYPE_ACCELEROMETER;

                // On failure manager becomes null, but sensorType keeps the requested type.
                if(!manager.registerListener(this, sensor, sensorDelay) ){
                    manager = null;
                    Log.d("Papaya3D Gravity", "registerSensorListeners: Accelerometer but unable to register it");
                }else{
                    Log.d("Papaya3D Gravity", "registerSensorListeners: Accelerometer Available registered");
                }

                break;

            case MODE_GRAVITY:
                sensor = manager.getDefaultSensor(Sensor.TYPE_GRAVITY);
                sensorType = Sensor.TYPE_GRAVITY;

                if( !manager.registerListener(this, sensor, sensorDelay)){
                    manager = null;
                    Log.d("Papaya3D Gravity", "registerSensorListeners: Gravity Available but unable to register it");
                }else{
                    Log.d("Papaya3D Gravity", "registerSensorListeners: Gravity Available registered");

                }

                break;

            default:
                manager = null;
                Log.d("Papaya3D Gravity", "registerSensorListeners: No Sensor Available");

                break;
        }
    }

    public void unregisterSensorListeners(){
        if(manager != null){
            manager.unregisterListener(this);
            manager = null;
        }
        Log.d("Papaya3D Gravity", "sensor listener unregistred.");
    }

    //===========================================================================================
    //							 		EVENTS
    //===========================================================================================

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // can be safely ignored
    }

    public void onSensorChanged(SensorEvent event) {

        // Only accelerometer events keep a running average of their own; in gravity mode gSensor
        // is zeroed, so g becomes the negated reading.
        switch (sensorType) {
            case Sensor.TYPE_ACCELEROMETER:
            {
                //LOW PASS FILTER when ACCELEROMETER
                switch(innerFilter)
                {
                    case 0:
                        // Exponential average: each reading counts 5%, e.g. from 0 a reading of
                        // 9.81 gives 0.4905.
                        gSensor[0] = innerGravityFilterK* gSensor[0] + (1 - innerGravityFilterK)*event.values[0];
                        gSensor[1] = innerGravityFilterK* gSensor[1] + (1 - innerGravityFilterK)*event.values[1];
                        gSensor[2] = innerGravityFilterK* gSensor[2] + (1 - innerGravityFilterK)*event.values[2];
                        break;
                    case 1:
                        gSensor[0] = gSensor[0] + innerGravityFilterK2*(gxSensor - event.values[0]);
                        gSensor[1] = gSensor[1] + innerGravityFilterK2*(gySensor - event.values[1]);
                        gSensor[2] = gSensor[2] + innerGravityFilterK2*(gzSensor - event.values[2]);
                        break;
                    default:
                        gSensor[0] = innerGravityFilterK* gSensor[0] + (1 - innerGravityFilterK)*event.values[0];
                        gSensor[1] = innerGravityFilterK* gSensor[1] + (1 - innerGravityFilterK)*event.values[1];
                        gSensor[2] = innerGravityFilterK* gSensor[2] + (1 - innerGravityFilterK)*event.values[2];
                        break;
                }
            }
            break;
            case Sensor.TYPE_GRAVITY:
            {
                gSensor[0] = 0;
                gSensor[1] = 0;
                gSensor[2] = 0;
            }
            break;
            default:
                gSensor[0] = 0;
                gSensor[1] = 0;
                gSensor[2] = 0;
            break;

        }

        //==============================================================================
        //					ORIENTATION TO DISPLAY
        //==============================================================================

        //NOTE:  ACCELERATION or GRAVITY is given on different axis depending on orientation so that X is always pointing on right and Y pointing on top
        g[0] =  gSensor[0]*sensibility*sensibilityFactor - event.values[0];
        g[1] =  gSensor[1]*sensibility*sensibilityFactor - event.values[1];
        g[2] =  gSensor[2]*sensibility*sensibilityFactor - event.values[2];


        //==============================================================================
        //							Gravity Filtering
        //==============================================================================
        if(lowpassfilter.getFilterType()==SensorFilters.FILTER_LOWPASS1)
            lowpassfilter.lowPass(g,gAngles, gravityFilterCoefficient);
        else
            lowpassfilter.lowPass(g,gAngles, 1.0-gravityFilterCoefficient);

        //==============================================================
        //							ANGLES & ORIENTATION
        //==============================================================
        final int orientation = defaultDisplay.getRotation();

        //NOTE: We put actual orientation angle of device on the angles we use
        //gAngles[0] : shows how the device is inclined on Y Axis : this is actually the rotation on X Axis that we wants for Pitch of the first person game
        //gAngles[1] : shows how the device is inclined on X Axis : this is actually the rotation on Y Axis that we wants for Roll of the first person game
        //gAngles[2] : shows how the device is inclined on Z Axis : not useful for Roll and Pitch
        switch(orientation){
            // Each rotation swaps or negates the filtered axes so that angleY and angleX follow
            // the screen axes; in ROTATION_90, for example, angleY takes gAngles[1] and angleX
            // takes -gAngles[0].
            case Surface.ROTATION_0:

                Log.w("TEST ROT = " , "" + orientation);
                angleY = gAngles[0] ;
                angleX = gAngles[1] ;
                break;

            case Surface.ROTATION_90:

                angleY = gAngles[1] ;
                angleX = -gAngles[0] ;
                Log.w("TEST ROT = " , "" + orientation);
                break;

            case Surface.ROTATION_270:

                angleY = -gAngles[1] ;
                angleX = gAngles[0] ;

                Log.w("TEST ROT = " , "" + orientation);

                break;

            case Surface.ROTATION_180:

                angleY = -gAngles[0] ;
                angleX = -gAngles[1] ;

                Log.w("TEST ROT = " , "" + orientation);

                break;

            // An unknown rotation leaves the angles from the previous event unchanged.
            default:
                break;
        }


    }

    //==============================================================


    public void getRollAndPitch(final float[] values){

        // Hands out the current angles, then shrinks them, so repeated calls without a new event
        // decay them: angleX 10 with decayPitch 0.98 reads 10, then 9.8.
        values[0] = (float) angleX;
        values[1] = (float) angleY;


        //decay
        angleX = angleX* decayPitch;
        angleY =  angleY* decayRoll;



    }


    /**
     * Changes how the coefficient is passed to the filter in onSensorChanged, with alpha or 1 -
     * alpha.
     */
    public void setFilterType(final int filterType){
        lowpassfilter.setFilterType(filterType);
    }

    public void setFilterCoefficient( final double alpha) {
        // Clears the filter's state before the new coefficient is used.
        lowpassfilter.reset();
        gravityFilterCoefficient = alpha;
    }

    public void setDecaySpeed(double normalizedSpeed, double FPS){

        // normalizedSpeed is clamped to [0,1], so coeff lies in [0.9,1.0]. Example: coeff 1 at 60
        // FPS gives decayRoll = 0.99^(30/60) ≈ 0.995, which still decays 0.99 per 1/30 s.
        double coeff = 0.9 + MathUtil.clamp(normalizedSpeed, 0.0, 1.0) / 10.0;
        //decay normalized to a 30 FPS reference
        decayRoll =  Math.exp( Math.log(coeff * decayRollRef) * 30 / FPS);
        // An FPS of 0 makes the exponent negative infinity, so the decay becomes 0.
        decayPitch =  Math.exp(  Math.log(coeff * decayPitchRef) * 30 / FPS);

    }

    public void setMovingThreshold(double threshold){
        // not used
    }

    public void setUseMovingThreshold(boolean trueOrFalse ){
        // not used
    }

    /**
     * Multiplies the smoothed accelerometer average in onSensorChanged; it has no effect in
     * gravity mode because gSensor is zero there.
     */
    public void setSensibility(double sens){
        sensibility = sens;
    }

    public void setClipAngles(double angleRollMaxInDegree, double anglePitchMaxInDegree){
        anglePitchMax = anglePitchMaxInDegree ;// degré
        angleRollMax = angleRollMaxInDegree;
    }

    /**
     * Returns the list held by this object itself, so callers that change it change the modes
     * setMode accepts.
     */
    public ArrayList<Integer> getAvailableModes(){
        return modeList;
    }


    /**
     * Mode ids not detected in the constructor are ignored.
     */
    public void setMode(int modeWanted) {
        if(modeList.contains(modeWanted)){
            //set the new mode wanted
            preferedMode=modeWanted;

        }

    }





}

/*
 * Keeps a smoothed ambient light level from the device's light sensor. The constructor checks
 * whether a light sensor exists and sets the filter weights. registerSensorListeners subscribes
 * only when such a sensor exists, and each event then blends its first value into lightValue.
 */
package com.zalravia.papaya3D.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.zalravia.papaya3D.sensors.filters.SensorFilters;
import com.zalravia.papaya3D.sensors.util.SensorCapacities;

public class LightSensor  implements SensorEventListener {
    protected final boolean DEBUG = false;

    protected SensorManager manager = null;
    protected Context context = null;

    /**
     * Checked once in the constructor; when false, registration returns without subscribing.
     */
    protected boolean hasSensorLight = false;

    //the Light sensor with filter
    protected float lightValue;


    //Low Pass
    //exponential averaging filter
    protected float innerLightFilterK = 0.95f;
    /**
     * Chooses the branch in onSensorChanged; it is compared against FILTER_LOWPASS1.
     */
    protected int filterType;
    //average such as lightValue = lightValue + (value - lightValue)*innerLightFilterK2;
    protected float innerLightFilterK2 = 0.05f;


    public LightSensor(Context ctx){
        context = ctx;
        //check sensor availibility
        SensorCapacities allSensors = new SensorCapacities(context);
        hasSensorLight = allSensors.isPeripheralAvailable(SensorCapacities.Peripheral.Light);


        setLowpassFilter(SensorFilters.FILTER_LOWPASS2, 0.95f);

    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // can be safely ignored
    }

    public void onSensorChanged(SensorEvent event) {
        //low pass filter on the light value
        if(filterType == SensorFilters.FILTER_LOWPASS1){
            // With innerLightFilterK2 = 1 - innerLightFilterK, as setLowpassFilter sets them, both
            // branches compute the same value.
            lightValue = innerLightFilterK* lightValue + (1-innerLightFilterK)*event.values[0];
        }else{
            lightValue = lightValue + innerLightFilterK2*(event.values[0] - lightValue);
        }
    }


    /**
     * A second call first drops the previous subscription so the listener is not doubled.
     */
    public void registerSensorListeners(int samplingRate) {
        if(manager != null){
            unregisterSensorListeners();
        }

        manager = null;
        if( !hasSensorLight){
            Log.d("Papaya3D Light Sensor", "sensor listener register: Light Sensor Not Available");
            return;
        }

        manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor lightSensor = manager.getDefaultSensor(Sensor.TYPE_LIGHT);

        // samplingRate is passed straight through as the sensor delay, without mapping.
        if(!manager.registerListener(this, lightSensor, samplingRate) ){
            manager = null;
            Log.d("Papaya3D Light Sensor", "sensor listener register: Light Sensor Not registered");
        }else{
            Log.d("Papaya3D Light Sensor", "sensor listener register: Light Sensor registered");
        }

    }

    public void unregisterSensorListeners(){
        if(manager != null){
            manager.unregisterListener(this);
            manager = null;
        }

        Log.d("Papaya3D Light Sensor", "sensor listener unregister: Light Sensor Unregistered");

    }

    /**
     * The second weight is derived from k so that the two weights always add to 1.
     */
    public void setLowpassFilter(int filterType, float k){
        innerLightFilterK = k;
        innerLightFilterK2 = 1.0f - k;
    }
}

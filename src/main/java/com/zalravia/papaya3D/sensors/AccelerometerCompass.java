/*
 * Reads the accelerometer and magnetic field sensors and turns their latest readings into device
 * orientation as angles in degrees, a rotation matrix or a quaternion. The constructor decides
 * once whether the display's natural orientation is portrait or landscape. registerSensorListeners
 * then attaches listeners that copy each event into two shared three-element arrays, optionally
 * through low-pass and averaging filters, with an X/Y axis swap on landscape-native devices. The
 * getters compute results on demand from those arrays through SensorManager. setFilter raises a
 * flag while it resets filter state, and during that time the angle getters return cached values
 * and the matrix and quaternion getters return null.
 */
package com.zalravia.papaya3D.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.zalravia.papaya3D.math.Quaternion;
import com.zalravia.papaya3D.sensors.filters.ArrayFloatAveraging;
import com.zalravia.papaya3D.sensors.filters.ArrayLowPassFilter;

public class AccelerometerCompass {

    /**
     * Infers the natural orientation by comparing the current display rotation with the screen
     * shape.
     */
    public AccelerometerCompass(Context context_) {
        // Assigned before getRotation is called below, because getRotation reads context.
        context = context_;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        int rotation = getRotation();

        // At 0 or 180 degrees a display whose width is at least its height is landscape-native,
        // and at 90 or 270 degrees one whose width is at most its height is landscape-native. For
        // example, 1280x800 at rotation 0 gives Landscape, while 2400x1080 at rotation 90 gives
        // Portrait.
        if (((rotation == 0 || rotation == 180) && width >= height) || ((rotation == 90 || rotation == 270) && width <= height))
            nativeOrientation = Orientation.Landscape;
        else
            nativeOrientation = Orientation.Portrait;
    }

    /**
     * Both flags start false and are set only by registerSensorListeners; the angle getters return
     * 0 while compassAvailable is false.
     */
    private boolean accelerometerAvailable = false;
    /**
     * Shared by reference with both SensorListener instances, which overwrite these arrays in
     * place on every event; they stay all zero until the first event arrives.
     */
    private final float[] accelerometerValues = new float[3];
    private boolean compassAvailable = false;
    private final float[] magneticFieldValues = new float[3];

    /**
     * Last computed angles in degrees; they keep their previous values whenever updateOrientation
     * cannot build a rotation matrix.
     */
    private float azimuth = 0;
    private float pitch = 0;
    private float roll = 0;

    /**
     * A 3x3 scratch matrix and a radians output array, used only by updateOrientation.
     */
    private final float[] R = new float[9];
    private final float[] orientation = new float[3];

    /**
     * 4x4 matrix shared by getRotationMatrix(null) and both paths of getOrientation; each of those
     * calls overwrites it, and getRotationMatrix() returns whatever was written last.
     */
    private float[] matrix4x4 = new float[16];
    private Quaternion quaternion = new Quaternion();

    final Context context;
    private SensorManager manager;
    private SensorEventListener accelerometerListener;
    private SensorEventListener compassListener;

    /**
     * Fixed by the constructor; it decides whether the listeners swap the X and Y axes.
     */
    private final Orientation nativeOrientation;
    /**
     * No method in this class changes these, so registerSensorListeners always requests both
     * sensors.
     */
    private boolean mUseAccelerometer = true;
    private boolean mUseCompass = true;

    /**
     * Each sensor has its own filter state, so accelerometer and magnetometer histories never mix;
     * the temp arrays hold low-pass output before it is averaged or axis-swapped.
     */
    private ArrayLowPassFilter lowPassFilterAcc = new ArrayLowPassFilter();
    private ArrayLowPassFilter lowPassFilterMag = new ArrayLowPassFilter();
    private float[] tempFilterAcc = new float[3];
    private float[] tempFilterMag = new float[3];
    private ArrayFloatAveraging averageAcc = new ArrayFloatAveraging(3);
    private ArrayFloatAveraging averageMag = new ArrayFloatAveraging(3);

    /**
     * Read by the listeners on every event and changed only through setFilter.
     */
    private FilterGyro filter = FilterGyro.None;
    private boolean mUpdatingFilter = false;

    /**
     * Sets and resets filter
     * @param filter_  filter type
     */
    public void setFilter(FilterGyro filter_) {
        // Raised before any reset so the getters skip recomputation while filter state is being
        // cleared.
        mUpdatingFilter = true;
        // Each non-None mode resets exactly the filters it uses, so history from an earlier mode
        // never carries into the newly chosen one.
        switch (filter_) {
            case LowPass:
                filter = filter_;
                lowPassFilterAcc.reset();
                lowPassFilterMag.reset();
                break;
            case Average:
                filter = filter_;
                averageAcc.reset();
                averageMag.reset();
                break;
            case LowPassAndAverage:
                filter = filter_;
                averageAcc.reset();
                averageMag.reset();
                lowPassFilterAcc.reset();
                lowPassFilterMag.reset();
                break;
            default:
                filter = FilterGyro.None;
                break;
        }
        mUpdatingFilter = false;
    }


    /**
     * @return the acceleration force in m/s2 applied to the device in X axis (including the gravity)
     */
    public float getAccelerometerX() {
        // Value from the last accelerometer event after filtering and any landscape axis swap, or
        // 0 before the first event.
        return accelerometerValues[0];
    }

    /**
     * @return the acceleration force in m/s2 applied to the device in Y axis (including the gravity)
     */
    public float getAccelerometerY() {
        return accelerometerValues[1];
    }

    /**
     * @return the acceleration force in m/s2 applied to the device in Z axis (including the gravity)
     */
    public float getAccelerometerZ() {
        return accelerometerValues[2];
    }

    /**
     * @return the current azimuth of the device, in degrees
     */
    public float getAzimuth() {
        // Without the compass this returns 0; during a filter reset it returns the cached angle;
        // otherwise it recomputes all three angles from the latest readings, and getPitch and
        // getRoll follow the same pattern.
        if (!compassAvailable)
            return 0;
        else {
            if (mUpdatingFilter)
                return azimuth;
            updateOrientation();
            return azimuth;
        }
    }

    /**
     * @return the current pitch of the device, in degrees
     */
    public float getPitch() {
        if (!compassAvailable)
            return 0;
        else {
            if (mUpdatingFilter)
                return pitch;
            updateOrientation();
            return pitch;
        }
    }

    /**
     * @return the current roll of the device, in degrees
     */
    public float getRoll() {
        if (!compassAvailable)
            return 0;
        else {
            if (mUpdatingFilter)
                return roll;
            updateOrientation();
            return roll;
        }
    }

    /**
     * @param pitchRollAzimuth receives the pitch, roll and azimuth on indexes 0,1,2 respectively
     * @return true if the values were written
     */
    public boolean getPitchRollAzimuth(float[] pitchRollAzimuth) {
        // This returns false and leaves pitchRollAzimuth untouched when the compass is unavailable
        // or a filter reset is in progress. pitchRollAzimuth needs at least 3 elements.
        if (compassAvailable && !mUpdatingFilter) {
            // A single recompute ensures all three values come from the same pair of readings. The
            // output order is pitch, roll, azimuth, unlike SensorManager's order of azimuth,
            // pitch, roll.
            updateOrientation();
            pitchRollAzimuth[0] = pitch;
            pitchRollAzimuth[1] = roll;
            pitchRollAzimuth[2] = azimuth;
            return true;
        }
        return false;
    }

    /**
     * @param rotationMatrix_ place to store values, if the matrix is null, it will be ignored
     * @return the rotation matrix for converting vector from local to global.
     */
    public float[] getRotationMatrix(float[] rotationMatrix_) {
        // Returns null during a filter reset or when SensorManager.getRotationMatrix fails. A
        // caller-supplied array must have 9 or 16 elements, as that method requires, while the
        // null path fills the internal 16-element matrix.
        if (mUpdatingFilter) {
            return null;
        } else {
            if (rotationMatrix_ != null) {
                if (SensorManager.getRotationMatrix(rotationMatrix_, null, accelerometerValues, magneticFieldValues))
                    return rotationMatrix_;
                else
                    return null;
            } else {
                if (SensorManager.getRotationMatrix(matrix4x4, null, accelerometerValues, magneticFieldValues)) {
                    return matrix4x4;
                } else
                    return null;
            }
        }
    }

    /**
     * @return the rotation matrix for converting vector from local to global.
     */
    public float[] getRotationMatrix() {
        // Not recomputed here: it holds whatever getRotationMatrix(null) or getOrientation last
        // wrote, and it is all zero until one of those succeeds.
        return matrix4x4;
    }

    /**
     * @param orientation_ place to store values, if this parameter is null, it will be ignored
     * @return the orientation in quaternion format.
     */
    public Quaternion getOrientation(Quaternion orientation_) {
        // Both branches fill matrix4x4 first and convert it with Quaternion.fromRotationMatrix;
        // the argument only chooses whether the caller's quaternion or the internal one receives
        // the result.
        if (mUpdatingFilter) {
            return null;
        } else {
            if (orientation_ != null) {
                if (SensorManager.getRotationMatrix(matrix4x4, null, accelerometerValues, magneticFieldValues)) {
                    orientation_.fromRotationMatrix(matrix4x4);
                    return orientation_;
                } else
                    return null;
            } else {
                if (SensorManager.getRotationMatrix(matrix4x4, null, accelerometerValues, magneticFieldValues)) {
                    quaternion.fromRotationMatrix(matrix4x4);
                    return quaternion;
                } else
                    return null;
            }
        }
    }

    /**
     * @return the current device orientation in quaternion format
     */
    public Quaternion getOrientation() {
        // Returns the internal quaternion as last set by getOrientation(null); calling
        // getOrientation with a caller's quaternion does not update it.
        return quaternion;
    }

    /**
     * Registers compass and accelerometer sensor listeners.
     */
    public void registerSensorListeners() {
        // Uses the first accelerometer in the sensor list at SENSOR_DELAY_GAME rate. Availability
        // is the boolean result of registerListener, so a failed registration also reports false.
        if (mUseAccelerometer) {
            manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (manager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() == 0) {
                accelerometerAvailable = false;
            } else {
                Sensor accelerometer = manager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);

                accelerometerListener = new SensorListener(nativeOrientation, accelerometerValues, magneticFieldValues);
                accelerometerAvailable = manager.registerListener(accelerometerListener, accelerometer,
                        SensorManager.SENSOR_DELAY_GAME);
            }
        } else {
            accelerometerAvailable = false;
        }

        if (mUseCompass) {
            // Fetched here only when the accelerometer block did not already obtain it.
            if (manager == null)
                manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

            Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (sensor != null) {
                // The compass counts as available only when the accelerometer does, because every
                // orientation result is built by SensorManager.getRotationMatrix from both arrays.
                compassAvailable = accelerometerAvailable;
                if (compassAvailable) {
                    // Each SensorListener handles both sensor types and writes into the same
                    // shared arrays, so the two listeners differ only in the sensor they are
                    // registered for.
                    compassListener = new SensorListener(nativeOrientation, accelerometerValues, magneticFieldValues);
                    compassAvailable = manager.registerListener(compassListener, sensor, SensorManager.SENSOR_DELAY_GAME);
                }
            } else
                compassAvailable = false;
        } else {
            compassAvailable = false;
        }

        Log.d("Papaya3D Gyro", "sensor listener registred: accelerometerAvailable = "+accelerometerAvailable+", compassAvailable = "+compassAvailable);
    }

    /**
     * Unregisters the sensor listeners that compass and accelerometer use.
     */
    public void unregisterSensorListeners() {
        // Clearing manager and the listener fields makes a repeated call do nothing and lets
        // registerSensorListeners fetch a fresh manager.
        if (manager != null) {
            if (accelerometerListener != null) {
                manager.unregisterListener(accelerometerListener);
                accelerometerListener = null;
            }
            if (compassListener != null) {
                manager.unregisterListener(compassListener);
                compassListener = null;
            }
            manager = null;
        }
        Log.d("Papaya3D Gyro", "sensor listener unregistred.");
    }

    /**
     * @return whether or not a certain peripheral is available
     */
    public boolean isPeripheralAvailable(Peripheral peripheral) {
        // Any other value, including null, yields false.
        if (peripheral == Peripheral.Accelerometer) return accelerometerAvailable;
        if (peripheral == Peripheral.Compass) return compassAvailable;
        return false;
    }

    /**
     * @return The rotation of the device current orientation relative to the natural orientation.
     */
    public int getRotation() {
        // Converts Surface rotation constants to degrees; any other value leaves 0.
        int rotation = 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
        }
        return rotation;
    }

    public Orientation getNativeOrientation() {
        return nativeOrientation;
    }

    /**
     * Builds the 3x3 matrix from the latest gravity and magnetic readings, then converts
     * SensorManager's radian angles (azimuth, pitch and roll at indexes 0 to 2) to degrees. For
     * example, an azimuth of pi/2 radians becomes 90. When no matrix can be built, the previous
     * angles stay.
     */
    private void updateOrientation() {
        if (SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues)) {
            SensorManager.getOrientation(R, orientation);
            azimuth = (float) Math.toDegrees(orientation[0]);
            pitch = (float) Math.toDegrees(orientation[1]);
            roll = (float) Math.toDegrees(orientation[2]);
        }
    }

    public enum Orientation {
        Landscape,
        Portrait
    }

    public enum Peripheral {
        Accelerometer,
        Compass
    }

    public enum FilterGyro {
        None,
        LowPass,
        Average,
        LowPassAndAverage
    }

    /**
     * An inner class rather than a static one, so it can read the outer filter field and filter
     * objects on each event; the arrays it writes are the outer ones passed in.
     */
    private class SensorListener implements SensorEventListener {
        final Orientation nativeOrientation;
        final float[] accelerometerValues;
        final float[] magneticFieldValues;

        SensorListener(Orientation nativeOrientation_, float[] accelerometerValues_, float[] magneticFieldValues_) {
            accelerometerValues = accelerometerValues_;
            magneticFieldValues = magneticFieldValues_;
            nativeOrientation = nativeOrientation_;
        }

        /**
         * Accuracy changes are ignored.
         */
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {

            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // On portrait-native devices the values are used as delivered. LowPass writes
                // directly into the shared array, while LowPassAndAverage low-passes into
                // tempFilterAcc and then averages that.
                if (nativeOrientation == Orientation.Portrait) {
                    switch (filter) {
                        case None:
                            System.arraycopy(event.values, 0, accelerometerValues, 0, accelerometerValues.length);
                            break;
                        case LowPass:
                            lowPassFilterAcc.lowPass(event.values, accelerometerValues, 0.1f);
                            break;
                        case Average:
                            averageAcc.addValue(event.values);
                            averageAcc.copyAverageTo(accelerometerValues);
                            break;
                        case LowPassAndAverage:
                            lowPassFilterAcc.lowPass(event.values, tempFilterAcc, 0.1f);
                            averageAcc.addValue(tempFilterAcc);
                            averageAcc.copyAverageTo(accelerometerValues);
                            break;
                        default:
                            break;
                    }
                } else {
                    // landscape-native devices: swap X/Y axes
                    switch (filter) {
                        case None:
                            // X takes Y, and Y takes the negated X; for example, an unfiltered
                            // event (1, 2, 9.8) becomes (2, -1, 9.8). The filtered modes filter
                            // the raw event first and swap only when copying out.
                            accelerometerValues[0] = event.values[1];
                            accelerometerValues[1] = -event.values[0];
                            accelerometerValues[2] = event.values[2];
                            break;
                        case LowPass:
                            // Filtered into tempFilterAcc rather than the shared array, because
                            // writing in place would overwrite index 0 before index 1 reads it
                            // during the swap.
                            lowPassFilterAcc.lowPass(event.values, tempFilterAcc, 0.1f);
                            accelerometerValues[0] = tempFilterAcc[1];
                            accelerometerValues[1] = -tempFilterAcc[0];
                            accelerometerValues[2] = tempFilterAcc[2];
                            break;
                        case Average:
                            averageAcc.addValue(event.values);
                            accelerometerValues[0] = averageAcc.getAverageByIndex(1);
                            accelerometerValues[1] = -averageAcc.getAverageByIndex(0);
                            accelerometerValues[2] = averageAcc.getAverageByIndex(2);
                            break;
                        case LowPassAndAverage:
                            lowPassFilterAcc.lowPass(event.values, tempFilterAcc, 0.1f);
                            averageAcc.addValue(tempFilterAcc);
                            accelerometerValues[0] = averageAcc.getAverageByIndex(1);
                            accelerometerValues[1] = -averageAcc.getAverageByIndex(0);
                            accelerometerValues[2] = averageAcc.getAverageByIndex(2);
                            break;
                        default:
                            break;
                    }
                }
            }
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                // landscape-native devices: the same X/Y swap as the accelerometer, before filtering
                float[] values = event.values;
                if (nativeOrientation == Orientation.Landscape) {
                    // Copying into a new array leaves event.values as delivered, and the filters
                    // below then see values that are already swapped.
                    values = new float[] { event.values[1], -event.values[0], event.values[2] };
                }
                switch (filter) {
                    case None:
                        System.arraycopy(values, 0, magneticFieldValues, 0, magneticFieldValues.length);
                        break;
                    case LowPass:
                        // LowPass uses factor 0.2f here, while the combined mode below and every
                        // accelerometer path use 0.1f.
                        lowPassFilterMag.lowPass(values, magneticFieldValues, 0.2f);
                        break;
                    case Average:
                        averageMag.addValue(values);
                        averageMag.copyAverageTo(magneticFieldValues);
                        break;
                    case LowPassAndAverage:
                        lowPassFilterMag.lowPass(values, tempFilterMag, 0.1f);
                        averageMag.addValue(tempFilterMag);
                        averageMag.copyAverageTo(magneticFieldValues);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    boolean keyboardAvailable;

}

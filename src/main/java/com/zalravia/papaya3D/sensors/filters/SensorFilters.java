package com.zalravia.papaya3D.sensors.filters;

/**
 * Holds the constants that pick one of the two low-pass update rules used by the sensor classes.
 */
public class SensorFilters {

    /**
     * Not instantiable.
     */
    private SensorFilters() {
        // prevent instantiation
    }


    // Filters for lowpass types
    /**
     * Flag specifying the first of two possible types of lowpass filters.
     */
    public static final int FILTER_LOWPASS1 = 0;

    /**
     * Flag specifying the second of two possible types of lowpass filters.
     */
    public static final int FILTER_LOWPASS2 = 1;

}

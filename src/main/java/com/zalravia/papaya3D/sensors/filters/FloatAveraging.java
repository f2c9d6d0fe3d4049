package com.zalravia.papaya3D.sensors.filters;

/**
 * Moving average of the last 10 floats, with the newest at data[0].
 */
public class FloatAveraging {


    // Average over the latest maxcount values
    private int count = 0;
    private final int maxcount = 10;
    private float []data = new float[maxcount];
    private float average = 0f;

    public FloatAveraging(){
        // 	initialized above already! internal state
    }


    public void addValue(final float value)
    {

        float sum;

        //count if max not reached already
        if (count < maxcount)
            count++;

        // drop the oldest one
        for (int i=count-1; i>0; i--){
            data [i] = data [i-1];
        }
        // set the latest one as most recent
        data[0] = value;

        // Compute the average
        sum = 0.0f;
        for (int i=0; i<count; i++){
            sum = sum+ data[i];
        }

        // count is at least 1 here; e.g. after 3 adds of 3 the average is 3.
        average = sum/count;
    }

    public float getAverageValue()
    {
        return average;
    }

    public void reset()
    {
        // reset all the data
        count = 0;
        average= 0.0f;

    }
}

package com.zalravia.papaya3D.sensors.filters;

/**
 * Moving average of the last 10 doubles.
 */
public class DoubleAveraging {


    // Average over the latest maxcount values
    private int count = 0;
    private final int maxcount = 10;
    private double []data = new double[maxcount];
    private double average = 0f;

    public DoubleAveraging(){
        // 	initialized above already! internal state
    }


    public void addValue(final double value)
    {

        double sum;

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
        sum = 0.0;
        for (int i=0; i<count; i++){
            sum = sum+ data[i];
        }

        // count is at least 1 here; e.g. 10 then 20 gives 15.
        average = sum/count;
    }

    public double getAverageValue()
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

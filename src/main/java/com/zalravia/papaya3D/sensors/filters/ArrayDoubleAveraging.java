package com.zalravia.papaya3D.sensors.filters;

import android.util.Log;

/**
 * Per-component moving average over the last 10 arrays, with the newest stored at slot 0 in a flat
 * buffer.
 */
public class ArrayDoubleAveraging {

    private int count = 0;
    private final int maxcount = 10;
    private double []data;
    private double []average;
    private int arraySize;


    public ArrayDoubleAveraging(final int sizeOfArrayExpectedToBeAdded)
    {
        arraySize = sizeOfArrayExpectedToBeAdded;
        data = new double [arraySize*maxcount];
        average = new double[arraySize];
    }


    /**
     * Arrays of the wrong length are dropped with a warning. The count grows to 10 and then the
     * oldest array is overwritten.
     */
    public void addValue(final float [] value)
    {
        //check size of data
        if(value.length != average.length ){
            Log.w("ArrayAveraging","AddValue: invalide array size!");
            return;
        }

        int i,j;

        //count if max not reached already
        if (count < maxcount)
            count++;

        // drop the oldest one
        for (i=count-1; i>0; i--){
            for (j=0; j<arraySize; j++){
                data[i*arraySize+ j ] = data [(i-1)*arraySize+j];
            }
        }
        // set the latest one as most recent
        for (j=0; j<arraySize; j++){
            data[j] = value[j];
            average[j] = 0;
        }

        // Compute the average
        for (i=0; i<count; i++){
            for (j=0; j<arraySize; j++){
                average[j] = average[j] + data[i*arraySize+j];
            }
        }

        //compute average for every value

        for (j=0; j<arraySize; j++){
            // count is at least 1 here, so there is no division by zero; e.g. after 2 adds of 2
            // and 4 the average is 3.
            average[j] = average[j]/count;
        }

    }

    //copies the averages into the given array
    public void copyAverageTo(double []array){
        if(array.length != average.length ){
            Log.w("ArrayAveraging","Copy: invalide array size!");
            return;
        }

        for (int i=0; i<arraySize; i++){
            array[i] = average[i];
        }

    }

    public double getAverageByIndex(int index)
    {
        //check array index validity
        if( index <0  || index >= arraySize ){
            Log.w("ArrayAveraging","getAverageByIndex: invalide index!");
            return 0;
        }

        return average[index];
    }

    /**
     * The buffer is not cleared, but since count is 0 the old entries are never summed before
     * being overwritten.
     */
    public void reset()
    {
        // reset all the data
        count = 0;
        for (int j=0; j<arraySize; j++){
            average[j]=0.0f;
        }
    }
}

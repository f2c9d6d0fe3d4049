package com.zalravia.papaya3D.sensors.filters;

import android.util.Log;

/**
 * This is the float version of ArrayDoubleAveraging, with the same 10-sample window and newest
 * array at slot 0.
 */
public class ArrayFloatAveraging {

    private int count = 0;
    private final int maxcount = 10;
    private float []data;
    private float []average;
    private int arraySize;


    public ArrayFloatAveraging(final int sizeOfArrayExpectedToBeAdded)
    {
        arraySize = sizeOfArrayExpectedToBeAdded;
        data = new float [arraySize*maxcount];
        average = new float [arraySize];
    }


    /**
     * Wrong-length input is ignored. Once 10 arrays are held, each add drops the oldest.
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
            average[j] = 0.0f;
        }

        // Compute the average
        for (i=0; i<count; i++){
            for (j=0; j<arraySize; j++){
                average[j] = average[j] + data[i*arraySize+j];
            }
        }

        //compute average for every value

        for (j=0; j<arraySize; j++){
            // count is at least 1 here; e.g. values 1, 2, 3 give an average of 2.
            average[j] = average[j]/count;
        }

    }

    //copies the averages into the given array
    public void copyAverageTo(float []array){
        if(array.length != average.length ){
            Log.w("ArrayAveraging","Copy: invalide array size!");
            return;
        }

        for (int i=0; i<arraySize; i++){
            array[i] = average[i];
        }

    }

    public float getAverageByIndex(int index)
    {
        //check array index validity
        if( index <0  || index >= arraySize ){
            Log.w("ArrayAveraging","getAverageByIndex: invalide index!");
            return 0;
        }

        return average[index];
    }

    /**
     * Old samples stay in the buffer but are not counted until they are overwritten.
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

package com.zalravia.papaya3D.sensors.filters;

/**
 * Low-pass filter applied component by component, writing the filtered values into the output
 * array. FILTER_LOWPASS1: out = a * out + (1 - a) * in. FILTER_LOWPASS2: out += a * (in - out).
 * The first input after a reset is taken as it is.
 */
public class ArrayLowPassFilter {

	private int filterType = SensorFilters.FILTER_LOWPASS1;
	private boolean started = false;

	public void setFilterType(int type) {
		filterType = type;
	}

	public int getFilterType() {
		return filterType;
	}

	public void reset() {
		started = false;
	}

	public void lowPass(double[] in, double[] out, double a) {
		int n = Math.min(in.length, out.length);
		for (int i = 0; i < n; i++) {
			if (!started) {
				out[i] = in[i];
			} else if (filterType == SensorFilters.FILTER_LOWPASS1) {
				out[i] = a * out[i] + (1 - a) * in[i];
			} else {
				out[i] += a * (in[i] - out[i]);
			}
		}
		started = true;
	}

	public void lowPass(float[] in, float[] out, float a) {
		int n = Math.min(in.length, out.length);
		for (int i = 0; i < n; i++) {
			if (!started) {
				out[i] = in[i];
			} else if (filterType == SensorFilters.FILTER_LOWPASS1) {
				out[i] = a * out[i] + (1 - a) * in[i];
			} else {
				out[i] += a * (in[i] - out[i]);
			}
		}
		started = true;
	}
}

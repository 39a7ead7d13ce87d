/*
 * Splits a measured series into its strongest periodic part and the remainder using a fast Fourier
 * transform. compute replaces missing samples with the series mean, subtracts that mean, zero-pads
 * both ends to a power-of-two length, transforms, and takes each bin's magnitude.
 * computeDominantValues then keeps only the bins at or above the threshold, inverts them, strips
 * the padding, and derives the dominant and filtered series. All results live in fields read
 * through getters, so they reflect the last compute or threshold change.
 */
package edu.cmu.casos.algorithms;

import edu.cmu.casos.ora.gui.charts.overtime.components.MeasureItemModel;

import java.util.Arrays;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.stat.StatUtils;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

public class FourierAnalysis {
	
	//Members
	private final FastFourierTransformer fft = new FastFourierTransformer(DftNormalization.STANDARD);
	
	/**
	 * Set true only by a compute call given at least one value; an empty input leaves the earlier
	 * results in place but reports failure.
	 */
	private boolean success = false;

	private double[] frequencyAxis;
	private float[] originalMeasureValues;
	private double averageMeasureValue;
	private double[] normalizedMeasureValues;
	private double[] normalizedAndPaddedMeasureValues;
	private PaddingLengths paddingLengths;		//stores widths of front and back padding
	private Complex[] fourier;
	private double[] powerSpectralDensity;
	/**
	 * Starts at 0, and compute reuses whatever value is current, so the first compute keeps every
	 * bin; call setDefaultDominantTheshhold afterwards to apply the statistical cutoff.
	 */
	private double dominantThreshhold;			//cutoff point for dominant frequencies
	private double[] dominantFrequencies;		//frequencies whose power > dominant threshhold
	private double[] dominantMeasureValues;	//back transformed values of dominant frequencies
	private double[] filteredMeasureValues;	//original values with dominant frequencies removed
	
	//Constructors
	public FourierAnalysis() {}
	
	/**
	 * Reruns compute on a single zero sample; length 1 counts as a power of two, so no padding is
	 * added, and success ends up true.
	 */
	public void clear() {
		compute(new float[1]);
	}
	
	public void compute(float[] measuredValues) {
		if(measuredValues.length == 0) {
			success = false;
			return;
		}
		
		// The caller's array is kept by reference as the original values.
		originalMeasureValues = measuredValues;
		averageMeasureValue = computeAverageMeasureValue(measuredValues);
		normalizedMeasureValues = normalizeMeasureValues(measuredValues,averageMeasureValue);
		PadResult padResult = padValues(normalizedMeasureValues);
		normalizedAndPaddedMeasureValues = padResult.paddedValues;
		paddingLengths = padResult.lengths;
		
		frequencyAxis = createFrequencyAxis(normalizedAndPaddedMeasureValues.length);
		
		// With STANDARD normalization the forward transform is unscaled and the inverse divides by
		// the length, so the inverse in computeDominantValues returns values on the input scale.
		fourier = fft.transform(normalizedAndPaddedMeasureValues, TransformType.FORWARD);
		
		powerSpectralDensity = computePowerSpectralDensity(fourier);
		
		computeDominantValues(dominantThreshhold);
		
		success = true;
	}
	
	/**
	 * return the threshhold above which power spectral density must be for spectrum to be dominant
	 */
	public double getDominantThreshhold() {
		return dominantThreshhold;
	}
	
	/**
	 * Reset the dominant frequency threshhold to its default value
	 */
	public void setDefaultDominantTheshhold() {
		// Needs a prior compute, since it reads powerSpectralDensity; it then recomputes the
		// dominant series at the new cutoff.
		setDominantThreshhold(computeDominantFrequenciesThreshhold(powerSpectralDensity));
	}
	
	public void setDominantThreshhold(double threshhold) {
		this.dominantThreshhold = threshhold;
		computeDominantValues(threshhold);
	}
	
	private void computeDominantValues(double threshhold) {
		dominantFrequencies = computeDominantFrequencies(powerSpectralDensity,threshhold);
		Complex[] dominantFourier = computeDominantFourier(fourier,threshhold);
		// The inverse of the kept bins gives a padded-length series around zero mean.
		Complex[] dominantResult = fft.transform(dominantFourier, TransformType.INVERSE);
		dominantMeasureValues = new double[dominantResult.length];
		
		assert(dominantMeasureValues.length == normalizedMeasureValues.length);
		
		// Only the length of this zero array matters: it yields an array sized like the original
		// input, which the loop below fills.
		dominantMeasureValues = getUnpaddedValues(dominantMeasureValues,paddingLengths);
		assert(dominantMeasureValues.length == originalMeasureValues.length);
		
		filteredMeasureValues = new double[dominantMeasureValues.length];
		
		for(int i = 0; i < originalMeasureValues.length; i++) {
			float omv = originalMeasureValues[i];
			// ai shifts into the padded inverse result; with front padding 1, input index 0 reads
			// result index 1.
			int ai = i + paddingLengths.front;
			// Missing samples stay marked as missing in both outputs instead of getting
			// reconstructed values.
			if (originalMeasureValues[i] == MeasureItemModel.MISSING_VALUE) {
				filteredMeasureValues[i] = MeasureItemModel.MISSING_VALUE;
				dominantMeasureValues[i] = MeasureItemModel.MISSING_VALUE;
			}
			else {
				// The dominant series gets the mean added back, while the filtered series
				// subtracts only the zero-mean dominant part, so it keeps the original level.
				dominantMeasureValues[i] = dominantResult[ai].getReal() + averageMeasureValue;
				filteredMeasureValues[i] = omv - dominantResult[ai].getReal();
			}
		}
	}

	/**
	 * True when there is nothing to compare against or when the contents differ.
	 */
	public boolean areDifferentValues(float[] values) {
		return originalMeasureValues == null 
				|| values == null
				|| !Arrays.equals(originalMeasureValues, values);
	}
	
	public boolean isSuccess() {
		return success;
	}
	
	public double[] getPowerSpectralDensity() {
		return powerSpectralDensity;
	}
	
	public double[] getDominantFrequencies() {
		return dominantFrequencies;
	}
	
	public double[] getDominantMeasureValues() {
		return dominantMeasureValues;
	}
	
	public double[] getFilteredMeasureValues() {
		return filteredMeasureValues;
	}
	
	public double[] getFrequencyAxis() {
		return frequencyAxis;
	}
	
	public double[] getInvertedFrequencyAxis() {
		return getInvertedFrequencyAxis(0);
	}
	
	/**
	 * Turns frequencies into periods in samples and maps zero frequency to 0; offset skips leading
	 * entries, so offset 1 drops the zero-frequency bin.
	 */
	public double[] getInvertedFrequencyAxis(int offset) {
		double[] invfa = new double[frequencyAxis.length - offset];
		for(int i = offset; i < frequencyAxis.length; i++)
			invfa[i-offset] = (frequencyAxis[i] == 0) ? 0 : 1/frequencyAxis[i];
		
		return invfa;
	}
	
	private double[] normalizeMeasureValues(float[] measureValues, double averageValue) {
		double[] normalizedValues = new double[measureValues.length];
		
		for(int i = 0; i < measureValues.length; i++) {
			// Missing samples become 0, which after the mean is subtracted is the same as filling
			// them with the average.
			if (measureValues[i] == MeasureItemModel.MISSING_VALUE)
				normalizedValues[i] = 0;
			else
				normalizedValues[i] = measureValues[i] - averageValue;
		}
		
		return normalizedValues;
	}
	
	private double computeAverageMeasureValue(float[] measureValues) {
		double average = 0;
		int countOfValidMeasures = 0;
		for(int i = 0; i < measureValues.length; i++)
			if (measureValues[i] != MeasureItemModel.MISSING_VALUE) {
				average += measureValues[i];
				countOfValidMeasures++;
			}
		
		// With no valid samples the average is 0 rather than a division by zero.
		average = (countOfValidMeasures > 0) ? average/countOfValidMeasures : 0;
		
		return average;
	}
	
	class PadResult {
		public double[] paddedValues;
		PaddingLengths lengths = new PaddingLengths();
	}
	
	class PaddingLengths {
		public int front;
		public int back;
	}
	
	/**
	 * Values are centred in the padded array with zeros on both sides; a power-of-two input is
	 * returned as the same array with both paddings 0.
	 */
	private PadResult padValues(double[] values) {
		PadResult result = new PadResult();
		
		//check if data set size is power of two
		int v = values.length;
		if(((v) & (v - 1)) != 0) {			//not a power of two
			// Doubles from 2 until v reaches the length: for 5 values v goes 2, 4, 8, giving front
			// 1 and back 2.
			for(v = 2; values.length > v; v <<= 1);
			result.paddedValues = new double[v];
			result.lengths.front = (int)Math.floor((v - values.length) / 2.0);
			result.lengths.back = (v - values.length) - result.lengths.front;
			for(int i = result.lengths.front; i < result.lengths.front + values.length; i++)
				result.paddedValues[i] = values[i - result.lengths.front];
		}
		else						//data set size *is* a power of two.
			result.paddedValues = values;
		
		return result;
	}
	
	private double[] getUnpaddedValues(double[] paddedValues, PaddingLengths pl) {
		// Drops the front and back padding; for length 8 with front 1 and back 2 it keeps indices
		// 1 to 5.
		double[] upv = new double[paddedValues.length - pl.front - pl.back];
		for(int i = 0; i < upv.length; i++)
			upv[i] = paddedValues[pl.front + i];
		
		return upv;
	}
	
	/**
	 * Each entry is the bin's magnitude, the square root of real squared plus imaginary squared,
	 * over the full transform length rather than half of it.
	 */
	private double[] computePowerSpectralDensity(Complex[] fourierValues) {
		double[] spectralDensity = new double[fourierValues.length];
		
		for(int i = 0; i < fourierValues.length; i++)
			spectralDensity[i] = 
				Math.sqrt(
					fourierValues[i].getReal()*fourierValues[i].getReal() +
					fourierValues[i].getImaginary()*fourierValues[i].getImaginary()
				);
		
		// Zeroing bin 0 keeps the constant term out of the threshold statistics and, for any
		// positive threshold, out of the dominant series.
		spectralDensity[0] = 0;		//zero-frequency component
		
		return spectralDensity;
	}
	
	/**
	 * The cutoff is the mean magnitude plus 1.66 sample standard deviations; for example, mean 2
	 * and deviation 1 give 3.66.
	 */
	private double computeDominantFrequenciesThreshhold(double[] spectralDensity) {
		double intensityMean = StatUtils.mean(spectralDensity,0,spectralDensity.length);
		double std = Math.sqrt(StatUtils.variance(spectralDensity,intensityMean,0,spectralDensity.length));
		double kSigma = 1.66;
		
		return intensityMean + std*kSigma;
	}
	
	/**
	 * Keeps a bin's magnitude when it reaches the threshold and writes 0 otherwise, so the array
	 * keeps the full transform length.
	 */
	private double[] computeDominantFrequencies(double[] spectralDensity, double dominantFrequenciesThreshhold) {
		double[] dominantFrequencies = new double[spectralDensity.length];
		
		for(int i = 0; i < spectralDensity.length; i++)
			if(spectralDensity[i] < dominantFrequenciesThreshhold)
				dominantFrequencies[i] = 0;
			else
				dominantFrequencies[i] = spectralDensity[i];				
		
		return(dominantFrequencies);
	}
	
	/**
	 * Reads the powerSpectralDensity field, not a parameter, so it must run after
	 * computePowerSpectralDensity; bins below the cutoff become zero and the rest keep their
	 * complex values.
	 */
	private Complex[] computeDominantFourier(Complex[] fourierValues, double dominantFrequenciesThreshhold) {
		Complex[] dominantFourier = Arrays.copyOf(fourierValues,fourierValues.length);
		for(int i = 0; i < fourierValues.length; i++)
			if(powerSpectralDensity[i] < dominantFrequenciesThreshhold)
				dominantFourier[i] = Complex.ZERO;
		return dominantFourier;
	}
	
	/**
	 * Bin j has frequency j/length in cycles per sample, up to the Nyquist bin; length 8 gives 0,
	 * 0.125, 0.25, 0.375 and 0.5.
	 */
	private double[] createFrequencyAxis(int length) {
		double[] frequency = new double[length/2 + 1];
		
		for(int j = 0; j <= length/2; j++ )
			frequency[j] = (double)j/(double)length;

		return(frequency);
	}
	
	/**
	 * Widens the stored floats to double; missing markers are copied unchanged.
	 */
	public double[] getOriginalMeasureValuesAsDouble() {
		double[] dmv = new double[originalMeasureValues.length];
		for(int i = 0; i < dmv.length; i++)
			dmv[i] = originalMeasureValues[i];
		return dmv;
	}
}

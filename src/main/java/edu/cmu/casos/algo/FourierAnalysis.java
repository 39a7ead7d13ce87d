/*
 * Splits a series of measure values into a periodic part and a remainder using a fast Fourier
 * transform. compute is the entry point and runs the steps in order. Missing values are put at the
 * series mean, and the mean-adjusted series is zero-padded on both sides to a power-of-two length,
 * transformed and reduced to coefficient magnitudes. Every coefficient whose magnitude falls below
 * the mean plus 1.66 standard deviations is dropped before the inverse transform. The real parts
 * of that inverse, with the padding cut off, are the dominant periods, and the original values
 * minus them are the filtered values. Results stay in fields, and the getters return those stored
 * arrays themselves; success reports whether the last call finished.
 */
package edu.cmu.casos.algo;

import edu.cmu.casos.OraUI.OverTimeWindow.components.MeasureListModel;

import java.util.Arrays;

import org.apache.commons.math.complex.Complex;
import org.apache.commons.math.stat.StatUtils;
import org.apache.commons.math.transform.FastFourierTransformer;

public class FourierAnalysis {

    private final FastFourierTransformer fft = new FastFourierTransformer();
    /**
     * False until compute finishes on a nonempty array; a later empty array sets it back to false
     * but leaves the earlier results in place.
     */
    private boolean success = false;

    /**
     * One entry per padded position, running from 0 to 0.5.
     */
    private double[] frequencyAxis;
    /**
     * Holds the caller's array itself, not a copy, and areDifferentValues compares against it.
     */
    private float[] inputMeasureValues;          // original values
    private double[] inputValues;                // original values with no missing/mean adjusted
    private double[] paddedInputValues;          // same as inputValues but padded
    private PaddingLengths paddingLengths;       // how the values were padded
    private Complex[] fourier;
    /**
     * Magnitude of each Fourier coefficient, as long as the padded input, with bin 0 forced to 0.
     */
    private double[] powerSpectralDensity;
    /**
     * Copy of powerSpectralDensity in which every entry not above the tolerance is set to 0.
     */
    private double[] dominantPowers;
    private double[] dominantPeriods;
    private double[] filteredValues;             // filtered values like inputMeasureValues (no padding)

    public void compute(float[] measureValues) {

        // Checked first so an empty series never reaches the padding or the transform.
        if (measureValues.length == 0) {
            success = false;
            return;
        }

        this.inputMeasureValues = measureValues;

        /* 1. Replace missing values with zeros. */
        inputValues = replaceMissingValues(inputMeasureValues);

        /* 2. Pad input values if length not a power of two.
         * The Apache FFT requires power of two calculation.
         */
        PadResult padresults = padValues(inputValues);
        // When the length is already a power of two, this is the inputValues array itself.
        paddedInputValues = padresults.paddedValues;
        paddingLengths = padresults.lengths;

        /* 3.  Calculate the frequency axis. */
        frequencyAxis = createFrequencyAxis(paddedInputValues.length);

        /* 4.  Perform the forward Fourier transform on the padded input values. */
        fourier = fft.transform(paddedInputValues);

        /* 5.  Calculate power spectral density. */
        powerSpectralDensity = computePowerSpectralDensity(fourier);

        /* 6.  Calculate the dominant powers -- the power peaks in the spectral density.  */
        dominantPowers = computeDominantPowers(powerSpectralDensity);

        /* 7. fourierDominantPowers: Zeros out any power below the dominant power tolerance */
        Complex[] fourierDominantPowers = Arrays.copyOf(fourier, fourier.length);

        // Recomputed from the same densities as in computeDominantPowers, so both steps use the
        // same threshold.
        double dominantPowerTolerance = computeDominantPowerTolerance(powerSpectralDensity);
        for (int i = 0; i < fourier.length; i++) {
            // Zeroing whole coefficients keeps only the frequencies above the threshold in the
            // inverse transform below.
            if (powerSpectralDensity[i] < dominantPowerTolerance) {
                fourierDominantPowers[i] = Complex.ZERO;
            }
        }

        /* 8. Perform the reverse Fourier transform on the fourierDominantPowers values. */
        Complex[] reverseFourier = fft.inversetransform(fourierDominantPowers);
        // Only the real parts of the inverse are kept; the imaginary parts are dropped.
        dominantPeriods = new double[reverseFourier.length];
        for (int i = 0; i < dominantPeriods.length; i++) {
            dominantPeriods[i] = reverseFourier[i].getReal();
        }

        /* 9.  Remove the padding used for Fourier calculations. */
        dominantPeriods = getUnpaddedValues(dominantPeriods, paddingLengths);

        // Holds because getUnpaddedValues removes exactly the front and back counts that padValues
        // added.
        assert dominantPeriods.length == inputValues.length;

        /* 10. Filtered values = original values - dominant periods */
        filteredValues = new double[dominantPeriods.length];
        // inputValues was mean-adjusted, but this subtracts from the raw values, so the filtered
        // values keep the series mean. Missing positions stay marked as missing instead of taking
        // the zero used for the transform.
        for (int i = 0; i < inputValues.length; i++) {
            float origInputValue = inputMeasureValues[i];
            if (origInputValue == MeasureListModel.MISSING_VALUE) {
                filteredValues[i] = MeasureListModel.MISSING_VALUE;
            } else {
                filteredValues[i] = origInputValue - dominantPeriods[i];
            }
        }

        success = true;
    }

    /**
     * Returns true if measureValues have changed from last time analysis was computed
     *
     * @param measureValues returns true if measureValues != last time compute was called
     */
    public boolean areDifferentValues(float[] measureValues) {

        // True when no compute has stored values yet, when the argument is null, or when the
        // arrays differ in length or in any element. Passing the same array object that was given
        // to compute compares it with itself and returns false.
        return inputMeasureValues == null ||
                measureValues == null ||
                !Arrays.equals(inputMeasureValues, measureValues);
    }

    public boolean isSuccess() {
        return success;
    }


    public float[] getInputMeasureValues() {
        return inputMeasureValues;
    }


    public double[] getPaddedInputValues() {
        return paddedInputValues;
    }


    public double[] getPowerSpectralDensity() {
        return powerSpectralDensity;
    }


    public double[] getDominantPowers() {
        return dominantPowers;
    }


    public double[] getDominantPeriods() {
        return dominantPeriods;
    }


    public double[] getFilteredValues() {
        return filteredValues;
    }

    public double[] getFrequencyAxis() {
        return frequencyAxis;
    }

    public double[] getInvertedFrequencyAxis() {
        // Turns each frequency into its reciprocal, with zero frequency mapping to 0 instead of a
        // division by zero; with 8 padded values, 7/14 = 0.5 gives 2. Needs a prior successful
        // compute, because frequencyAxis is null before that.
        double[] inverseFrequencyAxis = new double[frequencyAxis.length];
        for (int i = 0; i < inverseFrequencyAxis.length; i++) {
            inverseFrequencyAxis[i] = (frequencyAxis[i] == 0) ? 0 : 1.0 / frequencyAxis[i];
        }

        return inverseFrequencyAxis;
    }

    /**
     * Returns input measure values with missing values corrected and mean adjusted
     */
    private double[] replaceMissingValues(float[] argValues) {
        // Example: [2, MISSING, 4] has an average of 3 and becomes [-1, 0, 1], so a missing value
        // sits at the series mean.
        double averageValue = computeAverageValue(argValues);
        double[] correctedInputValues = new double[argValues.length];
        for (int i = 0; i < argValues.length; i++) {
            if (argValues[i] == MeasureListModel.MISSING_VALUE) {
                correctedInputValues[i] = 0;
            } else {
                correctedInputValues[i] = (double) argValues[i] - averageValue;
            }
        }
        return correctedInputValues;
    }

    private double computeAverageValue(float[] measureValues) {
        double averageValue = 0;
        int numValidValues = 0;
        for (int i = 0; i < measureValues.length; i++) {
            if (measureValues[i] != MeasureListModel.MISSING_VALUE) {
                averageValue += measureValues[i];
                numValidValues++;
            }
        }
        // Input where every value is missing gives an average of 0 instead of a division by zero.
        averageValue = (numValidValues > 0) ? averageValue / numValidValues : 0;
        return averageValue;
    }


    /**
     * Return pair from padValues: the padded array and how many zeros went before and after the
     * data.
     */
    class PadResult {
        public double[] paddedValues;
        PaddingLengths lengths;

        PadResult() {
            paddedValues = null;
            lengths = new PaddingLengths();
        }
    }

    class PaddingLengths {
        public int front;
        public int back;

        PaddingLengths() {
            front = 0;
            back = 0;
        }
    }

    /**
     * Fourier analysis only works on integer powers of 2. This method pads the required number of values
     * in the beginning and end of the value array.
     */
    private PadResult padValues(double[] origArray) {

        PadResult padresult = new PadResult();

        if (!FastFourierTransformer.isPowerOf2(origArray.length)) {
            // Doubles from 2 until it is at least the length: a length of 5 goes 2, 4, 8.
            int nearestExp = 2;
            while (origArray.length > nearestExp) {
                nearestExp *= 2;
            }
            padresult.paddedValues = new double[nearestExp];
            // The extra slots are split with any odd one at the back: length 5 padded to 8 gives
            // front 1 and back 2, with the data in indices 1 to 5 and zeros elsewhere.
            padresult.lengths.front = (int) Math.floor((double) (nearestExp - origArray.length) / 2.0);
            padresult.lengths.back = nearestExp - origArray.length - padresult.lengths.front;

            for (int i = padresult.lengths.front; i < origArray.length + padresult.lengths.front; i++) {
                padresult.paddedValues[i] = origArray[i - padresult.lengths.front];
            }
        } else {
            padresult.paddedValues = origArray;
        }
        return padresult;
    }

    private double[] getUnpaddedValues(double[] paddedArray, PaddingLengths paddingLengths) {

        // Keeps the middle slice that padValues filled; with no padding both counts are 0 and the
        // result is a full copy.
        double[] unpaddedValues = new double[paddedArray.length - paddingLengths.front - paddingLengths.back];

        for (int i = 0; i < unpaddedValues.length; i++) {

            unpaddedValues[i] = paddedArray[paddingLengths.front + i];
        }
        return unpaddedValues;
    }

    private double[] computePowerSpectralDensity(Complex[] complex) {
        double[] computeSpectralPowerDensity = new double[complex.length];
        for (int i = 0; i < complex.length; i++) {
            // Magnitude of each coefficient: the square root of the real part squared plus the
            // imaginary part squared.
            computeSpectralPowerDensity[i] = Math.sqrt(
                    complex[i].getReal() * complex[i].getReal() +
                            complex[i].getImaginary() * complex[i].getImaginary());
        }
        // Bin 0 is the sum of the mean-adjusted inputs; forcing it to 0 keeps the constant level
        // out of the threshold statistics and out of the kept frequencies.
        computeSpectralPowerDensity[0] = 0;
        return computeSpectralPowerDensity;
    }

    private double computeDominantPowerTolerance(double[] computeSpectralPowerDensity) {

        double mean = StatUtils.mean(computeSpectralPowerDensity,
                0,
                computeSpectralPowerDensity.length);
        // Sample variance, divided by n - 1, about the mean computed just above.
        double variance = StatUtils.variance(computeSpectralPowerDensity,
                mean, 0, computeSpectralPowerDensity.length);

        double dominantPowerFactor = 1.66;

        // Example: seven magnitudes of 0 and one of 8 give a mean of 1 and a variance of 56 / 7 =
        // 8, so the tolerance is about 1 + 1.66 × 2.83 ≈ 5.69 and only the 8 is dominant.
        return mean + dominantPowerFactor * Math.sqrt(variance);
    }

    private double[] computeDominantPowers(double[] computeSpectralPowerDensity) {
        double dominantPowerFactor = computeDominantPowerTolerance(computeSpectralPowerDensity);
        double[] dominantPowers = new double[computeSpectralPowerDensity.length];

        for (int i = 0; i < computeSpectralPowerDensity.length; i++) {
            if (computeSpectralPowerDensity[i] > dominantPowerFactor) {
                dominantPowers[i] = computeSpectralPowerDensity[i];
            } else {
                dominantPowers[i] = 0;
            }

        }
        return dominantPowers;

    }


    private double[] createFrequencyAxis(int numvalues) {

        double[] computeFrequencyAxis = new double[numvalues];

        for (int i = 0; i < numvalues; i++) {
            // Spreads n points evenly from 0 to 0.5: with 8 values the steps are 0, 1/14, and so
            // on up to 7/14.
            computeFrequencyAxis[i] = i / (2.0 * (numvalues - 1));
        }
        return computeFrequencyAxis;
    }

    public double[] getInputMeasureValuesAsDouble()
    {
        // Widens each float to a double; needs a prior compute on a nonempty array, or
        // inputMeasureValues is null.
        double[] values = new double[inputMeasureValues.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = inputMeasureValues[i];
        }
        return values;
    }
}

package edu.cmu.casos.algorithms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.exception.MathInternalError;
import org.apache.commons.math3.exception.OutOfRangeException;
import org.apache.commons.math3.stat.StatUtils;

public class StatisticalNetworkMonitoring {

    static final NormalDistribution NORMAL_DISTRIBUTION = new NormalDistribution();

    public static class CusumValues {
        List<Double> decrease = new ArrayList<Double>();
        List<Double> increase = new ArrayList<Double>();

        public List<Double> getDecrease() {
            return decrease;
        }

        public List<Double> getIncrease() {
            return increase;
        }
    }

    /*
	 * To compute the Shewhart control line: the standard normal quantile at 1 - alpha / 2
	 */
    public static double computeShewhartControlLine(double alphaWithAdjustment) throws OutOfRangeException {
        // For example, alpha 0.05 gives the 0.975 quantile, about 1.96.
        return NORMAL_DISTRIBUTION.inverseCumulativeProbability(1 - (alphaWithAdjustment / 2));
    }

    /**
     * Algorithm - generate Z values
     * 1. 	Use column 1, 2, …, CT as the training data to calculate mean μ and the standard deviation σ.
     * 2. 	Compute Zi = (Ci – μ)/ σ
     */
    public static double[] computeZValues(int windowSize, double[] data) throws MathInternalError {
        // At least one point beyond the training window is needed; otherwise this returns null.
        // Overwrites data in place and returns the same array.
        if (windowSize >= data.length) return null;
        double mean = StatUtils.mean(data, 0, windowSize);
        // Uses the sample variance with divisor n-1; a constant window gives sd 0, and every value
        // becomes 0 to avoid dividing by zero.
        double variance = StatUtils.variance(data, mean, 0, windowSize);
        double sd = Math.sqrt(variance);
        if (sd == 0) {
            Arrays.fill(data, 0);
        } else {
            for (int i = 0; i < data.length; ++i) {
                data[i] = (data[i] - mean) / sd;
            }
        }
        return data;
    }

    /*
     * To compute the CUSUM values
	 */
    public static CusumValues computeCusumValues(double[] data, double shift, double controlLine) {
        CusumValues result = new CusumValues();
        double s = shift;    // shift
        double heightPos = 0;
        double heightNeg = 0;
        boolean increase = true;
        boolean decrease = true;
        for (int i = 0; i < data.length; ++i) {
            // Each side stops accumulating once it crosses the control line, so its list ends at
            // the first alarm and may be shorter than data.
            if (increase) {
                // heightPos(i) = Max[0, data(i) – s/2 + heightPos(i-1)]
                heightPos = Math.max(0, data[i] - s / 2 + heightPos);
                result.increase.add(heightPos);
                if (heightPos > controlLine) increase = false;
            }
            if (decrease) {
                // heightNeg(i) = Max[0, -data(i) – s/2 + heightNeg(i-1)]
                heightNeg = Math.max(0, -data[i] - s / 2 + heightNeg);
                result.decrease.add(heightNeg);
                if (heightNeg > controlLine) decrease = false;
            }
        }
        return result;
    }

    /**
     * To compute the EWMA control line
     *
     * @throws OutOfRangeException
     */
    public static Double computeEWMAControlLine(double alphaWithAdjustment, double lambda) throws OutOfRangeException {
        // The EWMA limit scales the Shewhart line by sqrt(lambda/(2-lambda)); for example, lambda
        // 0.2 gives a factor of 1/3.
        return computeShewhartControlLine(alphaWithAdjustment) * Math.sqrt(lambda / (2 - lambda));
    }

    /**
     * Algorithm - generate EWMA values
     * 1. 	Use column 1, 2, …, CT as the training data to calculate mean μ and the standard deviation σ.
     * 2. 	Compute Zi = (Ci – μ)/ σ
     */
    public static double[] computeEWMAValues(int windowSize, double[] data, double lambda) throws MathInternalError {
        if (windowSize >= data.length) return null;
        double mean = StatUtils.mean(data, 0, windowSize);
        double variance = StatUtils.variance(data, mean, 0, windowSize);
        double sd = Math.sqrt(variance);
        if (sd == 0) {
            Arrays.fill(data, 0);
        } else {
            for (int i = 0; i < data.length; ++i) {
                data[i] = (data[i] - mean) / sd;
            }
            /* compute EWMA formula */
            double ewma = 0;
            data[0] = ewma;
            for (int i = 1; i < data.length; ++i) {
                // Blends with data[i-1], which already holds the previous EWMA value because the
                // array is overwritten in place.
                ewma = lambda * data[i] + (1 - lambda) * data[i - 1];
                data[i] = ewma;
            }
        }
        return data;
    }

}

package edu.cmu.casos.algo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math.MathException;
import org.apache.commons.math.complex.Complex;
import org.apache.commons.math.distribution.NormalDistributionImpl;
import org.apache.commons.math.stat.StatUtils;
import org.apache.commons.math.transform.FastFourierTransformer;

/**
 * Statistical monitoring of network measures over time (control charts,
 * cumulative sums, EWMA and Fourier transform).
 */
public class StatisticalNetworkMonitoring
{

	/**
	 * Standard normal distribution (Z-values have mean = 0, and std = 1).
	 */
	static final NormalDistributionImpl NORMAL_DISTRIBUTION = 
			new NormalDistributionImpl();


	/**
	 * Computes the control limits for Shewhart's control chart method
	 * FIXME: there should be an option to user user-defined percentage
	 * 
	 * @param alpha (e.g., 0.0027 for 3 sigma control limit)
	 * @throws MathException 
	 */
	public static double computeShewhartControlLine(double alpha) throws MathException
	{
		// Two-sided limit: alpha 0.0027 gives about 3.0.
		return NORMAL_DISTRIBUTION.inverseCumulativeProbability(1.0 - alpha / 2.0);
	}

	/**
	 * Given a set of network statistics, computes the Z-values so we can use it in
	 * cumulative sums and control charts
	 * 
	 * @param numControlNetworks
	 * @param networkMeasures
	 * @return
	 * @throws MathException 
	 */
	public static double[] computeZValues(int numControlNetworks, double[] networkMeasures) throws MathException
	{
		if (numControlNetworks >= networkMeasures.length)
			throw new MathException("More control networks than total networks.", new Object[0]);
		// Mean and variance come from the first numControlNetworks entries only; every entry is
		// then standardized in place, so the caller's array is overwritten.
		double meanControl = StatUtils.mean(networkMeasures, 0, numControlNetworks);
		double sdControl = Math.sqrt(StatUtils.variance(networkMeasures, meanControl, 0, numControlNetworks));
		for(int i = 0; i < networkMeasures.length; i++)
		{
			 networkMeasures[i] =  (networkMeasures[i] - meanControl) / sdControl;
		}
		return networkMeasures;
	}

	public static class CusumValues
	{
		List<Double> decrease, increase;
		
		public List<Double> getDecrease()
		{
			return decrease;
		}
		
		public List<Double> getIncrease()
		{
			return increase;
		}
		
		public CusumValues()
		{
			decrease = new ArrayList<Double>();
			increase = new ArrayList<Double>();
			
		}
	}
	
	/**
	 * Computes the upper and lower cumulative sums, each until it exceeds the
	 * threshold.
	 * 
	 * @param tNumbers
	 * @param slack
	 * @param threshold
	 * @return
	 */
	public static CusumValues computeCusumValues(double[] tNumbers, double slack, double threshold)
	{
		CusumValues result = new CusumValues();
		double k = slack;
		boolean increase = true, decrease = true;
		double lastC1 = 0, lastC2 = 0;
		for(int i = 0; i < tNumbers.length; i++)
		{
			if (increase)
			{
				// Upper sum c1 = max(0, z - k/2 + previous c1): slack 1, z 2, previous 0 give 1.5.
				// Each side stops adding values once it passes threshold, so the two lists can be
				// shorter than the input and differ in length.
				double c1 = Math.max(0, tNumbers[i] - k / 2.0 + lastC1);
				result.increase.add(c1);
				if (c1 > threshold)
					increase = false;
				lastC1 = c1;
			}
			if (decrease)
			{
				double c2 = Math.max(0, - tNumbers[i] - k / 2.0 + lastC2);
				result.decrease.add(c2);
				if (c2 > threshold)
					decrease = false;
				lastC2 = c2;
			}
		}
		return result;
	}
	
	public static Double computeEWMAControlLine(double alpha, double lambda) throws MathException
	{
		// Limit is L * sqrt(lambda / (2 - lambda)): lambda 0.2 gives a factor of 1/3, so a 3-sigma
		// limit becomes about 1.0.
		return computeShewhartControlLine(alpha) * Math.sqrt(lambda / (2.0 - lambda));
	}
	
	/**
	 * Computes the exponentially weighted moving average of the standardized
	 * network measures.
	 * 
	 * @param numControlNetworks
	 * @param networkMeasures
	 * @param lambda
	 * @return
	 * @throws MathException
	 */
	public static double[] computeEWMAValues(int numControlNetworks, double[] networkMeasures, double lambda) throws MathException
	{
		if (numControlNetworks >= networkMeasures.length)
			throw new MathException("More control networks than total networks.", new Object[0]);

		// 1. standardize values as Z-values
		double meanControl = StatUtils.mean(networkMeasures, 0, numControlNetworks);
		double sdControl = Math.sqrt(StatUtils.variance(networkMeasures, meanControl, 0, numControlNetworks));
		for(int i = 0; i < networkMeasures.length; i++)
		{
			 networkMeasures[i] =  (networkMeasures[i] - meanControl) / sdControl;
		}
		// 2. Exponentially weight the moving average
		// first value is set as the control value
		networkMeasures[0] = 0.0;
		for(int i = 1; i < networkMeasures.length; i++)
		{
			// Each value blends the current Z-value with the previous smoothed value; lambda 1
			// leaves the Z-values unsmoothed.
			networkMeasures[i] =  lambda * networkMeasures[i] + (1.0 - lambda) * networkMeasures[i - 1];
		}
		return networkMeasures;
	}

	/**
	 * Compute Fourier transform of the network measures, padded with zeros to
	 * a power of two length.
	 * 
	 * @param networkMeasures
	 * @param inverse
	 * @param magnitude
	 * @return
	 */
	public static double[] computeFourier(double[] networkMeasures, boolean inverse, boolean magnitude)
	{
		FastFourierTransformer r = new FastFourierTransformer();
		int ns = networkMeasures.length;
		double x[];
		// Lengths that are not a power of two are padded up with zeros, at least to 2: length 5
		// becomes 8.
		if (!FastFourierTransformer.isPowerOf2(ns))
		{

			int ns2 = 2;
			while (ns > ns2)
				ns2 *= 2;
			x = new double[ns2];
			double y[] = new double[ns2];
			for (int i = 0; i < networkMeasures.length; i++)
			{
				x[i] = networkMeasures[i];
				y[i] = networkMeasures[i];
			}
			x = y;
		}
		else
		{
			x = new double[networkMeasures.length];
			for (int i = 0; i < networkMeasures.length; i++)
			{
				x[i] = networkMeasures[i];
			}
		}
		try
		{
			Complex[] y;
			if (!inverse)
				y = r.transform2(x);
			else
				y = r.inversetransform2(x);
			// With magnitude each output is the modulus of the complex result; otherwise only the
			// real part is kept.
			for (int i = 0; i < y.length; i++)
				x[i] = magnitude ?  Math.sqrt(((y[i].getReal()) * (y[i].getReal())) + (y[i].getImaginary()) * (y[i].getImaginary())) : y[i].getReal();
		}
		catch (IllegalArgumentException e)
		{
			// On IllegalArgumentException the trace is printed and x is returned without the
			// transform.
			e.printStackTrace();
		}
		return x;
	}
}

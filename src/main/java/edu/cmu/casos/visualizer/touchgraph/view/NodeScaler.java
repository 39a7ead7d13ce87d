package edu.cmu.casos.visualizer.touchgraph.view;

import java.util.Collection;

/**
 * scales node values from a range of unscaled values which occur in the input to a range of scaled values for output
 */

public class NodeScaler
{
	/**
	 * Both bounds are 0 until setScale is called.
	 */
	public double maximumUnscaledValue;
	double minimumUnscaledValue;
	private double maximumScaledValue;
	private double minimumScaledValue;
	protected boolean useLogScale;

	public NodeScaler()
	{
		useLogScale = false;
	}

	/**
	 * set the unscaled scale to a range
	 */
	public void setScale(Collection<Double> c)
	{
		// The bounds start inverted so the first value sets both. An empty collection leaves them
		// inverted, and every getScaledValue call then throws.
		maximumUnscaledValue = -Double.MAX_VALUE;
		minimumUnscaledValue = Double.MAX_VALUE;
		for(Double d : c)
		{
			double dub = d.doubleValue();
			maximumUnscaledValue = Math.max(maximumUnscaledValue, dub);
			minimumUnscaledValue = Math.min(minimumUnscaledValue, dub);
		}
	}

	/**
	 * set the scaled range (low to high values)
	 */
	public void setMaximumScaledValue(double scaledValue)
	{
		maximumScaledValue = scaledValue;
	}

	public void setMinimumScaledValue(double scaledValue)
	{
		minimumScaledValue = scaledValue;
	}

	/**
	 * returns the scaled value
	 */
	public double getScaledValue(double unscaledValue)
	{
		// scaled to sqrt of the range
		String errorMessage = "Given unscaled value " + unscaledValue;
		// Values outside the setScale range throw rather than being clamped.
		if(unscaledValue < minimumUnscaledValue)
		{
			throw new RuntimeException(errorMessage +
					" is less than minimum unscaled value " + minimumUnscaledValue);
		}
		else
		{
			if(unscaledValue > maximumUnscaledValue)
			{
				throw new RuntimeException(errorMessage +
					" is greater than maximum unscaled value " + maximumUnscaledValue);
			}
		}
		
        // Square-root mapping. With range 0..100 scaled to 10..50, the value 25 gives fraction
        // 0.25, sqrt 0.5, result 30.
        double fractionalDistance = maximumUnscaledValue == minimumUnscaledValue ? 0D : (unscaledValue - minimumUnscaledValue) / (maximumUnscaledValue - minimumUnscaledValue);
        double sqrt = Math.pow(fractionalDistance, 0.5D);
        return minimumScaledValue + (maximumScaledValue - minimumScaledValue) * sqrt;
	}

	/**
	 * scales to a log scale
	 */
	public double getLogScaledValue(double d)
	{
		// do not scale if some of the values are negative
		if(minimumUnscaledValue < 0D)
			return 3D;

		if(d == 0D)
			return 3D;

		double scale = 1D;
		// When the maximum is at most 1, everything is multiplied by 10 before taking logs.
		if(maximumUnscaledValue <= 1D)
			scale = 10D;

		double logHigh = Math.log(maximumUnscaledValue * scale);
		// A minimum of 0 is replaced by 1e-7 for the log's low end, since log(0) is unbounded.
		double logLow = !(minimumUnscaledValue == 0D) ? Math.log(minimumUnscaledValue * scale) : Math.log(1.0E-007D * scale);
		d *= scale;
		
		String errorMessage = "Given unscaled value " + d;
		if(d < minimumUnscaledValue * scale)
		{
			throw new RuntimeException(errorMessage +
					" is less than minimum unscaled value " + minimumUnscaledValue);
		}
		else
		{
			if(d > maximumUnscaledValue * scale)
			{
				throw new RuntimeException(errorMessage +
					" is greater than maximum unscaled value " + maximumUnscaledValue);
			}
		}
	
        // With range 1..100 scaled to 10..50, d = 10 gives ln10/ln100 = 0.5, sqrt 0.707, result
        // about 38.3.
        double fractionalDistance = logHigh == logLow ? 0D : (Math.log(d) - logLow) / (logHigh - logLow);
        double dValue = Math.pow(fractionalDistance, 0.5D);
        return minimumScaledValue + (maximumScaledValue - minimumScaledValue) * dValue;
	}

	/**
	 * returns the higher value on the scaled scale 
	 */
	public double getMaximumScaledValue()
	{
		return maximumScaledValue;
	}

	/**
	 * returns the low value on the scaled scale
	 */
	public double getMinimumScaledValue()
	{
		return minimumScaledValue;
	}
	
	public void setUseLogScale(boolean flag)
	{
		useLogScale = flag;
	}
}

/*
 * TimingInfo for a String message, whose getMessage returns the same string as getString. Both
 * fields are validated once at construction, and no setter is public.
 */
package edu.cmu.casos.logging;

public class TimingStringInfo implements TimingInfo
{
	private String string = null;
	/**
	 * This holds -1 only until the constructor runs, because the setter rejects negatives; zero is
	 * allowed.
	 */
	private long milliseconds = -1;
	
	public TimingStringInfo(String string,
		long milliseconds)
	{
		this.setString(string);
		this.setMilliseconds(milliseconds);
	}
	
	/**
	 * Reads the timer's duration once; a negative duration throws IllegalArgumentException.
	 */
	public TimingStringInfo(String string, ExecutionTimer timer)
	{
		this(string,timer.getDurationMillisecondsLong());
	}
	
	public String getString()
	{
		return string;
	}

	public long getMilliseconds()
	{
		return milliseconds;
	}
	
	public Object getMessage()
	{
		return string;
	}
	
	private void setString(String string)
	{
		if (string == null)
		{
			throw new NullPointerException("The input string cannot be null");
		}
		this.string = string;
	}
	
	private void setMilliseconds(long milliseconds)
	{
		if (milliseconds < 0)
		{
			throw new IllegalArgumentException("The number of milliseconds cannot be negative.");
		}
		this.milliseconds = milliseconds;
	}
}

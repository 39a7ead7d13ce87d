/*
 * Pairs a timed message object with its duration in milliseconds.
 */
package edu.cmu.casos.logging;

public interface TimingInfo
{
	public long getMilliseconds();
	public Object getMessage();
}

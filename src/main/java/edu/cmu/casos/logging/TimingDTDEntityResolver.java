/*
 * Entity resolver bound to the timing DTD file name and resource location.
 */
package edu.cmu.casos.logging;

public final class TimingDTDEntityResolver extends GenericEntityResolver
{
	public TimingDTDEntityResolver()
	{
		super(TimingDTD.TIMING_DTD_FILE, TimingDTD.TIMING_DTD_FILE_LOCATION);
	}
}

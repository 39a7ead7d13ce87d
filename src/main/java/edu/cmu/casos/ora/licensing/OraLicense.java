/*
 * Wraps a single licensing-library License and hands its feature, dates, duration, version and
 * parameters straight through. Each date field is also offered as a LocalDate, parsed from a
 * slash-separated day/month/year string.
 */
package edu.cmu.casos.ora.licensing;

import cti.licensing.License;
import cti.licensing.LicenseParameter;

import java.time.LocalDate;
import java.util.List;

public class OraLicense {
	private License l = null;
	
	OraLicense(License l)
	{
		this.l = l;
	}
	public String feature()
	{
		return l.feature();
	}
	
	public String startDate()
	{
		return l.startDate();
	}
	
	/**
	 * Throws if the start date string is null, has fewer than three slash-separated fields, or has
	 * non-numeric or out-of-range parts.
	 */
	public LocalDate startLocalDate() throws Exception
	{
		return createDate(startDate());	
	}

	public String endDate()
	{
		return l.endDate();		
	}
	
	public LocalDate endLocalDate() throws Exception
	{
		return createDate(endDate());	
	}
	
	public String buildDate()
	{
		return l.buildDate();
	}
	
	public LocalDate buildLocalDate() throws Exception
	{
		return createDate(buildDate());	
	}
	
	public String duration()
	{
		return l.duration();
	}
	
	public String version()
	{
		return l.version();
	}
	
	public List<LicenseParameter> parameters()
	{
		return l.parameters();
	}

	@Override
	public String toString()
	{
		// Each date is appended only if it parses; when parsing throws, that date and its trailing
		// space are left out, so the field count in the result can vary.
		String r = new String();
		r += feature() + " ";

		try
		{
			r += this.startLocalDate().toString() + " ";
		}
		catch (Exception e)
		{
			
		}
		
		try
		{
			r += this.endLocalDate().toString() + " ";
		}
		catch (Exception e)
		{
			
		}
		
		try
		{
			r += this.buildLocalDate().toString() + " ";		
		}
		catch (Exception e)
		{
			
		}

		r += duration() + " ";
		r += version();
		
		return r;
	}
	/**
	 * The fields are read as day, month and year, in that order. Any fields after the third are
	 * ignored. A non-numeric part throws NumberFormatException from parseInt, and an impossible
	 * day or month throws from LocalDate.of.
	 */
	private LocalDate createDate(String d) throws Exception
	{
		if (d == null)
			throw new Exception("NULL Date String");
		String[] s = d.split("/");
		if (s.length < 3)
			throw new Exception("Date invalid format " + d);
		
		return LocalDate.of(Integer.parseInt(s[2]),Integer.parseInt(s[1]), Integer.parseInt(s[0]));		
	}
	
}

/*
 * Checked exception with only a no-argument constructor, so no message.
 */
package edu.cmu.casos.ora.gui.reports.panels.components;

public class ImmediateImactDegreeListNotSortedException extends Exception
{
	public ImmediateImactDegreeListNotSortedException()
	{
		super();
	}
}

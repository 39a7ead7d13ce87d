/*
 * Lets an object supply its own tooltip text.
 */
package edu.cmu.casos.Utils;

public interface ToolTipProvider
{
	String getToolTipText();
}

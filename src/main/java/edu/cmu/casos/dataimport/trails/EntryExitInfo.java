/*
 * Plain data holder: an existence flag plus an optional fixed name or column index.
 */
package edu.cmu.casos.dataimport.trails;

public class EntryExitInfo {
	public boolean exists;
	public String fixedName;
	public Integer columnIndex;
}

package edu.cmu.casos.dataimport.trails;

import edu.cmu.casos.metamatrix.NodesetInfo;

/**
 * Where the ego of each trails row comes from: a column, or one fixed ego name.
 */
public class EgoInfo {
	public NodesetInfo nodesetInfo;
	/**
	 * Defaults to 0, and fixedEgoName defaults to null.
	 */
	public int egoColumnIndex;
	public String fixedEgoName;
}

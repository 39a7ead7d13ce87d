/*
 * Defines trial limit profiles. `STUDENT` caps node sets at 2000 and sets the limit flag. `NONE`
 * stores -1 with the flag off. Both profiles allow GIS.
 */
package edu.cmu.casos.ora;

/**
 * Limitations of Ora trial versions.
 *
 */
public enum OraTrialLimits {
	STUDENT(2000, true, true),
	NONE(-1, false, true);
	
	/**
	 * The constructor always overwrites these initial values. For `NONE`, the -1 means nothing
	 * unless `hasNodesetLimit` is true.
	 */
	private int nodesetLimit = -1;
	private boolean hasNodesetLimit = false;
	private boolean allowGIS = true;
			
	private OraTrialLimits(int nodesetLimit, boolean hasNodesetLimit, boolean allowGIS) {
		this.nodesetLimit = nodesetLimit;
		this.hasNodesetLimit = hasNodesetLimit;
		this.allowGIS = allowGIS;
	}
	
	public int getNodesetLimit() {
		return this.nodesetLimit;
	}
	
	public boolean hasNodesetLimit() {
		return hasNodesetLimit;
	}
	
	public boolean isAllowGIS() {
		return allowGIS;
	}
}

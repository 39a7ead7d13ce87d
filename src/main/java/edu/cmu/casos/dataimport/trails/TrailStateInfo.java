/*
 * Per-trail import settings: an existing trail or new id, target nodeset, and where target names
 * come from.
 */
package edu.cmu.casos.dataimport.trails;

import edu.cmu.casos.metamatrix.NodesetInfo;

public class TrailStateInfo
{
	public EgoNodesetTrail existingTrail;
	public Integer targetNodeColumnIndex;
	public String fixedTargetName;
	public NodesetInfo targetNodesetInfo;
	public EntryExitInfo entryInfo;
	public EntryExitInfo exitInfo;
	public String newTrailId;
}

package edu.cmu.casos.metamatrix.interfaces;

import java.util.List;
import java.util.Map;

/**
 * Identity of a measure: its id, the elements it was computed on and its parameters.
 */
public interface IMeasureIdentity extends Comparable<IMeasureIdentity> {
	public String getId();
	public List<IDynamicMetaNetworkElement> getElements();
	public Map<String, String> getParameters();
}

package edu.cmu.casos.metamatrix.interfaces;

import java.util.Collection;

/**
 * The ISourceContainer allows a collection of sources to be managed by the
 * container.
 */
public interface ISourceContainer {
	/**
	 * Sources kept by id.
	 */
	public ISource getSource(String id);

	public void addSource(ISource s);

	public void removeSource(ISource source);

	public void clearSources();
	public Collection<? extends ISource> getSources();
	public boolean hasSources();
	public int getSourceCount();
}

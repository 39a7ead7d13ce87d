package edu.cmu.casos.metamatrix.interfaces;

import java.util.List;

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

	public void clearSourceList();

	public List<? extends ISource> getSourceList();
}

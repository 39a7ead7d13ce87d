package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.ISource;
import edu.cmu.casos.metamatrix.interfaces.ISourceContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The source list is created on the first add. Until then reads treat it as empty.
 */
public abstract class SourceContainer
	extends MetaMatrixElement
	implements ISourceContainer {

	private List<Source> sourceList;

	/**
	 * SourceContainer constructor comment.
	 */
	public SourceContainer() {
	}

	/**
	 * SourceContainer constructor comment.
	 */
	public SourceContainer(SourceContainer sourceContainer) {
		super(sourceContainer);

		if (sourceContainer.sourceList != null) {
			createSourceList();

			for (Source source: sourceContainer.sourceList)
				addSource(new Source(getMetaMatrix(), source));
		}
	}

	/**
	 * getSource method comment.
	 * 
	 * Returns the first source whose id matches, ignoring case.
	 */
	@Override
	public Source getSource(String id) {

		Source source = null;

		if (sourceList != null) {
			for (Source s: sourceList)
			{
				// Case-insensitive and first match wins. addSource does not check ids, so "A" and
				// "a" can both be stored.
				if (s.getId().equalsIgnoreCase(id)) {
					source = s;
					break;
				}
			}
		}

		return source;
	}

	/**
	 * getSource method comment.
	 */
	public Source getSource(int n) {
		// Throws when no source has been added yet, or when n is out of range.
		return sourceList.get(n);
	}
	
	/**
	 * addSource method comment.
	 */
	@Override
	public void addSource(ISource source) {

		createSourceList();
		// The argument must be a Source, or the cast throws. Duplicates are kept.
		sourceList.add((Source)source);

		setDirtyBit();
	}

	/**
	 * removeSource method comment.
	 */
	@Override
	public void removeSource(ISource source) {

		if (sourceList != null) {
			sourceList.remove(source);
			// The dirty bit is set even when the source was not in the list.
			setDirtyBit();
		}
	}

	/**
	 * clearSourceList method comment.
	 */
	@Override
	public void clearSourceList() {

		if (sourceList != null) {
			sourceList.clear();
			setDirtyBit();
		}
	}

	/**
	 * getSourceList method comment.
	 */
	@Override
	public List<Source> getSourceList() {
		// When nothing has been added, the returned list is new, and adding to it does not reach
		// this container.
		return (sourceList == null ? new ArrayList<Source>() : sourceList);
	}

	/**
	 * getSourceArray method comment.
	 */
	public Source[] getSourceArray() {
		List<Source> list = getSourceList();
		return list.toArray(new Source[list.size()]);
	}

	/**
	 * hasSources method comment.
	 */
	public boolean hasSources() {
		return (sourceList != null && ! sourceList.isEmpty());
	}


	/**
	 * getSourceCount method comment.
	 * 
	 * @return int
	 */
	public int getSourceCount() {
		int n = 0;

		if (sourceList != null)
			n = sourceList.size();

		return n;
	}


	/**
	 * createSourceList method comment.
	 */
	private void createSourceList() {
		if (sourceList == null)
			sourceList = new ArrayList<Source>();
	}

	/**
	 * copySources method comment.
	 */
	public void copySources(SourceContainer other) {

		if (other.sourceList != null) {
			createSourceList();

			// The copies attach to this container's matrix and are appended after any existing
			// sources.
			for (Source source: other.sourceList)
				addSource(new Source(getMetaMatrix(), source));
		}
	}
	
}

package edu.cmu.casos.automap;

/**
 * classes implementing this interface are notified (via thesaurusChanged()) whenever a {@link Thesaurus} is changed.
 * To use classes implementing this interface the method {@link Thesaurus}.addThesaurusChangeListener() must be called.
 *
 */
public interface ThesaurusChangeListener
{
	/**
	 * Called synchronously after addEntry, addEntries and clear. setEntries triggers a single
	 * call.
	 */
	public void thesaurusChanged();
}

/*
 * Callback MMCatThesaurus invokes on each registered listener after replacing or clearing entries.
 */
package edu.cmu.casos.automap;

public interface MMCatThesChangeListener
{
  void mMCatThesChanged();
}

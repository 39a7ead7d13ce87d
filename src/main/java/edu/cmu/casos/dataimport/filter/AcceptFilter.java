package edu.cmu.casos.dataimport.filter;

import gnu.trove.set.hash.THashSet;

import java.util.Collection;
import java.util.Set;

/**
 * By default everything is accepted. Once any object is added, only members of the set are
 * accepted. The collection constructor restricts even when the collection is empty, so it then
 * accepts nothing.
 */
public class AcceptFilter<T> {
  private boolean acceptAll;
  private final Set<T> acceptSet = new THashSet<T>();

  public AcceptFilter() {
    acceptAll = true;
  }

  /**
   * Create an accept filter where accept(T t) returns true iff
   * t is a member of collection.
   * @param collection Collections of objects to accept
   */
  public AcceptFilter(Collection<T> collection) {
    acceptAll = false;
    this.acceptSet.addAll(collection);
  }

  public void addAcceptObject(T t) {
    acceptAll = false;
    acceptSet.add(t);
  }

  /**
   * The set is kept; turning acceptAll back off restores membership checking with the same
   * contents.
   */
  public void setAcceptAll(boolean acceptAll) {
    this.acceptAll = acceptAll;
  }

  /**
   * @return Returns true if the set of objects to be accepted is
   * determined by membership. Otherwise all objects are accepted.
   */
  public boolean isRestrictive() {
    return !acceptAll;
  }

  /**
   * @param t Object to test
   * @return If acceptAll returns true, if t is a member of
   * the accept set.
   */
  public boolean accept(T t) {
    return acceptAll || acceptSet.contains(t);
  }
}

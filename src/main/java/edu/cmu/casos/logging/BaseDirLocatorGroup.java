/*
 * Collects BaseDirLocators in a priority-ordered TreeSet, rejecting any whose priority is already
 * taken and skipping invalid ones, so the one with the largest priority number can be picked.
 */
package edu.cmu.casos.logging;

import java.util.NoSuchElementException;
import java.util.TreeSet;

final class BaseDirLocatorGroup {

	private TreeSet<BaseDirLocator> treeSet;

	BaseDirLocatorGroup() {
		this.treeSet = new TreeSet<BaseDirLocator>();
	}

	boolean presentBaseDirLocator(BaseDirLocator baseDirLocator) {
		if ( baseDirLocator == null ) {
			throw new NullPointerException("The given baseDirLocator cannot be null");
		}

		// Equal priorities throw even when the new locator is invalid and would not be stored.
		for (BaseDirLocator baseDirLocatorElement : treeSet) {
			if ( baseDirLocator.getPriority() == baseDirLocatorElement.getPriority() ) {
				throw new IllegalArgumentException(
						"The given baseDirLocator has a priority that is equal to a baseDirLocator already in this group.\nThe offending baseDirLocator is: " +
								baseDirLocator);
			}
		}

		if (baseDirLocator.isValid()) {
			return treeSet.add(baseDirLocator);
		} else {
			return false;
		}
	}

	BaseDirLocator getHighestPriority() {
		if ( isEmpty() ) {
			throw new NoSuchElementException("The group is empty.");
		}

		// last() is the largest priority, e.g. 5 among locators with priorities 1 and 5.
		return treeSet.last();
	}

	boolean isEmpty() {
		return treeSet.isEmpty();
	}
}

/*
 * Abstract base for key-set filters that keeps the key-set model for subclasses; both accept
 * methods reject every item and every value collection unless a subclass overrides them.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.model.filter;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;

import java.util.Collection;

public abstract class KeySetFilter<ItemType> implements FilterFactory.IKeySetFilter<ItemType> {
	protected final KeySetModel<ItemType> keysetModel;

	public KeySetFilter(KeySetModel<ItemType> keysetModel) {
		this.keysetModel = keysetModel;
	}

	@Override
	public abstract boolean isEmpty();

	@Override
	public boolean accept(ItemType item) {
		return false;
	}

	@Override
	public boolean accept(Collection<String> propertyValues) {
		return false;
	}

}

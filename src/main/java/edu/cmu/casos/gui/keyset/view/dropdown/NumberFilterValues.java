/*
 * Plain holder for a two-part numeric filter: two operations with their values, joined by a
 * connector.
 */
package edu.cmu.casos.gui.keyset.view.dropdown;

import edu.cmu.casos.gui.keyset.filter.FilterFactory;

public class NumberFilterValues {
	public FilterFactory.NumberOperation firstOperation;
	public FilterFactory.Connector connector;
	public FilterFactory.NumberOperation secondOperation;
	public Float firstValue;
	public Float secondValue;
}

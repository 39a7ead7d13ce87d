/*
 * Extends the filter view with a Swing panel to display, filter setup from a grid view, and a get
 * and set pair for its filter controller.
 */
package edu.cmu.casos.gui.keyset.view;

import edu.cmu.casos.gui.keyset.controller.IKeySetFilterController;

import javax.swing.JPanel;

public interface IKeySetFilterViewControl<ItemType> extends IKeySetFilterView<ItemType> {

	JPanel getPanel();

	void initializeFilters(IKeySetGridView<ItemType> controller);

	void setKeySetFilterController(IKeySetFilterController<ItemType> controller);

	IKeySetFilterController<ItemType>  getKeySetFilterController();

}

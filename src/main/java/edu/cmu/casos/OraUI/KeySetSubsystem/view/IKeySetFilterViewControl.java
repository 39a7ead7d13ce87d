package edu.cmu.casos.OraUI.KeySetSubsystem.view;

import edu.cmu.casos.OraUI.KeySetSubsystem.controller.IKeySetFilterController;

import javax.swing.JPanel;

/**
 * A filter view that has its own panel and is wired to a grid view and a filter controller.
 */
public interface IKeySetFilterViewControl<ItemType> extends IKeySetFilterView<ItemType> {
    /**
     * The panel that shows this filter view.
     */
    public JPanel getPanel();

    /**
     * Initializes the view using a data source so the view can configure any tabs
     */
    public void initializeFilters(IKeySetGridView<ItemType> keySetGridView);

    /**
     * Pairs with getKeySetFilterController, which returns the controller set here.
     */
    public void setKeySetFilterController(IKeySetFilterController<ItemType> controller);

    public IKeySetFilterController<ItemType> getKeySetFilterController();
}

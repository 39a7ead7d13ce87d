package edu.cmu.casos.OraUI.KeySetSubsystem.view;

import edu.cmu.casos.OraUI.KeySetSubsystem.controller.IKeySetController;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory;

import javax.swing.JPanel;

/**
 * A filter view that also supplies its own panel and the AND/OR rule for combining its filters.
 */
public interface IKeySetFilterControlView extends IKeySetFilterView {
    public JPanel getPanel();

    /**
     * Implementations may register themselves back on the controller, so pass a non-null
     * controller.
     */
    public void setKeySetController(IKeySetController<?> theController);

    /**
     * Initializes the view using a data source so the view can configure any tabs
     */
    public void initializeFilters(IKeySetGridView<?> keySetGridView);

    /**
     * Tells callers whether the returned filters must all match or at least one must match.
     */
    public FilterFactory.Connector getFilterConnector();

    void setEnableFilterCreate(boolean enableFilterCreate);

    /**
     * If filtering out the properties used for filters is enabled then applying
     * the filters with that property selected will not filter out anything
     */
    public boolean isEnableFilterCreate();

}

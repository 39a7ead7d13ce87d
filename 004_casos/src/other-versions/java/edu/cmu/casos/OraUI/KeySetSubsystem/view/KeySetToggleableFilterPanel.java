/*
 * Presents two filter control views as a single IKeySetFilterControlView: a simple view shown when
 * the panel is collapsed and an advanced view shown when it is expanded. The mode field records
 * which view is active. Collapsing or expanding updates that field and tells the controller which
 * view to use. Queries such as the connector, the filters and the create flag read only the active
 * view, while setup, reset and enable calls go to both views. setKeySetController must run before
 * toggle, because toggle calls the controller without a null check, and it is also what first
 * applies the constructor's mode.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.view;

import edu.cmu.casos.OraUI.KeySetSubsystem.controller.IKeySetController;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.KeySetFilter;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.ToggleablePanel;

import java.awt.Container;
import java.util.List;

import javax.swing.JPanel;

public class KeySetToggleableFilterPanel extends ToggleablePanel implements IKeySetFilterControlView {
    private final Container parent;
    private final IKeySetFilterControlView simpleControl = new KeySetSimpleFilterPanel(),
                                           advancedControl = new KeySetFilterPanel();
    private IKeySetController<?> keySetController;
    private Mode mode;

    public static enum Mode { SIMPLE, ADVANCED };

    public KeySetToggleableFilterPanel(final Container parent, final Mode mode) {
        super(21);

        // The simple view is the collapsed content and the advanced view is the expanded content,
        // so the collapsed state corresponds to Mode.SIMPLE.
        super.setCollapsedComponent(simpleControl.getPanel());
        super.setExpandedComponent(advancedControl.getPanel());

        WindowUtils.setOpaqueRecursive(advancedControl.getPanel(), false);

        this.parent = parent;
        // The mode is only stored here; the panel is not collapsed or expanded until
        // setKeySetController calls setMode.
        this.mode = mode;
    }

    /** @return Mode of filter panel: SIMPLE/ADVANCED */
    public Mode getMode() { return mode; }

    /**
     * Goes through collapse or expand rather than assigning the field, so the panel state, the
     * mode and the controller's active view change together.
     */
    private void setMode(final Mode mode) {
        if ( mode == Mode.SIMPLE )
             collapse();
        else expand();
    }

    @Override
    public void collapse() {
        super.collapse();
        mode = Mode.SIMPLE;
        // The controller may still be unset at this point, so the view is registered only when one
        // exists.
        if ( keySetController != null )
            keySetController.setKeySetFilterControlView(simpleControl);
     }

    @Override
    public void expand() {
        super.expand();
        mode = Mode.ADVANCED;
        if ( keySetController != null )
            keySetController.setKeySetFilterControlView(advancedControl);
     }

    @Override
    public void toggle() {
        super.toggle();
        // Re-runs the filters so the grid reflects the filters of the view that has just become
        // active.
        keySetController.runFilters();
        parent.repaint();
     }

    @Override
    public FilterFactory.Connector getFilterConnector() {
        return getMode() == Mode.SIMPLE ? simpleControl.getFilterConnector() : advancedControl.getFilterConnector();
    }

    @Override
    public JPanel getPanel() { return this; }

    @Override
    public void initializeFilters(final IKeySetGridView<?> keySetGridView) {
        simpleControl.initializeFilters(keySetGridView);
        // Both views are initialized against the same grid, so switching modes later needs no
        // further setup.
        advancedControl.initializeFilters(keySetGridView);
     }

    @Override
    public void setKeySetController( final IKeySetController<?> keySetController ) {
        this.keySetController = keySetController;
        simpleControl.setKeySetController(keySetController);
        advancedControl.setKeySetController(keySetController);
        // Called after the controller is stored so that collapse or expand can register the
        // matching view with it.
        setMode(mode);
    }

    /** @return Filters of the currently active control */
    @Override
    public List<KeySetFilter> getFilters() {
        return getMode() == Mode.SIMPLE ? simpleControl.getFilters() : advancedControl.getFilters();
    }

    @Override
    public void resetFilters() {
        simpleControl.resetFilters();
        advancedControl.resetFilters();
    }

    @Override
    public void setEnableFilterCreate( final boolean enable ) {
        simpleControl.setEnableFilterCreate(enable);
        advancedControl.setEnableFilterCreate(enable);
    }

    @Override
    public boolean isEnableFilterCreate() {
        return getMode() == Mode.SIMPLE ? simpleControl.isEnableFilterCreate() : advancedControl.isEnableFilterCreate();
    }

}

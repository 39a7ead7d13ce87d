package edu.cmu.casos.OraUI.KeySetSubsystem.view;

import edu.cmu.casos.OraUI.KeySetSubsystem.controller.KeySetController;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetGridModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.List;

/**
 *
 * @param <KeySetModelType>
 *          the model of the group of items
 */
public interface IKeySetGridView<KeySetModelType extends KeySetModel<?>> extends IKeySetFilterView {
    /**
     * Grid view over a key set model, exposing its controller, models and column identities for
     * filter setup.
     */
    public KeySetController<?> getKeySetController();
    public KeySetModelType getKeySetModel();
    public KeySetGridModel<?> getKeySetGridModel();
    public List<IPropertyIdentity> getColumnNames();
    /**
     * Callers use this to redraw after filtering or sorting changes the visible rows.
     */
    void repaint();
}

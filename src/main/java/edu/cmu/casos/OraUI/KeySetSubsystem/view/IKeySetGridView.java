package edu.cmu.casos.OraUI.KeySetSubsystem.view;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetGridModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.List;

/**
 *
 * @param <ItemType>
 *          the items of the group
 */
public interface IKeySetGridView<ItemType> extends IKeySetFilterView<ItemType> {
    /**
     * Grid view over a key set model, exposing its models and column identities for
     * filter setup.
     */
    public KeySetModel<ItemType> getKeySetModel();
    public KeySetGridModel<ItemType> getKeySetGridModel();
    public List<IPropertyIdentity> getColumnNames();
    /**
     * Callers use this to redraw after filtering or sorting changes the visible rows.
     */
    void repaint();
}

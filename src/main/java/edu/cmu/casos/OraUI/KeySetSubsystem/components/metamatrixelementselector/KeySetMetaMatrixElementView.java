/*
 * Provides a generic grid view for meta-matrix elements. It holds one element as its item
 * container and builds a KeySetMetaMatrixElementModel, plus a grid sized from the grid model.
 * Columns come from the model's property names once a container is set. Property identities are
 * renamed through the model's identity container, and failures are reported in a dialog.
 * KeySetEdgeView replaces the model and locks its source and target columns.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.components.metamatrixelementselector;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetGrid;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetGridView;
import edu.cmu.casos.metamatrix.MetaMatrixElement;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public abstract class KeySetMetaMatrixElementView<T extends MetaMatrixElement> extends KeySetGridView<T> {
    public KeySetMetaMatrixElementView () {
    }

    public MetaMatrixElement getItemContainer () {
        return itemContainer;
    }

    /**
     * Only stores the reference, and getColumnNames depends on it being non-null.
     */
    public void setItemContainer(MetaMatrixElement itemContainer) {
        this.itemContainer = itemContainer;
    }

    /**
     * Delegates straight to the current model, so the model must already exist when this is
     * called.
     */
    public void setPropertyIdentityContainer (IPropertyIdentityContainer propertyIdentityContainer) {
        getKeySetModel().setPropertyIdentityContainer (propertyIdentityContainer);
    }

    @Override
    public KeySetMetaMatrixElementModel<T> getKeySetModel () {
        // This cast relies on createKeySetModel in subclasses returning a
        // KeySetMetaMatrixElementModel.
        return (KeySetMetaMatrixElementModel<T>) keySetModel;
    }

    @Override
    protected KeySetModel<T> createKeySetModel () {
        return new KeySetMetaMatrixElementModel<>();
    }

    @Override
    protected KeySetGrid<T> createKeySetGrid() {
        // The grid takes the grid model's current row and column counts, so keySetGridModel must
        // be built before the grid.
        return new KeySetMetaMatrixElementGrid<>(keySetGridModel.getRowCount(), keySetGridModel.getColumnCount());
    }

    @Override
    public List<IPropertyIdentity> getColumnNames () {
        List<IPropertyIdentity> propertyIdentities = new ArrayList<>();
        // No columns are shown until an item container is set.
        if (itemContainer != null) {
            propertyIdentities.addAll (getKeySetModel().getPropertyNames());
        }
        return propertyIdentities;
    }

    /**
     * Every cell is editable at this level, and subclasses override this to lock columns.
     */
    @Override
    public boolean isCellEditable (int nRow, int nColumn) {
        return true;
    }

    @Override
    public boolean isEditableIdentity (IPropertyIdentity propertyId) {
        return true;
    }

    @Override
    public boolean changeIdentity (IPropertyIdentity propertyId, String name, IPropertyIdentity.Type type) {
        // The type is applied even when the rename below fails.
        propertyId.setType (type);

        // A name that differs only in case counts as unchanged, so no rename is attempted.
        if (propertyId.getId().equalsIgnoreCase (name)) {
            return true;
        }

        try {
            // Any exception from the container is treated as a name clash, as the dialog text
            // says, and the single-valued flag is passed through unchanged.
            getKeySetModel().getPropertyIdentityContainer().changePropertyIdentity (propertyId.getId(), name, type, propertyId.isSingleValued());
            return true;
        } catch (Exception e) {
            JOptionPane.showMessageDialog (getRootPane(),
                    "<html>The attribute " + propertyId.getId() + " cannot be renamed to " + name + ".<br>An attribute with that name already exists.",
                    "Cannot Rename Attribute",
                    JOptionPane.ERROR_MESSAGE);
        }
        // Reached only after the dialog, so false means the rename failed even though the type
        // change stays.
        return false;
    }

    private MetaMatrixElement itemContainer;
}

/*
 * An abstract grid view that edits the property elements of one meta-matrix item container, using
 * a KeySetMetaMatrixElementModel as its key-set model and a KeySetMetaMatrixElementGrid as its
 * grid. Columns come from the model's property names, but only while an item container is set.
 * Every cell and identity is editable. Renaming an attribute goes through the model's property
 * identity container, after a check for duplicate names.
 */
package edu.cmu.casos.ora.gui.keyset.metamatrixelementselector;

import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.keyset.view.KeySetGrid;
import edu.cmu.casos.gui.keyset.view.KeySetGridView;
import edu.cmu.casos.metamatrix.MetaMatrixPropertyElement;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixPropertyElement;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public abstract class KeySetMetaMatrixElementView<T extends IMetaMatrixPropertyElement>
        extends KeySetGridView<T> {
	
	/**
	 * When this is null, getColumnNames returns an empty list, so the grid has no columns.
	 */
	private MetaMatrixPropertyElement itemContainer;

	public MetaMatrixPropertyElement getItemContainer() {
		return itemContainer;
	}

	public void setItemContainer(MetaMatrixPropertyElement itemContainer) {
		this.itemContainer = itemContainer;
	}	
	
    @Override
    public void reset() {
        super.reset();
        // The container is cleared after the superclass reset, so no columns show until a new
        // container is set.
        this.itemContainer = null;
    }
    
    public void setPropertyIdentityContainer(IPropertyIdentityContainer propertyIdentityContainer) {
        getKeySetModel().setPropertyIdentityContainer(propertyIdentityContainer);
    }
    
    @Override
    public KeySetMetaMatrixElementModel<T> getKeySetModel() {
        // The cast holds as long as keySetModel was built by createKeySetModel below.
        return (KeySetMetaMatrixElementModel<T>) this.keySetModel;
    }

    @Override
    protected KeySetModel<T> createKeySetModel() {
        return new KeySetMetaMatrixElementModel<T>();
    }
    
    @Override
    protected KeySetGrid<T> createKeySetGrid() {
        // The new grid takes its size from the grid model's current row and column counts.
        return new KeySetMetaMatrixElementGrid<T>(this.keySetGridModel.getRowCount(), this.keySetGridModel.getColumnCount());
    }    
	
    @Override
    public List<IPropertyIdentity> getColumnNames() {
    	List<IPropertyIdentity> columnNames = new ArrayList<IPropertyIdentity>();
        if (itemContainer != null) {
            columnNames.addAll(getKeySetModel().getPropertyNames());
        }
        return columnNames;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return true;
    }
    
    @Override
    public boolean isEditableIdentity(IPropertyIdentity identity) {
        return true;
    }

    @Override
    public boolean changeIdentity(IPropertyIdentity identity, String newName, IPropertyIdentity.Type newIdentityType, boolean confirmChange) {
        // The comparison ignores case, so renaming "Age" to "age" returns true and changes
        // nothing.
        if (identity.getId().equalsIgnoreCase(newName))
            return true;
        // A name already in the container is refused: an error dialog is shown, false is returned,
        // and the container is not touched.
        if (getKeySetModel().getPropertyIdentityContainer().getPropertyIdentity(newName) != null) {
            JOptionPane.showMessageDialog(getRootPane(), "<html>The attribute " + identity.getId() + " cannot be renamed to " + newName + ".<br>An attribute with that name already exists.", "Cannot Rename Attribute", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Any exception from the container's rename is printed and reported as false.
        try {
            getKeySetModel().getPropertyIdentityContainer().changePropertyIdentity(identity.getId(), newName, newIdentityType, confirmChange);
        } catch (Exception e) {
        	e.printStackTrace();
            return false;
        }
        return true;
    }    
}

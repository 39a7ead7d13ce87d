package edu.cmu.casos.ora.gui.dataimport.attributes;

import edu.cmu.casos.dataimport.table.TableColumn;
import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;
import edu.cmu.casos.ora.gui.dataimport.header.HorizontalHeaderControlPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one AttributeHeaderControl per header in a horizontal row. The node ID column is stored as
 * the superclass's ego index and left out of the selected attribute columns. Two methods preset
 * the type controls: one matches existing property identities by attribute name, the other takes a
 * list indexed by header ordinal.
 */
public class AttributeHeaderPanel extends HorizontalHeaderControlPanel<AttributeHeaderControl> {

	public AttributeHeaderPanel(HeaderListModel hlm) {
		super(hlm);
	}

	/**
	 * Returns a new control without calling initialize on it.
	 */
	protected AttributeHeaderControl createHeaderControl(Header column) {
		return new AttributeHeaderControl(column);
	}

	/**
	 * Stored as the ego index, so getSelectedAttributeColumns skips this column even when it is
	 * checked.
	 */
	public void setNodeIdColumn(Integer nodeIdColumn) {
		super.setEgoIndex(nodeIdColumn);
	}

	/**
	 * Keeps checked controls in columnControlList order and skips the ego header. An empty result
	 * means no attribute is chosen.
	 */
	public List<TableColumn> getSelectedAttributeColumns() {
		List<TableColumn> selectedColumns = new ArrayList<TableColumn>();
		for (AttributeHeaderControl columnControl : columnControlList) {
			if (columnControl.isSelected() && !isEgoHeader(columnControl)) {
				selectedColumns.add(columnControl.getColumn());
			}
		}
		return selectedColumns;
	}

	/**
	 * Copies type and multiplicity from the container's property identities whose id matches a control's attribute name.
	 *
	 * @param propertyIdentityContainer container holding the existing property identities
	 */

	public void initializePropertyTypes(IPropertyIdentityContainer propertyIdentityContainer)
	{
        for (AttributeHeaderControl columnControl : columnControlList) {
            // Matches on the text now in the name field, so a user edit changes which identity
            // matches. Controls with no match keep their current type and multiplicity.
            IPropertyIdentity matchingIdentity = propertyIdentityContainer.getPropertyIdentity(columnControl.getAttributeName());
            if (matchingIdentity != null) {
                columnControl.setAttributeType(matchingIdentity.getType());
                columnControl.setSingleValued(matchingIdentity.isSingleValued());
            }
        }
	}

	public void initialPropertyTypes(List<IPropertyIdentity.Type> types)
	{
        for (AttributeHeaderControl columnControl : columnControlList) {
            // Indexes the list by header ordinal, so the list needs an entry for every ordinal
            // present. Example: ordinals 0 to 3 need at least four types, or get throws
            // IndexOutOfBoundsException.
            columnControl.setAttributeType(types.get(columnControl.getHeader().getOrdinal()));
        }
	}
}

/*
 * Provides the column header of a nodeset attribute table. Left clicks sort the items by the
 * clicked attribute, toggling between ascending and descending on repeat clicks, and then re-run
 * the controller's filters. Right or middle clicks open a menu that renames, retypes or deletes
 * the attribute through dialogs, or makes it the nodeset's display attribute. Row 1 of the header
 * is kept for filters, so clicks there never sort and its tooltip describes filtering. The nodeset
 * being edited is obtained from the tool panel when the menu opens.
 */
package edu.cmu.casos.OraUI.MatrixEditor.Header;

import com.jidesoft.comparator.AlphanumComparator;

import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetColumnHeader;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetGridView;
import edu.cmu.casos.OraUI.mainview.datasets.view.IDatasetEditorToolPanel;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Comparator;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

@SuppressWarnings("serial")
public class NodesetColumnHeader extends KeySetColumnHeader<OrgNode> {

	/**
	 * The argument false is passed to the constructor of this shared comparator, which compares
	 * text values so that embedded numbers sort by numeric value.
	 */
	private static final AlphanumComparator ALPHANUM_COMPARATOR = new AlphanumComparator(false);

	private IDatasetEditorToolPanel toolPanel;

	/**
	 * Together with lastSortAscending, this remembers the previous sort so that a second click on
	 * the same column reverses the order; -1 means nothing has been sorted yet.
	 */
	private int lastSortColumn = -1;
	private boolean lastSortAscending = false;

	public NodesetColumnHeader(KeySetGridView<OrgNode> controller, IDatasetEditorToolPanel toolPanel) {
		super(controller);
		this.toolPanel = toolPanel;
	}

	public String getToolTipText(MouseEvent e) {
		if (inResizeZone) {
			return super.getResizeToolTip();
		}

		if (rowAtPoint(e.getPoint()) == 1) {
			return "<html>Select a filter to show only matching items.";
		}

		int column = columnAtPoint(e.getPoint());
        IPropertyIdentity item = getKeySetColumnHeaderGridModel().getColumnName(column);

		String toolTip = "";

		// The first branch checks whether the column name object is actually a String; otherwise
		// an attribute tooltip with its type is built.
		if ((Object) item instanceof String) {
			toolTip = new String("<html><b>" + item + "</b>");
		} else if (item instanceof IPropertyIdentity) {
            IPropertyIdentity propItem = item;
			toolTip = new String("<html><b>Attribute</b>: " + item + "<br>");
			toolTip += "Type: " + propItem.getType().getDisplayName() + "<br>";

			toolTip += "<br>Right-click to edit or delete.";
		}

		toolTip += "<br>Click to sort the values.";

		return toolTip;
	}

	public void mouseClicked(MouseEvent e) {
		// A left click in the resize zone goes to the inherited handler, which acts only on a
		// double-click; any other left click sorts, and any other button opens the popup menu.
		if (e.getButton() == MouseEvent.BUTTON1) {
			if (inResizeZone) {
				super.mouseClicked(e);
			} else {
				sortByColumn(e);
			}
		} else {
			showPopup(e);
		}
	}

	protected void sortByColumn(MouseEvent e) {
		if (rowAtPoint(e.getPoint()) == 1) {
			return;
		}
		int column = columnAtPoint(e.getPoint());
		if (column < 0) {
			return;
		}

        IPropertyIdentity name = getKeySetColumnHeaderGridModel().getColumnName(column);
		Comparator<OrgNode> c = null;
		// For example, clicking column 2 sorts it ascending, clicking it again sorts it
		// descending, and then clicking column 3 starts ascending again.
		if (column == lastSortColumn) {
			c = getComparator(name, !lastSortAscending);
			lastSortAscending = !lastSortAscending;
		} else {
			c = getComparator(name, true);
			lastSortAscending = true;
		}

		lastSortColumn = column;
		// Filters are re-run after sorting so that the filtered view is rebuilt from the newly
		// ordered item set.
		controller.getKeySetModel().sort(c);
		controller.runFilters();
	}

    protected Comparator<OrgNode> getComparator(IPropertyIdentity name, boolean ascending) {
		Comparator<OrgNode> comparator = null;
        final IPropertyIdentity id = name;

        final boolean sortAscending = ascending;
        // NUMBER attributes compare as Floats; every other type compares with the alphanumeric
        // comparator, and both flip the sign of the result for descending order.
        if (name.getType() == IPropertyIdentity.Type.NUMBER) {
			comparator = new Comparator<OrgNode>() {
				public int compare(OrgNode item1, OrgNode item2) {
					Float value1 = toFloat(item1);
					Float value2 = toFloat(item2);
					int result = value1.compareTo(value2);
					return sortAscending ? result : -result;
				}

				private Float toFloat(OrgNode item) {
					// Values that cannot be read or parsed get a sentinel: MAX_VALUE in ascending
					// order puts them last, and MIN_VALUE (the smallest positive float) under
					// descending order also puts them after positive values. For example, 3,
					// blank, 5 sorts to 3, 5, blank ascending and to 5, 3, blank descending.
					Float d = sortAscending ? Float.MAX_VALUE : Float.MIN_VALUE;
					try {
						d = Float.valueOf(controller.getKeySetModel().getPropertyValue(item, id));
					} catch (Exception e) {

					}
					return d;
				}
			};
		} else {
			comparator = new Comparator<OrgNode>() {
				public int compare(OrgNode item1, OrgNode item2) {
					int result = ALPHANUM_COMPARATOR.compare(controller.getKeySetModel().getPropertyValue(item1, id), controller.getKeySetModel().getPropertyValue(item2, id));
					return sortAscending ? result : -result;
				}
			};
		}
		return comparator;
	}

	protected void showPopup(MouseEvent e) {
		int column = columnAtPoint(e.getPoint());

		if (column < 0) {
			return;
		}
		
		JPopupMenu popup = new JPopupMenu();
        IPropertyIdentity propertyName = getKeySetColumnHeaderGridModel().getColumnName(column);

		// The panel's editor element is cast to Nodeset; the menu actions below act on that
		// nodeset.
		final Nodeset nodeset = (Nodeset) toolPanel.getEditorElement();
        // The edit, retype and delete items are added only when a column name object is present;
        // "Set as Display Attribute" is always added.
        if (propertyName instanceof IPropertyIdentity) {
            final IPropertyIdentity property = propertyName;

			JMenuItem name = new JMenuItem("Edit Attribute Name");
			name.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					editPropertyName(nodeset, property.getId());
				}
			});
			popup.add(name);

			JMenuItem type = new JMenuItem("Edit Attribute Type");
			type.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					editPropertyType(nodeset, property.getId());
				}
			});
			popup.add(type);

			JMenuItem delete = new JMenuItem("Delete Attribute");
			delete.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					deletePropertyName(nodeset, property.getId());
				}
			});
			popup.add(delete);
		}

		JMenuItem set = new JMenuItem("Set as Display Attribute");
		set.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				nodeset.setNodeTitlePropertyId(propertyName.toString());
			}
		});
		popup.add(set);

		popup.show(this, e.getX(), e.getY());

		repaint();

	}

	protected void deletePropertyName(Nodeset nodeset, String propertyName) {
		// Deletion goes ahead only on OK; closing the dialog or pressing Cancel leaves the
		// attribute in place.
		if (JOptionPane.showConfirmDialog(getRootPane(),
				"<html>Do you want to delete the attribute <b>" + propertyName + "</b>?",
				"Delete Attribute", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
			return;
		}

		nodeset.removePropertyIdentity(propertyName);
		toolPanel.updateEditor();
	}

	protected void editPropertyName(Nodeset n, String propertyName) {
		String newPropertyName = JOptionPane.showInputDialog(getRootPane(),
				"<html>Enter a new name for the attribute <b>" + propertyName+"</b>");

		// A cancelled input dialog returns null, so nothing changes; the attribute's type and
		// single-valued flag are carried over to the renamed attribute.
		if (newPropertyName != null) {
			try {
				IPropertyIdentity prop = n.getPropertyIdentity(propertyName);
				n.changePropertyIdentity(propertyName, newPropertyName, prop.getType(), prop.isSingleValued());

				toolPanel.updateEditor();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(getRootPane(), e.getMessage());
			}
		}
	}

	protected void editPropertyType(Nodeset n, String propertyName) {
		IPropertyIdentity.Type[] values = IPropertyIdentity.Type.values();
		IPropertyIdentity prop = n.getPropertyIdentity(propertyName);
		if (prop == null) {
			return;
		}

		// Offers every Type constant with the current type preselected; a cancelled dialog returns
		// null and the type is left as it was.
		IPropertyIdentity.Type newType = (IPropertyIdentity.Type) JOptionPane.showInputDialog(getRootPane(),
				"<html>Enter a new type for the attribute <b>" + propertyName + "</b>:",
				"Edit Attribute Type", JOptionPane.PLAIN_MESSAGE,
				null, values, prop.getType());

		if (newType != null) {
			prop.setType(newType);
		}
	}

	public int getLastSortColumn() {
		return lastSortColumn;
	}

	public boolean isLastSortAscending() {
		return lastSortAscending;
	}
}

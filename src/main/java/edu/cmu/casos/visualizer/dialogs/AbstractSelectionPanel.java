/*
 * Builds a panel of checkboxes, one for each item a subclass pulls from a MetaMatrix. Every box
 * starts checked, and the boxes sit in one column, or in two when there are more than five. update
 * must run first: it rebuilds the boxes and the checkbox-to-item map, which the select-all popup,
 * the listener helpers, selectItem and getSelectedItems all read. Clicking a box records an undo
 * entry and then runs the caller's action.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixPropertyElement;
import edu.cmu.casos.visualizer.undo.Undo;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public abstract class AbstractSelectionPanel<ItemType extends MetaMatrixPropertyElement> extends JPanel {
	/**
	 * With more items than this, the list is split across two columns.
	 */
	private static int TWO_PANE_MINIMUM = 5;
	private String tooltip = new String();
	private final Box leftBox;
	private final Box rightBox;

	public AbstractSelectionPanel() {
		leftBox = new Box(BoxLayout.Y_AXIS);
		rightBox = new Box(BoxLayout.Y_AXIS);
	}

	public void reset() {
		checkboxMap.clear();
	}

	/**
	 * A HashMap, so iteration order is not display order, and getSelectedItems returns items in no
	 * fixed order.
	 */
	private HashMap<JCheckBox, ItemType> checkboxMap = new HashMap<JCheckBox, ItemType>();

	public void showPopup(MouseEvent evt) {
		// Popup.
		JPopupMenu popup = new JPopupMenu();
		// These menu actions call setSelected, which fires item listeners but not the per-box
		// action, so the update callback does not run.
		JMenuItem item = new JMenuItem("Select All");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				for (Map.Entry<JCheckBox, ItemType> entry : checkboxMap.entrySet()) {
					entry.getKey().setSelected(true);
				}
			}
		});//item.addActionListener
		popup.add(item);
		item = new JMenuItem("De-Select All");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				for (Map.Entry<JCheckBox, ItemType> entry : checkboxMap.entrySet()) {
					entry.getKey().setSelected(false);
				}
			}
		});//item.addActionListener
		popup.add(item);

		popup.show(evt.getComponent(), evt.getX(), evt.getY());

	}//showPopup


	abstract protected List<ItemType> getItems(MetaMatrix matrix);

	/**
	 * Discards the old checkboxes, so listeners added earlier through the helper methods must be
	 * added again afterwards.
	 */
	public void update(MetaMatrix matrix, final Runnable action, String tooltip) {
		this.removeAll();
		checkboxMap.clear();
		this.leftBox.removeAll();
		this.rightBox.removeAll();
		List<ItemType> itemList = this.getItems(matrix);

		double column[] = {TableLayout.PREFERRED};
		double rows[] = {TableLayout.PREFERRED};
		TableLayout tlayout = new TableLayout(column , rows);
		tlayout.setHGap(10);
		this.setLayout(tlayout);
		this.add(leftBox, "0,0");
		int columnSize = itemList.size();
		// If more than some max size, add a second column;
		if (columnSize > TWO_PANE_MINIMUM) {
			tlayout.insertColumn(1, TableLayout.PREFERRED);
			this.add(rightBox, "1,0");
			// For example, 7 items give ceil(7/2.0)=4 in the left column and 3 in the right; with
			// 5 or fewer, every item goes left.
			columnSize = (int) Math.ceil((float)itemList.size()/2.0);
		}//if
		int i = 0;
		for (ItemType element : itemList) {
			if (i<columnSize) {
				this.addItem(element, action,leftBox);
			}//if
			else {
				this.addItem(element,action,rightBox);
			}//else
			i++;
		}//for

		this.validate();
		this.repaint();
	}//update

	private void addItem(final ItemType element,
			final Runnable function, Box box) {
		JCheckBox cbMetaMatrix = new JCheckBox(element.getId());
		cbMetaMatrix.setOpaque(false);
		cbMetaMatrix.setToolTipText(tooltip);
		checkboxMap.put(cbMetaMatrix, element);
		cbMetaMatrix.setSelected(true);
		box.add(cbMetaMatrix);
		cbMetaMatrix.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					JCheckBox checkBox = (JCheckBox) e.getSource();
					// Records doClick on this box, so undoing re-clicks it and flips its state
					// back; a failed reflective lookup is only printed, and the action still runs.
					Undo.push(
							checkBox.getClass().getMethod("doClick"),
							new Object[]{},
							checkBox);
					Undo.buildIgnoreEntry();
				} catch (Exception ex) {
					ex.printStackTrace();

				}
				// A null action is allowed; the click then only toggles the box and records undo.
				if(function!=null){
					function.run();
				}
			}
		});
	}

	public void addMouseListenerToCheckboxes(MouseListener l) {
		for (Map.Entry<JCheckBox, ItemType> entry : checkboxMap.entrySet()) {
			entry.getKey().addMouseListener(l);
		}//for
	}//addMouseListenerToCheckboxes

	public void selectItem(ItemType that, boolean status) {
		for (Map.Entry<JCheckBox, ItemType> entry : checkboxMap.entrySet()) {
			// Compares with equals, so every box whose item equals the argument changes; a null
			// argument throws.
			if (that.equals(entry.getValue())) {
				entry.getKey().setSelected(status);
			}//if
		}//for
	}//selectItem

	/**
	 * Item listeners also fire on programmatic changes such as Select All or selectItem.
	 */
	public void addItemListenerToCheckboxes(ItemListener l) {
		for (Map.Entry<JCheckBox, ItemType> entry : checkboxMap.entrySet()) {
			entry.getKey().addItemListener(l);
		}//for
	}//addItemListenerToCheckboxes

	public void removeItemListenerToCheckboxes(ItemListener l) {
		for (Map.Entry<JCheckBox, ItemType> entry : checkboxMap.entrySet()) {
			entry.getKey().removeItemListener(l);
		}//for
	}//removeItemListenerToCheckboxes

	/**
	 * Builds a new list on each call, empty if update has not run or nothing is checked.
	 */
	public List<ItemType> getSelectedItems() {
		List<ItemType> itemList = new ArrayList<ItemType>();
		for (Map.Entry<JCheckBox, ItemType> entry : checkboxMap.entrySet()) {
			JCheckBox checkBox = entry.getKey();
			if (checkBox.isSelected()) {
				itemList.add(entry.getValue());
			}//if
		}//for
		return itemList;
	}//getSelectedItems



}//class

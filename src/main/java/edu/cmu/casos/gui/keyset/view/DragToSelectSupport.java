/*
 * Lets the user set or clear the selection of many key-set items by pressing on a grid header cell
 * and dragging across its neighbours. The constructor attaches press and drag listeners to the
 * header. A press records the starting index, flips that item's selection and keeps the new value.
 * Each later drag applies that same value to the visible items between the start and the pointer.
 * The model must be set before the first press, and an optional ICanSelect veto is checked on both
 * events.
 */
package edu.cmu.casos.gui.keyset.view;

import edu.cmu.casos.gui.keyset.model.KeySetModel;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.SwingConstants;

import net.sf.jeppers.grid.JGridHeader;

public class DragToSelectSupport<ItemType> {

	public interface ICanSelect {
		boolean allow();
	}

	final private JGridHeader gridHeader;
	final private int orientation;
	private int startingIndex;
	private boolean startingValue;
	private boolean dragActive;
	private KeySetModel<ItemType> keySetModel;
	private ICanSelect canSelect;

	public DragToSelectSupport(JGridHeader gridHeader, int orientation) {
		this.gridHeader = gridHeader;
		this.orientation = orientation;
		this.register();
	}

	public void setKeySetModel(KeySetModel<ItemType> keySetModel) {
		this.keySetModel = keySetModel;
	}

	public void setCanSelect(ICanSelect canSelect) {
		this.canSelect = canSelect;
	}

	/**
	 * With no veto installed, selection is always allowed.
	 */
	public boolean canSelect() {
		return null == this.canSelect || this.canSelect.allow();
	}

	private void register() {
		this.gridHeader.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				handleMousePressed(e);
			}
		});

		this.gridHeader.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				handleMouseDragged(e);
			}
		});
	}

	private void handleMouseDragged(MouseEvent e) {
		// A drag only acts if its press started one, so dragging with another button or after a
		// vetoed press changes nothing.
		if (!this.dragActive || !this.canSelect()) {
			return;
		}
		int dragIndex = this.getIndex(e.getPoint());
		// The range is ordered and clamped to the visible items: start 5, pointer 2 and 4 visible
		// items give indices 2 to 3. Items passed earlier but outside the current range keep the
		// value they were given.
		int start = Math.max(0, Math.min(dragIndex, this.startingIndex));
		int end = Math.min(this.keySetModel.getVisibleItemCount() - 1, Math.max(dragIndex, this.startingIndex));
		for (int i = start; i <= end; i++) {
			ItemType visibleElementAt = this.keySetModel.getVisibleElementAt(i);
			this.keySetModel.setSelected(visibleElementAt, startingValue, true);
		}
	}

	private void handleMousePressed(MouseEvent e) {
		this.startingIndex = this.getIndex(e.getPoint());
		// Only button 1 starts a drag, and only while selection is allowed.
		this.dragActive = 1 == e.getButton() && this.canSelect();
		if (this.dragActive) {
			ItemType visibleElementAt = this.keySetModel.getVisibleElementAt(this.startingIndex);
			// Flipping the pressed item sets the drag's direction: pressing on a selected item
			// deselects the whole dragged range.
			this.startingValue = !this.keySetModel.isSelected(visibleElementAt);
			this.keySetModel.setSelected(visibleElementAt, this.startingValue);
		}
	}

	// VERTICAL means rows, anything else means columns
	private int getIndex(Point point) {
		return SwingConstants.VERTICAL == this.orientation ? this.gridHeader.rowAtPoint(point) : this.gridHeader.columnAtPoint(point);
	}
	
}

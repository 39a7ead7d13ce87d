package edu.cmu.casos.visualizer;

import edu.cmu.casos.OraUI.MatrixEditor.Grid.AbstractGrid;
import edu.cmu.casos.OraUI.MatrixEditor.Grid.GraphGridModel;
import edu.cmu.casos.metamatrix.Nodeset;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.LineBorder;

import net.sf.jeppers.grid.GenericCellRenderer;
import net.sf.jeppers.grid.GridCellEditor;
import net.sf.jeppers.grid.GridCellRenderer;

/**
 * Methods involving coloring and tooltips specific to the ColorGrid.
 */
public class ColorGrid extends AbstractGrid {

	protected final ColorGridPanel editorPanel;

	/**
	 * Creates a new instance of ColorGrid
	 * 
	 * @param editorPanel The ColorGridPanel
	 * @param rowCount The row count
	 * @param columnCount The column count
	 */
	public ColorGrid(ColorGridPanel editorPanel, int rowCount, int columnCount) {
		super(rowCount, columnCount);
		this.editorPanel = editorPanel;
		this.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				// Only the right button opens the popup; other clicks fall through to the grid's
				// default handling.
				if (e.getButton() == MouseEvent.BUTTON3 /* right click */) {
					showPopup(e);
				}
			}
		});
	}

	/**
	 * Get reference to source nodeset
	 */
	private Nodeset getSourceNodeset() {
		return ((GraphGridModel) this.gridModel).getGraph().getSourceNodeset();
	}

	/**
	 * Get reference to target nodeset
	 */
	private Nodeset getTargetNodeset() {
		return ((GraphGridModel) this.gridModel).getGraph().getTargetNodeset();
	}

	/**
	 * Used to populate the tooltips
	 */
	public String getToolTipText(MouseEvent e) {
		// Row and column come from the mouse point, so a point outside the cells gives an index
		// that getNode may not accept.
		int row = rowAtPoint(e.getPoint());
		int col = columnAtPoint(e.getPoint());

		// The row indexes the source nodeset and the column the target nodeset, matching the
		// adjacency layout of the model.
		return "<html><b>From</b> "
				+ getSourceNodeset().getNode(row).getTitle()
				+ "<br><b>To</b> "
				+ getTargetNodeset().getNode(col).getTitle();
	}

	/**
	 * Optional popup menu shown on right click; does nothing by default.
	 * 
	 * @param e
	 */
	protected void showPopup(MouseEvent e) {
		// Override this
	}

	/*
	 * Methods involving coloring
	 */

	/**
	 * Color each of the cells based on the weights.
	 */
	public Component prepareRenderer(GridCellRenderer gcr, int row, int column) {
		// The cell text is cleared so the grid shows only color, never the edge value.
		Component c = super.prepareRenderer(gcr, row, column);
		if (c instanceof GenericCellRenderer) {
			((GenericCellRenderer) c).setText("");
		}

		Color color = this.editorPanel.getColor(row, column);

		if (isSelected(row, column)) {
			// Two darker steps keep a selected cell visibly distinct even on the pale end of the
			// hue range.
			color = color.darker().darker();
		}
		c.setBackground(color);
		c.setForeground(Color.BLACK);

		return c;
	}

	/**
	 * Gives the editor component a black border and disables it
	 * 
	 * @param gce
	 * @param row
	 * @param column
	 */
	public Component prepareEditor(GridCellEditor gce, int row, int column) {
		// The editor is built directly rather than through the superclass, so the border and
		// disabled state below always apply.
		Component c = gce.getEditorComponent(row, column, gridModel
				.getValueAt(row, column), styleModel.getCellStyle(row, column),
				isSelected(row, column), this);

		// The editor is disabled, so a cell can be highlighted but its value never edited from
		// this grid.
		if (c instanceof JTextField) {
			((JTextField) c).selectAll();
			((JTextField) c).setBorder(new LineBorder(Color.BLACK, 2));
			((JTextField) c).setEnabled(false);
		}
		return c;
	}

	/**
	 * Override the editing in grid.
	 */
	@Override
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e,
			int condition, boolean pressed) {
		// Returning true consumes every key binding, which stops typing from starting an edit in
		// the grid.
		return true;
	}
}

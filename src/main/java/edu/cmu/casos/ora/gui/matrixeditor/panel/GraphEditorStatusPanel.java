/*
 * Shows selection and visibility counts for rows and columns side by side, in two equal-width
 * columns with the rows status on the left and the columns status on the right.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.matrixeditor.grid.NodeList;

import info.clearthought.layout.TableLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class GraphEditorStatusPanel extends JPanel {
	private SelectionStatus rowSelectionStatus;
	private SelectionStatus colSelectionStatus;
	public GraphEditorStatusPanel() {
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		rowSelectionStatus = new SelectionStatus("Rows:");
		colSelectionStatus = new SelectionStatus("Columns:");
		setLayout(new TableLayout(
				new double[]{.5, .5}, //COLUMNS
				new double[]{TableLayout.PREFERRED}  //ROWS
				));
		
		add(rowSelectionStatus, "0,0,l,c");
		add(colSelectionStatus, "1,0,r,c");
		WindowUtils.setOpaqueRecursive(this,false);
	}

	public void setRowSelectionStatus(NodeList nodes) {
		// The counts come from the NodeList. For 3 selected, 10 visible and 40 in total, the text
		// reads "3 / 40 Selected, 10 / 40 Visible".
		rowSelectionStatus.setValues(nodes.getSelectedCount(),nodes.getVisibleItemCount(),nodes.getSize());
	}
	public void setColSelectionStatus(NodeList nodes) {
		colSelectionStatus.setValues(nodes.getSelectedCount(),nodes.getVisibleItemCount(),nodes.getSize());
	}
	class SelectionStatus extends WindowUtils.VerticalBoxPanel {
		JLabel label;
		JLabel status;
		SelectionStatus (String label) {
			this.label = new JLabel(label);
			this.status = new JLabel();
			alignLeft(this.label,this.status);
		}
		
		void setValues (int selected, int visible, int total) {
			// The total is the denominator for both the selected and the visible counts.
			status.setText(selected+" / "+total+" Selected, "+visible+" / "+total+" Visible");
		}
	}
}

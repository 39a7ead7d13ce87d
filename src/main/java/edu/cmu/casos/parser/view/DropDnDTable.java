/*
 * A table that copies its selected block out as tab- and newline-separated text, and pastes or
 * drops such text back in starting at the selected cell. Because isCellEditable refuses every
 * cell, cells change only through this transfer path or direct setValueAt calls. A special tie
 * object is passed to both the model and the model listener so that both refer to the same tie.
 */
package edu.cmu.casos.parser.view;

import edu.cmu.casos.parser.view.trees.nodes.SpecialTemplateAnyNodeAttrTieToTableField;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.event.TableModelEvent;

public class DropDnDTable extends JTable {

	public static final int maxCol = 5;
	public static final int maxRow = 10;
	Object rowData[][] = new Object[maxRow][maxCol];
	Object[][] matrix = new Object[10][10];
	int matrixNumRows = 0;
	int matrixNumCols = 0;
	Rectangle drawRect;
	/**
	 * This is the single model for the table; the constructor installs it, and getModel returns it
	 * with its concrete type.
	 */
	DropTemplateTableModel TM = new DropTemplateTableModel();
	MyTableModelListener mtListener = null;

	/**
	 * Both branches return false, so no cell can be edited by typing.
	 */
	public boolean isCellEditable(int row, int column) {
		System.out.println("DropDnDTable.isCellEditable()");
		switch (column) {
		case 0:
			return false;
		default:
			return false;
		}
	}

	/**
	 * x and y set the preferred viewport size in pixels, which the enclosing scroll pane uses.
	 */
	DropDnDTable(int x, int y) {
		super();
		setPreferredScrollableViewportSize (new Dimension(x,y));
		setModel(TM);

		setColumnSelectionAllowed(false);// needed to allow cell seln but NO
		// column select
		setRowSelectionAllowed(false);// needed to allow cell seln but NO row
		// select
		setCellSelectionEnabled(true);// wd say do we both but seems like we
		// really need both that and above 2 settings

		mtListener = new MyTableModelListener(this);
		
		this.getModel().addTableModelListener(mtListener);

		// One listener watches both the row and the column selection models, so a change of
		// selected cell in either direction reaches it.
		SelectionListener listener = new SelectionListener(this);
		this.getSelectionModel().addListSelectionListener(listener);
		this.getColumnModel().getSelectionModel().addListSelectionListener(
				listener);
		this.setCellSelectionEnabled(true);
		this.getTableHeader().setReorderingAllowed(false);
		// The custom handler governs both export by drag or copy and import by drop or paste;
		// enabling drag starts export through createTransferable.
		this.setTransferHandler(new myTransferHandler());
		this.setDragEnabled(true);
	}

	public void setSpecialTie(SpecialTemplateAnyNodeAttrTieToTableField sTie) {
		this.getModel().setSpecialTie(sTie);
		mtListener.setSpecialTie(sTie);
	}

	public void tableChangedXXXXXX(TableModelEvent e) {
		int row = e.getFirstRow();
		int column = e.getColumn();
		System.out.println("DropDnDTable.tableChangedXXXXXX() :TABLE CHANGED!!!:"
				+ e.getType() + "row:" + row + "  col:" + column);
	}

	public DropTemplateTableModel getModel() {
		return TM;
	}

	/**
	 * Splits on every separator and keeps empty fields. For example, "a\t\tb" gives ["a","","b"],
	 * "a\t" gives ["a",""], and an empty string gives [""].
	 */
	private String[] getStringArray(String inStr, char ctkn) {
		// ctkn is the separator character
		if (inStr.length() == 0) {
			String x[] = new String[1];
			x[0] = "";
			return x;
		}
		int i = 0;
		String tmp = "";
		ArrayList<String> AL = new ArrayList<String>(20);
		for (i = 0; i < inStr.length(); i++) {
			if (inStr.charAt(i) == ctkn) {
				AL.add(new String(tmp));
				tmp = "";
			} else {
				tmp = tmp + inStr.charAt(i);
			}
		}
		AL.add(new String(tmp));
		String[] x = new String[AL.size()];
		for (i = 0; i < AL.size(); i++) {
			x[i] = AL.get(i);
		}
		return x;

	}

	/**
	 * Starts at the first selected row and column and spans the selected counts. A 2x3 block gives
	 * "a\tb\tc\nd\te\tf\n", while a single row gets no newline. With nothing selected, the counts
	 * are zero and the result is "". Null cells become "".
	 */
	public StringSelection xfrContents() {
		int br = this.getSelectedRow();
		int bc = this.getSelectedColumn();
		int er = br + this.getSelectedRowCount();
		int ec = bc + this.getSelectedColumnCount();
		int row, col;
		String out = "";
		for (row = br; row < er; row++) {
			for (col = bc; col < ec; col++) {
				out = out + Objects.toString(getValueAt(row, col), "");
				if ((col + 1) < ec) {
					out = out + "\t";
				}
			}
			if ((er - br) > 1) {
				out = out + "\n";
			}
		}
		return new StringSelection(out);
	}

	class myTransferHandler extends TransferHandler {

		/**
		 * exportDone does nothing, so a move leaves the source cells unchanged.
		 */
		public int getSourceActions(JComponent c) {
			return COPY_OR_MOVE;
		}

		/**
		 * Accepts every flavor here; importData decides what is actually written.
		 */
		public boolean canImport(JComponent comp, DataFlavor transferFlavors[]) {
			return true;
		}

		public Transferable createTransferable(JComponent comp) {
			return xfrContents();
		}

		public void exportDone(JComponent c, Transferable contents, int action) {

		}

		public boolean importData(JComponent c, Transferable contents) {
			int br, bc;
			// Dropped files or folders are refused.
			if (contents.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				System.out.println("Dropping file or folder!");
				return false;
			} else if (contents
					.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				System.out.println("IN DropDnDTable.myTransferHandler.importData; string Flavor");
				// Text lands at the current selection, not at the drop point.
				br = getSelectedRow();
				bc = getSelectedColumn();
				try {
					String line = (String) contents
					.getTransferData(DataFlavor.stringFlavor);
					int start = 0;
					int end = line.indexOf("\n");
					// Text with neither newline nor tab fills only the one selected cell. Text
					// with a tab but no newline is treated as a single line that spans the whole
					// string.
					if (end < 0) {
						end = line.indexOf((char) 9);
						if (end < 0) {
							setValueAt(line, br, bc);
							return true;
						} else {
							end = line.length();
						}
					}
					boolean done = false;
					String[] tmp;
					// Each line is split on tabs and written rightwards from column bc, and br
					// moves down one row per line. So "a\tb\nc" puts a at (br,bc), b at (br,bc+1)
					// and c at (br+1,bc). A trailing newline ends the loop without writing an
					// empty row.
					while (!done) {
						tmp = getStringArray(line.substring(start, end), '\t');

						for (int j = 0; j < tmp.length; j++) {
							setValueAt(tmp[j], br, bc + j);
						}
						if ((end + 1) >= line.length()) {
							done = true;
						} else {
							br++;
							start = end + 1;
							if (start >= line.length()) {
								done = true;
							} else {
								end = line.length();
								int end1 = line.substring(start).indexOf("\n");
								if (end1 >= 0) {
									end = start + end1;
								} else {
									end = line.length();
								}
							}
						}
					}

				} catch (Throwable e) {
					e.printStackTrace();
					return false;
				}
				return true;
			} else {
				// Any other flavor reports success without writing anything.
				return true;
			}

		}
	}

}

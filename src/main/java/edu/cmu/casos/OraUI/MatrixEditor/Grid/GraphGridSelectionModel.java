/*
 * Shows a rectangular window of a graph's adjacency matrix as an editable grid, where cell (row,
 * col) stands for source node row+startRow and target node col+startCol. Reads turn an edge's
 * stored value string into a Boolean in binary view or a Double otherwise, and a missing edge
 * reads as false or 0.0. Writes first turn the cell value into a number string through
 * convertValue, then create or set edges on the shared graph. The grid's size comes from numRows
 * and numCols, not from the nodesets.
 */
package edu.cmu.casos.OraUI.MatrixEditor.Grid;

import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.text.NumberFormat;
import java.util.Locale;

import net.sf.jeppers.grid.AbstractGridModel;

public class GraphGridSelectionModel extends AbstractGridModel {

	private final Graph graph;

	private final Nodeset sourceNodeset;
	private final Nodeset targetNodeset;

	private final boolean binaryView;

	/**
	 * Offsets of this window into the whole matrix; grid indices are added to them to reach
	 * nodeset indices.
	 */
	protected final int startRow;
	protected final int startCol;
	protected final int numRows;
	protected final int numCols;

	public GraphGridSelectionModel(
			final Graph graph,
			final Nodeset sourceNodeset,
			final Nodeset targetNodeset,
			final boolean binaryView,
			int startRow, int startCol, int numRows, int numCols) {
		this.graph = graph;
		this.sourceNodeset = sourceNodeset;
		this.targetNodeset = targetNodeset;
		this.binaryView = binaryView; // If true, then display in binary.
		this.startRow = startRow;
		this.startCol = startCol;
		this.numRows = numRows;
		this.numCols = numCols;
	}

	public Nodeset getSourceNodeset() {
		return this.sourceNodeset;
	}

	public Nodeset getTargetNodeset() {
		return this.targetNodeset;
	}

	public Graph getGraph() {
		return graph;
	}

	@Override
	public Object getValueAt(int row, int col) {

		// For example, with startRow 10, grid row 2 reads source node 12.
		OrgNode source = sourceNodeset.getNode(row + startRow);
		OrgNode target = targetNodeset.getNode(col + startCol);

		Edge edge = graph.getLink(source, target);

		if (edge == null) {
			if (binaryView)
				return new Boolean(false);
			else
				return new Double(0.0);
		}
		String valueString = edge.getValueString();

		// A boolean-valued edge shows as is in binary view, and as 1.0 or 0.0 in numeric view.
		if (valueString.equalsIgnoreCase("true") || valueString.equalsIgnoreCase("false")) {
			if(this.binaryView)
				return new Boolean(valueString);
			else {
				if(Boolean.valueOf(valueString).booleanValue())
					return new Double("1.0");
				else
					return new Double("0.0");
			}
		}
		// Any other value string must parse as a double; in binary view any nonzero value, such as
		// 0.5, shows as true.
		double value = Double.parseDouble(valueString);

		if(binaryView) {
			if(value != 0)
				return new Boolean(true);
			else
				return new Boolean(false);
		} else {
			return new Double(value);
		}

	}

	@Override
	public boolean isCellEditable(final int row, final int column) {
		return true;
	}

	@Override
	public void setValueAt(final Object value, final int row, final int col) {
		final OrgNode source = sourceNodeset.getNode(row + startRow);
		final OrgNode target = targetNodeset.getNode(col + startCol);
		String valueString = convertValue(value);
		graph.createEdge(source,target,valueString);
	}

	// Helper method for other setValue methods.
	private String convertValue(final Object value) {
		// US locale makes '.' the decimal point; for example, "2.50" parses to 2.5 and "3" to 3,
		// and these come back as the strings "2.5" and "3".
		final NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
		String valueString;
		try {
			valueString = formatter.parseObject(value.toString()).toString();

		} catch (final Exception err) {

			trace.out("NOT A NUMBER");

			// A value that does not parse, such as a Boolean whose text is "true", falls back to
			// 1.0 or 0.0 by its truth.
			if (( (Boolean) value).booleanValue())
				valueString = "1.0";
			else
				valueString = "0.0";
		}
		return valueString;
	}

	public void setValueAtRange( Object value, int firstRow, int firstColumn, int lastRow, int lastColumn ) {
		value = convertValue(value);
		// The weight is parsed once and set on every cell of the inclusive range; for example,
		// firstRow 0 and lastRow 1 with startRow 5 cover graph rows 5 and 6.
		float weight = Edge.parseWeight(value.toString());
		for (int row = firstRow + startRow; row <= lastRow + startRow; row++) {
			for (int column = firstColumn + startCol; column <= lastColumn + startCol; column++) {
				this.graph.setEdge(row, column, weight);
			}
		}
	}

	@Override
	public int getRowCount() {
		return numRows;
	}

	@Override
	public int getColumnCount() {
		return numCols;
	}
}

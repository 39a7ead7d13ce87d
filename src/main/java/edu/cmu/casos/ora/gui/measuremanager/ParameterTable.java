package edu.cmu.casos.ora.gui.measuremanager;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.ora.configuration.MatrixType;
import edu.cmu.casos.ora.configuration.OraMeasure;
import edu.cmu.casos.ora.configuration.OraMeasure.DataType;
import edu.cmu.casos.ora.configuration.OraMeasure.MatrixParameter;
import edu.cmu.casos.ora.configuration.OraMeasure.ScalarParameter;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.AbstractCreatePanel;
import edu.cmu.casos.ora.gui.measuremanager.MeasureManagerModel.OraMeasureInputValue;
import edu.cmu.casos.ora.gui.measuremanager.MeasureManagerModel.OraMeasureInputValues;
import edu.cmu.casos.ora.gui.measuremanager.MeasureManagerModel.ParameterValue;

import java.util.Collection;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * Table for all of the Matrix parameter input values for some Measure. Each row
 * corresponds to a set of parameter inputs.
 * 
 */
public class ParameterTable extends AbstractCreatePanel<OraMeasureInputValue> {
	protected UnionMetaMatrix.MetaMatrixUnionTypes metaMatrixUnionTypes = new UnionMetaMatrix.MetaMatrixUnionTypes();

	protected OraMeasure measure; // parameters from this measure
	protected OraMeasureInputValues measureInputValues;

	protected TableUtils.ColumnHeaderToolTips headerToolTips; // tooltips for
																// column
																// headers

	/**
	 * Make the GUI.
	 */
	public ParameterTable() {
		TableUtils.setDefaultSettings(table); // reasonable defaults
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		table.setRowSelectionAllowed(false);
		table.setColumnSelectionAllowed(false);

		headerToolTips = new TableUtils.ColumnHeaderToolTips(table);
	}

	/**
	 * Initialize the JTable using the list of input values.
	 * 
	 * @param measureInputValues
	 *            input values of the measure to show
	 */
	public void attach(OraMeasureInputValues measureInputValues) {
		// The JTable and columns are rebuilt only when the measure changes; the same measure keeps
		// its model and just gets new editors.
		if (measure != measureInputValues.getMeasure()) {
			measure = measureInputValues.getMeasure();
			this.measureInputValues = measureInputValues;
			super.attach(measureInputValues.getValueList()); // recreate the
																// JTable
			createColumns(); // create columns after changed the list of
								// Matrix parameters
		}
		updateColumns();
	}

	/**
	 * Set the Graphs to select from.
	 * 
	 * @param keyframeSeries
	 *            series whose Graphs can be selected from
	 */
	public void setMetaMatrixSeries(IMetaMatrixSeries keyframeSeries) throws Exception {
		// Replaces the graph set wholesale; editors are rebuilt so the combo boxes list only the
		// new graphs.
		metaMatrixUnionTypes = new UnionMetaMatrix.MetaMatrixUnionTypes(keyframeSeries);

		updateColumns();
	}

	/**
	 * Create the Table columns using the list of Matrix parameters.
	 */
	private void createColumns() {
		table.setModel(new TableModel());
		setTableHeaderTooltips();
	}

	private void setTableHeaderTooltips() {
		// create the describing tooltips for each column header
		if (measure == null)
			headerToolTips.clear();
		else
			for (int colnum = 0; colnum < table.getColumnCount(); colnum++) {
				String description = null;

				// Columns are laid out with matrix parameters first, then scalars, so an index
				// past the matrix count maps into the scalar list.
				if (colnum < measure.getMatrixParameters().size()) {
					MatrixParameter row = measure.getMatrixParameters().get(colnum);
					description = row.getDescription();
				} else {
					int curpidx = colnum - measure.getMatrixParameters().size();
					ScalarParameter pval = measure.getScalarParameters().get(curpidx);
					description = pval.getDescription();
				}
				headerToolTips.setToolTip(colnum, description);
			}
	}

	/**
	 * Create a new input, i.e., a row in this table.
	 * 
	 * @return the new input value
	 */

	public OraMeasureInputValue createObject() {
		return new OraMeasureInputValue(measure);
	}

	/**
	 * The OraMeasureInputValues constructor already adds one empty row, so the result holds that
	 * row plus every table row.
	 */
	public OraMeasureInputValues getMeasureInputValuesObjects() {
		OraMeasureInputValues result = new OraMeasureInputValues(measure);

		for (OraMeasureInputValue v : objects) {
			result.add(v);
		}

		return result;
	}

	/**
	 * Update the columns in the JTable when the list of Graphs changes. This is
	 * mostly creating an editor using just the matching Graphs.
	 */

	private void updateColumns() {
		// Null until the first attach, which happens only when some measure is selected.
		if (measure == null)
			// ignore this, possible when no selected measures
			return;

		// define each column editor as a JComboBox of compatible Matrices
		int colnum = 0;

		// Graph Parameters
		if (measure.getMatrixParameters() != null) {
			// Only matrix columns get combo editors; scalar columns use the default editors chosen
			// by getColumnClass.
			for (MatrixParameter mp : measure.getMatrixParameters()) {
				// create the table cell editing object - selecting from graphs
				// that match the Matrix expected
				TableColumn column = table.getColumnModel().getColumn(colnum++);
				column.setCellEditor(new DefaultCellEditor(createMatchingComboBox(mp.getMatrixType())));
				column.setCellRenderer(new TableUtils.ColumnComboboxRenderer<Graph>(getGraphs()));
			}
		}

		revalidate();
		repaint();
	}

	private Collection<Graph> getGraphs() {
		return metaMatrixUnionTypes.getGraphs();
	}

	/**
	 * Create a JComboBox with matching Matrices for this Matrix parameter.
	 * 
	 * @param type
	 *            Matrix expected
	 * @return a combobox of compatible Matrices for this cell in the table
	 */

	protected JComboBox<Object> createMatchingComboBox(MatrixType type) {
		JComboBox<Object> cb = new JComboBox<Object>();

		// default prompt
		cb.addItem("Select...");

		for (Graph graph : getGraphs()) {
			boolean match = false;
			// Unrestricted types take any graph, square types take any square graph, and other
			// types need matching source and target node sets.
			if (type.isUnrestricted())
				match = true;
			else if (type.isSquare())
				match = graph.isSquare();
			else if (type.isMatchingType(graph.getSourceNodeset(), graph.getTargetNodeset()))
				match = true;

			if (match)
				cb.addItem(graph);
		}

		return cb;
	}

	/**
	 * Create the table model for the parameter inputs.
	 */

	public TableModel createTableModel() {
		return new TableModel();
	}

	/**
	 * A table model to handle each Matrix parameter list separately.
	 */

	@SuppressWarnings("serial")
	class TableModel extends AbstractTableModel {
		public Class<?> getColumnClass(int colnum) {
			if (colnum < measure.getMatrixParameters().size()) {
				return super.getColumnClass(colnum);
			} else {
				// scalar parameters are edited according to their data type
				int curpidx = colnum - measure.getMatrixParameters().size();
				ScalarParameter pval = measure.getScalarParameters().get(curpidx);

				DataType dtype = pval.getDataType();
				if (DataType.INTEGER == dtype) {
					return Integer.class;
				} else if (DataType.BINARY == dtype) {
					return Boolean.class;
				} else if (DataType.REAL == dtype) {
					return Double.class;
				} else {
					return super.getColumnClass(colnum);
				}
			}
		}

		public String getColumnName(int colnum) {
			String cname = "";

			if (measure != null) {
				if (colnum < measure.getMatrixParameters().size()) {
					MatrixParameter pname = measure.getMatrixParameters().get(colnum);
					cname = pname.getMatrixType().getLongType();
				} else {
					int curpidx = colnum - measure.getMatrixParameters().size();
					ScalarParameter pval = measure.getScalarParameters().get(curpidx);
					cname = pval.getLabel();
				}
			}

			return cname;
		}

		/**
		 * Number of input rows.
		 * 
		 * @return declared by super
		 */

		public int getRowCount() {
			// Rows are the objects list itself, so edits write straight into the measure's input
			// values.
			return objects.size();
		}

		public int getColumnCount() {
			return measure == null ? 0 : measure.getMatrixParameters().size() + measure.getScalarParameters().size();
		}

		// return the parameter value of the cell
		public Object getValueAt(int row, int col) {
			return getParameterValue(row, col).get();
		}

		public boolean isCellEditable(int row, int col) {
			return true;
		}

		public void setValueAt(Object value, int row, int col) {
			if (row >= objects.size())
				return;

			// The prompt entry is compared by reference; it is the same string literal that was
			// placed in the combo box, so picking it clears the value.
			if (value == null || value == "Select...")
				getParameterValue(row, col).set(null);
			else
				getParameterValue(row, col).set(value);

			// update the table for all model listeners
			fireTableCellUpdated(row, col);
		}

		/**
		 * Each row shows the matrix parameter values followed by the scalar
		 * parameter values of one input.
		 * 
		 * @return the parameter value for this cell
		 */

		public ParameterValue getParameterValue(int row, int col) {
			ParameterValue pval = null;

			OraMeasureInputValue ival = objects.get(row);
			if (col < measure.getMatrixParameters().size()) {
				pval = ival.getMatrixParameterValues().get(col);
			} else {
				// The scalar offset is taken from this row's matrix values rather than from the
				// measure; the two match only while the row keeps one value per matrix parameter.
				col = col - ival.getMatrixParameterValues().size();
				pval = ival.getScalarParameterValues().get(col);
			}

			return pval;
		}
	}
}

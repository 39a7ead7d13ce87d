package edu.cmu.casos.ora.gui.dataimport.wizard.table.view.header;

import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.dataimport.table.schema.SchemaColumnType;
import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.dataimport.table.text.TextMapperRunner;

import info.clearthought.layout.TableLayout;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;

/**
 * Column headers and controls for the import wizard.
 */

public class ColumnHeaderView extends JPanel {
	private HeaderListModel headerListModel;
	private List<ColumnControl> columnControlList = new ArrayList<>();
	private SchemaColumnType defaultType = SchemaColumnType.GENERAL;
	private final boolean hasTextParsing;

	public ColumnHeaderView(HeaderListModel headerListModel) {
		this.headerListModel = headerListModel;
		// Checked once at construction; every control made later uses the same availability.
		hasTextParsing = TextMapperRunner.isAvailable();
	}

	/**
	 * Set the column type selected by default in newly created controls.
	 *
	 * @param defaultType
	 */
	public void setDefaultSchemaColumnType(SchemaColumnType defaultType) {
		// Takes effect only for controls built by the next update(); existing controls keep their
		// current type.
		this.defaultType = defaultType;
	}


	/**
	 * Initialize from list of columns.
	 */

	public void initialize(List<TableImportScript.Column> columnList) {
		// Columns whose index is outside the current controls are skipped without notice. Call
		// update() first so the controls exist.
		for (TableImportScript.Column column : columnList) {
			initialize(column);
		}
	}

	/**
	 * Number of columns in the header model.
	 *
	 * @return
	 */
	public int getColumnCount() {
		return headerListModel.getSize();
	}


	public boolean isEmpty() {
		return getColumnCount() == 0;
	}

	/**
	 * Rebuilds all controls from the header model, so any earlier choices and initialize() results
	 * are lost.
	 */
	public void update() {
		createControls();
		layoutControls();
	}

	private void createControls() {
		// Header labels and type selectors.
		columnControlList.clear();
		for (Header header : headerListModel.getHeaderList()) {
			ColumnControl control = new ColumnControl(header, hasTextParsing);
			control.setSelectedColumnType(defaultType);
			columnControlList.add(control);
		}
	}

	/**
	 * Get the list of columns.
	 *
	 * @return
	 */
	public List<TableImportScript.Column> getColumnList() {
		List<TableImportScript.Column> list = new ArrayList<>();
		for (ColumnControl control : columnControlList) {
			list.add(control.getColumn());
		}
		return list;
	}

	/**
	 * Get the property for the ith column.
	 *
	 * @param i
	 * @return
	 */
	public TableImportScript.Column getColumn(int i) {
		return columnControlList.get(i).getColumn();
	}

	/**
	 * Get the header of the ith column.
	 *
	 * @param i
	 * @return
	 */
	public Header getHeader(int i) {
		return headerListModel.getHeader(i);
	}

	public TableImportScript.DateColumn getDateColumn() {
		for (ColumnControl control : columnControlList) {
			if (control.getSelectedColumnType() == SchemaColumnType.DATE) {
				// Returns the first column set to DATE, scanning left to right. Returns null if no
				// column is a date.
				return (TableImportScript.DateColumn) control.getColumn();
			}
		}
		return null;
	}


	private void layoutControls() {
		// Starts with no columns and a single FILL row; one PREFERRED column is inserted for each
		// control below.
		double[][] size = {{}, {TableLayout.FILL}};// will dynamically add columns;
		TableLayout layout = new TableLayout(size);
		layout.setVGap(3);
		// The controls of an earlier update() are removed before the new layout takes the new ones.
		removeAll();
		setLayout(layout);

		CompoundBorder border = BorderFactory.createCompoundBorder(
				BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
				BorderFactory.createEmptyBorder(3, 3, 3, 3));

		int i = 0;
		for (ColumnControl control : columnControlList) {
			control.setBorder(border);
			layout.insertColumn(i, TableLayout.PREFERRED);
			// The constraint string "i,0" places control i in column i of the only row, for
			// example "2,0".
			add(control, String.valueOf(i) + ",0");
			i++;
		}
	}

	public boolean initialize(TableImportScript.Column column) {
		int index = column.getIndex();
		// Rejects negative or too-large indexes, so script columns for headers that are gone do
		// not throw.
		if (index >= 0 && index < columnControlList.size()) {
			columnControlList.get(index).setColumn(column);
			return true;
		}
		return false;
	}
}

/*
 * Shows a table with one row per node attribute, giving its id, its data type and an editable
 * merge rule, and turns the rule column into MergeValueRules. The choices in each row's combo box
 * depend on that row's attribute. Numerical types get the number rules and all other types get the
 * string rules; multi-valued attributes also get KEEP_ALL_VALUES. populate syncs the rows with a
 * nodeset's attributes and keeps the rules the user already chose, and getRules reads the current
 * rule of every row.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.merge;

import edu.cmu.casos.algorithms.metamatrix.merge.MergeValueRules;
import edu.cmu.casos.algorithms.metamatrix.union.IUnionValueRule;
import edu.cmu.casos.algorithms.metamatrix.union.NumberValueRule;
import edu.cmu.casos.algorithms.metamatrix.union.StringValueRule;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.IToolTipProvider;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class MergeValueRulesPanel extends JPanel {

	/**
	 * The single and multi arrays differ only by the trailing KEEP_ALL_VALUES, which is offered
	 * only for multi-valued attributes.
	 */
	private static final IUnionValueRule[] NUMBER_SINGLE = { 
			NumberValueRule.KEEP_EXISTING_VALUE,
			NumberValueRule.SUM_VALUES, 
			NumberValueRule.AVERAGE_VALUES,
			NumberValueRule.KEEP_MINIMUM_VALUE, 
			NumberValueRule.KEEP_MAXIMUM_VALUE,
			NumberValueRule.OVERWRITE_VALUES };

	private static final IUnionValueRule[] NUMBER_MULTI = { 
			NumberValueRule.KEEP_EXISTING_VALUE,
			NumberValueRule.SUM_VALUES,
			NumberValueRule.AVERAGE_VALUES,
			NumberValueRule.KEEP_MINIMUM_VALUE,
			NumberValueRule.KEEP_MAXIMUM_VALUE,
			NumberValueRule.OVERWRITE_VALUES, 
			NumberValueRule.KEEP_ALL_VALUES };

	private static final IUnionValueRule[] TEXT_SINGLE = {
			StringValueRule.KEEP_EXISTING_VALUE,
			StringValueRule.OVERWRITE_VALUES};

	private static final IUnionValueRule[] TEXT_MULTI = {
			StringValueRule.KEEP_EXISTING_VALUE,
			StringValueRule.OVERWRITE_VALUES, 
			StringValueRule.KEEP_ALL_VALUES };

	/**
	 * ordinal() is used as the model column index, and code reads column 0 as the identity, so
	 * IDENTITY must stay first.
	 */
	enum TableColumn implements IToolTipProvider {
		// Table columns
		IDENTITY("Attribute ID",
				"<html>Attribute for which to define a rule to combine values."),
		TYPE("Data Type",
				"<html>Data type of the attribute values: numerical or string,<br>categorical or continuous, and single or multiple-valued."),
		RULE("Rule", "<html>Rule defining how to combine attribute values.");

		final String label;
		final String tooltip;

		TableColumn(String label, String tooltip) {
			this.label = label;
			this.tooltip = tooltip;
		}

		public String toString() {
			return label;
		}

		public String getToolTipText() {
			return tooltip;
		}
	}

	private Table table;

	public MergeValueRulesPanel() {
		setLayout(new BorderLayout(5, 5));

		WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
		panel.alignLeft("<html>Choose how to create the value in the resulting merge node:");
		add(panel, BorderLayout.NORTH);

		table = new Table();
		add(WindowUtils.createScrollPane(table), BorderLayout.CENTER);
	}

	/**
	 * Chooses an array first by numerical or not, then by single or multi. For example, a
	 * multi-valued text attribute gets TEXT_MULTI with three choices.
	 */
	private IUnionValueRule[] getPossibleRules(IPropertyIdentity identity) {
		IUnionValueRule[] rules = null;

		if (identity.getType().isNumerical()) {
			rules = identity.isSingleValued() ? NUMBER_SINGLE : NUMBER_MULTI;
		} else {
			// Non-numerical attribute
			rules = identity.isSingleValued() ? TEXT_SINGLE : TEXT_MULTI;
		}
		
		return rules;
	}

	/**
	 * Gives the rule placed in a newly added row. NUMBER sums whether it is single or
	 * multi-valued, while a single CATEGORY_NUMBER keeps the existing value. Any type that no case
	 * handles leaves the rule null.
	 */
	private IUnionValueRule getDefaultRule(IPropertyIdentity identity) {
		boolean single = identity.isSingleValued(); // single or multi
		IUnionValueRule rule = null;
		
		switch(identity.getType()) {
		// Categorical numbers default to keeping values, using the rules offered for numerical
		// types.
		case CATEGORY_NUMBER:
			rule = single ? NumberValueRule.KEEP_EXISTING_VALUE : NumberValueRule.KEEP_ALL_VALUES;
			break;
		case NUMBER:
			rule = NumberValueRule.SUM_VALUES;
			break;
		case CATEGORY_TEXT:
		case DATE:
		case TEXT:
		case URI:
			rule = single ? StringValueRule.KEEP_EXISTING_VALUE : StringValueRule.KEEP_ALL_VALUES;
			break;
		}
		return rule;
	}

	public void populate(IPropertyIdentityContainer nodeset) {
		table.updateModel(nodeset.getPropertyIdentities());
	}

	public MergeValueRules getRules() {
		MergeValueRules rules = new MergeValueRules();
		table.getSelectedRules(rules);
		return rules;
	}

	class Table extends JTable {
		private TableUtils.ComboboxColumnControls<IUnionValueRule> controls;

		public Table() {
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			setRowSelectionAllowed(false);
			TableUtils.setDefaultSettings(this);

			// The table starts with zero rows; updateModel adds them.
			Object[][] data = new Object[0][TableColumn.values().length];
			setModel(new DefaultTableModel(data, TableColumn.values()) {
				// Only the rule column can be edited; the identity and type cells are read-only.
				public boolean isCellEditable(int row, int column) {
					return column == TableColumn.RULE.ordinal();
				}
			});

			TableUtils.setHeaderToolTips(this, TableColumn.values());
			// The combo box column starts with no choices. getCellRenderer and getCellEditor swap
			// in each row's own choices.
			this.controls = TableUtils.createComboBoxColumn(this,
					TableColumn.RULE.ordinal(), new IUnionValueRule[] {});
		}

		/**
		 * All rows share one renderer combo box, so each call refills it with this row's possible
		 * rules and selects the row's stored rule before the cell is drawn.
		 */
		public TableCellRenderer getCellRenderer(int row, int column) {
			IPropertyIdentity identity = (IPropertyIdentity) getValueAt(row, 0);
			ComboBoxUtils.populate(controls.renderer, getPossibleRules(identity));
			controls.renderer.setSelectedItem(getModel().getValueAt(row, column));
			return super.getCellRenderer(row, column);
		}

		/**
		 * Works the same way as the renderer, but with the shared editor combo box, so editing one
		 * row shows only the rules that fit its attribute.
		 */
		public TableCellEditor getCellEditor(int row, int column) {
			IPropertyIdentity identity = (IPropertyIdentity) getValueAt(row, 0);
			ComboBoxUtils.populate(controls.editor, getPossibleRules(identity));
			controls.editor.setSelectedItem(getModel().getValueAt(row, column));
			return super.getCellEditor(row, column);
		}

		/**
		 * Syncs the rows with identities. Rows whose identity is gone are removed, rows that
		 * remain keep their chosen rule, and new identities are appended with their default rule.
		 * For example, rows {A,B} with identities {B,C} leave row B untouched, drop A and add C.
		 * The method returns the resulting row count.
		 */
		int updateModel(Collection<IPropertyIdentity> identities) {
			Set<IPropertyIdentity> destinationSet = new HashSet<IPropertyIdentity>(identities);

			DefaultTableModel tableModel = (DefaultTableModel) getModel();
			
			// row advances only when a row is kept, because removeRow shifts later rows up into
			// the current index.
			for (int row = 0; row < getRowCount();) {
				IPropertyIdentity identity = (IPropertyIdentity) getValueAt(row,0);
				if (!destinationSet.contains(identity)) {
					tableModel.removeRow(row);
				} else {
					// Dropping kept identities leaves only new ones in the set for the add loop
					// below.
					destinationSet.remove(identity);
					row++;
				}
			}

			// Iterates in HashSet order, so new rows need not follow the order of the incoming
			// collection.
			for (IPropertyIdentity identity : destinationSet) {
				// The type text is the type's toString followed by " (single)" or " (multi)".
				String type = identity.getType().toString()
						+ (identity.isSingleValued() ? " (single)" : " (multi)");
				tableModel.addRow(new Object[] { identity, type,
						getDefaultRule(identity) });
			}

			return tableModel.getRowCount();
		}
		
		/**
		 * Adds one entry to the given rules for each row, pairing the row's identity in column 0
		 * with its rule column value.
		 */
		public void getSelectedRules(MergeValueRules rules) {
			for (int row = 0; row < getRowCount(); row++) {
				rules.set((IPropertyIdentity) getValueAt(row, 0),
						(IUnionValueRule) getValueAt(row, TableColumn.RULE.ordinal()));
			}
		}
	}
}

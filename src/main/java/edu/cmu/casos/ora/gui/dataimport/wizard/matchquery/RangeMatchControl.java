/*
 * Lets the user pick one attribute column and then, from that column's distinct non-blank values
 * in the file, a set of source values and a set of target values that become a RangePredicate.
 * Picking a column in the combo box asks the controller for its values and fills both checkbox
 * selectors with the same list; picking the placeholder hides the selectors.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.matchquery;

import edu.cmu.casos.dataimport.table.TableColumn;
import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.controls.labeled.LabeledComponent;
import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;

public class RangeMatchControl extends Box
{
	private static final String SELECT_ATTRIBUTE = "Select attribute...";
	MatchQueryController controller;
	JComboBox attributeSelector;
	CheckboxItemSelector<String> sourceValueSelector;
	CheckboxItemSelector<String> targetValueSelector;

	RangeMatchControl(MatchQueryController controller)
	{
		super(BoxLayout.Y_AXIS);
		this.controller = controller;
		createControls();
		layoutControls();
	}

	public void initialize(List<TableColumn> columnList)
	{
		// The placeholder is added first, so a refilled list starts with no column chosen and the
		// value selectors hidden.
		attributeSelector.removeAllItems();

		if (controller.getColumnList() != null)
		{
			attributeSelector.addItem(SELECT_ATTRIBUTE);
			for (TableColumn column : columnList)
			{
				attributeSelector.addItem(column);
			}
		}
	}

	/**
	 * Null when no column is chosen. Otherwise it returns the chosen column's index with copies of
	 * the checked values, so later checkbox changes do not alter the predicate.
	 */
	public RangePredicate createRangePredicate()
	{
		TableImportScript.Column column = getSelectedColumn();
		if (column == null) return null;
		return new RangePredicate(column.getIndex(), getSourceValues(), getTargetValues());
	}

	private Set<String> getSourceValues()
	{
		return new HashSet<String>(sourceValueSelector.getSelectedItems());
	}

	private Set<String> getTargetValues()
	{
		return new HashSet<String>(targetValueSelector.getSelectedItems());
	}

	private TableImportScript.Column getSelectedColumn()
	{
		Object obj = attributeSelector.getSelectedItem();
		// Both the placeholder and an empty combo box count as no column; the placeholder
		// comparison ignores case.
		if (obj == null || obj.toString().equalsIgnoreCase(SELECT_ATTRIBUTE))
		{
			return null;
		}
		return (TableImportScript.Column)obj;
	}


	private void createControls()
	{
		attributeSelector = new JComboBox();
		attributeSelector.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Runs on each selection change, including a change to the placeholder, and lays
				// out the panel again because selector visibility may change.
				TableImportScript.Column column = getSelectedColumn();
				if (column == null)
				{
					clearValueControls();
				}
				else
				{
					populateValueControls(column);
				}
				validate();
				repaint();
			}
		});

		sourceValueSelector = new CheckboxItemSelector<String>(BorderLayout.SOUTH);
		targetValueSelector = new CheckboxItemSelector<String>(BorderLayout.SOUTH);


	}

	private void layoutControls()
	{

		add(new LabeledComponent("Select an attribute:", attributeSelector));
		add(Box.createVerticalStrut(10));

		Box hbox = Box.createHorizontalBox();

		Box vbox1 = Box.createVerticalBox();
		vbox1.add(WindowUtils.alignLeft("<html><b>Source values:"));
		vbox1.add(WindowUtils.alignLeft(sourceValueSelector));

		Box vbox2 = Box.createVerticalBox();
		vbox2.add(WindowUtils.alignLeft("<html><b>Target values:"));
		vbox2.add(WindowUtils.alignLeft(targetValueSelector));


		hbox.add(WindowUtils.alignLeft(vbox1));
		hbox.add(Box.createHorizontalStrut(10));
		hbox.add(WindowUtils.alignLeft(vbox2));

		add(hbox);
	}

	void clearValueControls()
	{
		sourceValueSelector.setVisible(false);
		targetValueSelector.setVisible(false);
	}

	void populateValueControls(TableImportScript.Column selectedColumn)
	{
		// Values come from the file's data rows, which are loaded on first use. The set's
		// iteration order decides the order shown, and both selectors get the same list.
		Set<String> values = controller.getValues(selectedColumn);

		List<String> vals = new ArrayList<String>();
		for (String val : values)
		{
			vals.add(val);
		}
		sourceValueSelector.initialize(vals);
		targetValueSelector.initialize(vals);

		sourceValueSelector.setVisible(true);
		targetValueSelector.setVisible(true);
	}
}

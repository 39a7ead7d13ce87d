package edu.cmu.casos.OraUI.MatrixEditor;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory;
import edu.cmu.casos.Utils.ButtonTriggerEnable;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * the top-level panel that shows all the filtering
 *
 */
class FilterPanel extends JPanel 
{
	// the basic filter widges
	private JCheckBox customButton = new JCheckBox("Define a custom filter:", false);
	private JButton clearButton = new JButton("Clear Filter");
	private CategoricalSelectionTree selectionTree = new CategoricalSelectionTree();
	private CustomTextFilter customTextFilter = new CustomTextFilter();
	private CustomNumberFilter customNumberFilter = new CustomNumberFilter();

	/**
	 * The cell editor is kept so the Clear button can commit the cleared state at once.
	 */
	FilterPanel(final CellEditor cellEditor) 
	{
		// One fill column; rows are clear button, selection tree (filling the rest), checkbox,
		// then the custom filter area.
		double[][] size =
			{
				{ -1 },
				{ -2, -1, -2, -2}
			};

		TableLayout layout = new TableLayout(size);
		layout.setVGap(3);
		setLayout(layout);

		clearButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// The widgets are reset first so stopCellEditing reads the cleared values back.
				clear();
				// the editing is still active, so store the data back
				// to the Data object immediately.
				cellEditor.stopCellEditing();
			}
		});

		add(clearButton, "0, 0");
		add(selectionTree, "0, 1");

		// add the checkbox and slave the UI widgets to the checkbox in the UI
		add(customButton, "0, 2");
		// Ticking the checkbox enables both custom filters and disables the selection tree, and
		// the reverse on untick.
		ButtonTriggerEnable.Create(customButton, customTextFilter, customNumberFilter).addOppositeReceiver(selectionTree);
	}

	/**
	 * Shows the text filter in place of the number filter
	 */
	public void showCustomTextFilter()
	{
		// Row 3 holds only one custom filter at a time; the other is removed before adding.
		remove(customNumberFilter);
		add(customTextFilter, "0,3");
	}	
	
	public void showCustomNumberFilter()
	{
		remove(customTextFilter);
		add(customNumberFilter, "0,3");
	}
	protected void clear() {
		customButton.setSelected(false);
		customTextFilter.clear();
		customNumberFilter.clear();
		selectionTree.selectAll();
	}

	
	public void initialize(ExcelDropdown.Data data) 
	{
		// The checkbox is set first so the enabled state of the slaved widgets follows the stored
		// filter mode.
		customButton.setSelected(data.isCustomFilter());
		customTextFilter.initialize(data);
		customNumberFilter.initialize(data);
		selectionTree.initialize(data);
	}

	
	/**
	 * Called by whoever is grabbing the data for the filter back from the
	 * GUI.
	 */
	public boolean isCustomFilter() {
		return customButton.isSelected();
	}

	
	public FilterFactory.MatchOperation getTextFilterMatchOperation() {
		return customTextFilter.getMatchOperation();
	}

	public String getTextFilterString() {
		return customTextFilter.getSearchString();
	}

	public ExcelDropdown.NumberFilterValues getNumberFilterValues() {
		return customNumberFilter.getValues();
	}

	// selection filter
	public boolean isSelectionFilter() {
		return !isCustomFilter();
	}

	public boolean isAllSelected() {
		return selectionTree.isAllSelected();
	}

	public boolean isBlankSelected() {
		return selectionTree.isBlankSelected();
	}

	public List<String> getSelectedItems() {
		return selectionTree.getSelectedItems();
	}


}

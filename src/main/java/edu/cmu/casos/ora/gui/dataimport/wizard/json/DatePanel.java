/*
 * Binds one discovered JSON field as the date of each record, with a date format and optional
 * time-period aggregation, and moves these settings to and from a JsonScript. createControls must
 * run before layoutControls and before either initialize method, because those use dateCheckbox
 * and dateControl, which only createControls builds. The checkbox enables the date and aggregation
 * controls. When the checkbox is cleared, populate removes any date binding from the script.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.json;

import edu.cmu.casos.dataimport.DateInfo;
import edu.cmu.casos.dataimport.json.JsonField;
import edu.cmu.casos.dataimport.json.JsonScript;
import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.dataimport.wizard.DateFieldControl;
import edu.cmu.casos.ora.gui.dataimport.wizard.TimePeriodAggregateControl;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class DatePanel extends JPanel implements IScriptPanel
{
	/** The model for holding the data fields names. */
	private final HeaderListModel headerListModel = new HeaderListModel();
	/** Date control and date format. */
	private DateFieldControl dateControl;
	/** Whether we will be using the date controls. */
	private JCheckBox dateCheckbox;
	
	/** Controls determining dynamic periods. */
	private TimePeriodAggregateControl aggregateControl = 
		new TimePeriodAggregateControl();
	
	/**
	 * Constructs a new date panel.
	 */
	public DatePanel()
	{
		super(new BorderLayout());
		setBorder(new EmptyBorder(5, 5, 5, 5));
	}
	
	public void createControls()
	{
		// The date control lists field names from headerListModel, which is empty until
		// initialize(Collection) fills it.
		dateControl = new DateFieldControl(headerListModel);
		dateCheckbox = new JCheckBox("Use date field:", false);
		dateControl.initialize();
		ButtonTriggerEnable.Create(dateCheckbox, dateControl);
	}

	public void layoutControls()
	{
		WindowUtils.VerticalBoxPanel mainPanel = new WindowUtils.VerticalBoxPanel();
		mainPanel.alignLeft(dateCheckbox, dateControl);
		mainPanel.strut(5);
		mainPanel.alignLeft(aggregateControl);
		// Ties aggregateControl to the same checkbox that drives dateControl.
		ButtonTriggerEnable.Create(dateCheckbox, aggregateControl);
		add(mainPanel, BorderLayout.NORTH);
	}

	/**
	 * Fill in the values for the panel based on the discovered data fields.
	 * @param jsonFields The data fields discovered from the file.
	 */
	public void initialize(Collection<JsonField> jsonFields)
	{
		List<String> values = new ArrayList<String>();
		for (JsonField field : jsonFields)
		{
			values.add(field.getId());
		}
		// Replaces the header list with the discovered field ids in iteration order, then
		// refreshes the date control so its choices match.
		headerListModel.create(values.toArray(new String[values.size()]));
		dateControl.update();
	}

	@Override
	public void initialize(JsonScript script)
	{
		// initialize date binding
		JsonScript.DateBinding dateBinding = script.getDateBinding();
		// A script with no date binding only clears the checkbox; the other controls keep their
		// previous values.
		boolean isDateBinding = dateBinding != null;
		dateCheckbox.setSelected(isDateBinding);
		if (isDateBinding)
		{
			// The field is chosen by its id among the names that initialize(Collection) loaded.
			dateControl.setSelectedColumn(dateBinding.dateField.getId());	
			dateControl.initialize(dateBinding.dateInfo);
			aggregateControl.initialize(dateBinding.dateInfo.getAggregationParameters());
		}
	}
	
	@Override
	public void populate(JsonScript script)
	{
		if (dateCheckbox.isSelected())
		{
			// The selected index is mapped back to its header name, so the stored field id is the
			// name shown in the list.
			int dateIndex = dateControl.getSelectedColumnIndex();
			JsonField dateField = new JsonField(headerListModel.getHeaderName(dateIndex));
			script.setDateBinding(getDateInfo(), dateField);
		}
		else
		{
			script.clearDateBinding();
		}
	}
	
	/**
	 * Gets the date fields settings for parsing files.
	 * @return the date fields settings for parsing files.
	 */
	private DateInfo getDateInfo()
	{
		// Returns null when dates are off, which validateControlState treats as nothing to check.
		if (!dateCheckbox.isSelected())
		{
			return null;
		}
		DateInfo dateInfo = dateControl.getDateInfo();
		// Aggregation settings are copied onto the DateInfo only when that control is selected;
		// otherwise the DateInfo is returned as dateControl built it.
		if (aggregateControl.isSelected())
		{
			dateInfo.setAggregationOption(aggregateControl.getIncrementOption());
			dateInfo.setAggregationAmount(aggregateControl.getAmount());
		}
		return dateInfo;
	}

	@Override
	public boolean validateControlState()
	{
		DateInfo dateInfo = getDateInfo();
		// A format string is required only for dates that are not time-period strings; a null or
		// empty format fails.
		if (dateInfo != null && 
			!dateInfo.isTimePeriodString() && 
			(dateInfo.getDateFormatString() == null || dateInfo.getDateFormatString().isEmpty()))
		{
			JOptionPane.showMessageDialog(this, "<html>Please enter a date format string.", "Missing Date Format", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
}

/*
 * Builds a panel that pairs a combo box of DateType values with an editable DatePatternSelector,
 * and moves settings between those controls and a DateInfo. Instances come only from
 * createHorizontal or createVertical, which create the controls before laying them out, because
 * the layout methods add the fields that createControls assigns. An item listener on the type
 * combo shows the pattern selector only while DATE_STRING is selected. initialize and the setters
 * push a DateInfo or type into the controls, getDateInfo reads them back, and validateState checks
 * the pattern before it is used.
 */
package edu.cmu.casos.gui.controls.date;

import edu.cmu.casos.dataimport.DateInfo;
import edu.cmu.casos.dataimport.DateType;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.util.FileUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DateTypeSelector extends JPanel {
	
	private JComboBox<DateType> dateTypeSelector;
	private DatePatternSelector datePatternSelector;
	
	/**
	 * Leaves both controls null, so createControls must run before any layout method or accessor
	 * is called.
	 */
	private DateTypeSelector() {
		// use createXXX factory methods
	}
	
	public static DateTypeSelector createHorizontal() {
		DateTypeSelector result = new DateTypeSelector();
		result.createControls();
		result.layoutHorizontal();
		return result;
	}
	
	public static DateTypeSelector createVertical() {
		DateTypeSelector result = new DateTypeSelector();
		result.createControls();
		result.layoutVertical();
		return result;
	}
	
	/**
	 * TableLayout's -2 is preferred size and -1 is fill: the type combo keeps its preferred width,
	 * the pattern selector takes the rest of one preferred-height row, with a 3-pixel gap between
	 * them.
	 */
	private void layoutHorizontal() {
		TableLayout layout = new TableLayout(
			new double[]{ -2, -1 },
			new double[]{ -2}
		);

		layout.setHGap(3);

		setLayout(layout);
		
		add(dateTypeSelector, "0,0");
		add(datePatternSelector, "1,0");
	}
	
	/**
	 * One filling column and two preferred-height rows, with the type combo stacked above the
	 * pattern selector.
	 */
	private void layoutVertical() {
		TableLayout layout = new TableLayout(
				new double[]{ -1 },
				new double[]{ -2, - 2}
			);

			layout.setVGap(3);

			setLayout(layout);
			
			add(dateTypeSelector, "0,0");
			add(datePatternSelector, "0,1");
	}
	
	protected void createControls() {
		dateTypeSelector = ComboBoxUtils.createToolTipComboBox(DateType.values());
		datePatternSelector = new DatePatternSelector();
		datePatternSelector.setEditable(true);
		
		// A selection change fires both a deselect and a select event, and each recomputes
		// visibility from the current type, so both events give the same result.
		dateTypeSelector.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				datePatternSelector.setVisible(getDateType() == DateType.DATE_STRING);
			}});
		
	}
	
	/**
	 * A time-period DateInfo selects TIME_PERIOD_STRING and leaves the pattern untouched. Epoch
	 * seconds and Excel types are selected as they are. Anything else is treated as a date string
	 * with its format string.
	 */
	public void initialize(DateInfo di) {
		// The time-period test runs first, so it wins over whatever getDateType reports; a null
		// DateInfo throws NullPointerException here.
		if (di.isTimePeriodString()) {
			initializeAsTimePeriod();
		}
		else if (di.getDateType() == DateType.EPOCH_SECONDS || di.getDateType() == DateType.EXCEL) {
			setDateType(di.getDateType());
		}
		else {
			// Every other type, including a null type, is forced to DATE_STRING with the
			// DateInfo's format string.
			initializeAsDate(di.getDateFormatString());
		}
	}
	
	public void initializeAsTimePeriod() {
		dateTypeSelector.setSelectedItem(DateType.TIME_PERIOD_STRING);
	}
	
	public void initializeAsEpoch() {
		dateTypeSelector.setSelectedItem(DateType.EPOCH_SECONDS);
	}
	
	public void initializeAsDate(String dateFormatString) {
		// Selecting the type first fires the listener that shows the pattern selector before the
		// pattern is set.
		dateTypeSelector.setSelectedItem(DateType.DATE_STRING);
		datePatternSelector.setSelectedItem(dateFormatString);
	}
	
	/**
	 * JPanel does not pass the enabled state on to its children, so both controls are switched
	 * explicitly.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		dateTypeSelector.setEnabled(enabled);
		datePatternSelector.setEnabled(enabled);
	}
	
	public void addFormatSelectorListener(ItemListener listener) {
		dateTypeSelector.addItemListener(listener);
	}
	
	public DateType getDateType() {
		return (DateType)dateTypeSelector.getSelectedItem();
	}
	
	public void setDateType(DateType dateType) {
		dateTypeSelector.setSelectedItem(dateType);
	}
	
	public String getDateFormatString() {
		return datePatternSelector.getFormatString();
	}

	public void setDateFormatString(String dateFormatString) {
		datePatternSelector.setSelectedItem(dateFormatString);
	}
	
	public DateFormat getDateFormat() {
		return datePatternSelector.getDateFormat();
	}

	public DateInfo getDateInfo() {
		DateInfo result = new DateInfo();
		result.setDateType(getDateType());
		// Only DATE_STRING stores the pattern; for other types the DateInfo keeps its own default
		// format string.
		if (result.getDateType() == DateType.DATE_STRING) {
			result.setDateFormatString(getDateFormatString());
		}
		return result;
	}

	public void setDefaultDateTypeFromFilename(String fileName) {
		// For example, an Excel file name selects EXCEL; a later non-Excel name resets EXCEL to
		// DATE_STRING, while any other selected type is left alone.
		if (FileUtils.isExcelFilenameExtension(fileName)) {
			setDateType(DateType.EXCEL);
		}
		else if (getDateType() == DateType.EXCEL) {
			setDateType(DateType.DATE_STRING);
		}
	}
	
	public void addDateTypeItemListener(ItemListener l) {
		dateTypeSelector.addItemListener(l);
	}
	
	
	public boolean validateState(Component parent) {
		// Only DATE_STRING is checked, and any other type always passes; applyPattern throws for a
		// malformed pattern or a null one, and both cases are caught here and reported in a modal
		// dialog over parent.
		if (DateType.DATE_STRING == getDateType()) {
			String dateFormat = getDateFormatString();
			try {
				SimpleDateFormat sdf = new SimpleDateFormat();
				sdf.applyPattern(dateFormat);
			}
			catch (Exception e) {
				JOptionPane.showMessageDialog(parent, "<html>The specified date format pattern is invalid:<br>"+dateFormat, "Invalid Date Format", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}

}

/*
 * Builds a vertical panel of six delete-list checkboxes, each preselected from NetMapperSettings.
 * save() copies the checkbox states back into the same settings object. The constructor creates
 * the boxes before laying them out. They are shown in this order: universal delete list, symbols,
 * numbers, ordinal numbers, measurement phrases, then time phrases, each followed by a small
 * strut.
 */
package edu.cmu.casos.textToNetworkWizard.gui;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperSettings;

import java.awt.Color;

import javax.swing.JCheckBox;

public class T2NDeleteListPanel {
	private WindowUtils.VerticalBoxPanel panel  = new WindowUtils.VerticalBoxPanel();
	private JCheckBox useUniversalDeleteList, useSymbols, deleteNumbers, deleteOrdinalNumbers,
		useMeasurementLists, useTimeLists;
	private NetMapperSettings netMapperSettings;

	/**
	 * Returns the same panel instance on every call, already filled by the constructor.
	 */
	public WindowUtils.VerticalBoxPanel Panel() {
		return panel;
	}

	/**
	 * createPatternRadios must run before the layout calls, because those calls place the checkbox
	 * fields it assigns.
	 */
	public T2NDeleteListPanel(NetMapperSettings netMapperSettings) {
		this.netMapperSettings = netMapperSettings;
		createPatternRadios();

		Panel().alignLeft(useUniversalDeleteList);
		Panel().strut(5);
		Panel().alignLeft(useSymbols);
		Panel().strut(5);
		Panel().alignLeft(deleteNumbers);
		Panel().strut(5);
		Panel().alignLeft(deleteOrdinalNumbers);
		Panel().strut(5);
		Panel().alignLeft(useMeasurementLists);
		Panel().strut(5);
		Panel().alignLeft(useTimeLists);
		Panel().strut(5);
	}

	/**
	 * Creates all six checkboxes in an order unrelated to their display order. Each box reads its
	 * initial state from the settings, with the number options using get-style getters and the
	 * others is-style getters.
	 */
	private void createPatternRadios() {
		deleteNumbers = new JCheckBox("Delete numbers in all selected languages");
		deleteNumbers.setSelected(netMapperSettings.getDeleteNumbers());
		deleteNumbers.setBackground(Color.white);
		deleteNumbers.setToolTipText("Delete numerals from every selected language, such as as 'one', 'seven', or 'twelve' from English.");

		deleteOrdinalNumbers = new JCheckBox("Delete ordinal numbers in all selected languages");
		deleteOrdinalNumbers.setSelected(netMapperSettings.getDeleteOrdinalNumbers());
		deleteOrdinalNumbers.setBackground(Color.white);
		deleteOrdinalNumbers.setToolTipText("Delete ordinal numbers from every selected language, such as as 'first', 'second', or 'billionth'.");

		useTimeLists = new JCheckBox("Delete time phrases in all selected languages");
		useTimeLists.setSelected(netMapperSettings.isUseTimeLists());
		useTimeLists.setBackground(Color.white);
		useTimeLists.setToolTipText("<html> Delete words used to denote time and time measurement from every selected language, <br> as 'hour', 'tomorrow', or 'August' from English. </html>");

		useMeasurementLists = new JCheckBox("Delete measurement phrases in all languages");
		useMeasurementLists.setSelected(netMapperSettings.isUseMeasurementLists());
		useMeasurementLists.setBackground(Color.white);
		useMeasurementLists.setToolTipText("<html>Delete words used as units of measurement from every selected language, <br> as 'pint', 'pound' or 'degree' from English. </html>");

		useSymbols = new JCheckBox("Delete symbols");
		useSymbols.setSelected(netMapperSettings.isUseSymbols());
		useSymbols.setBackground(Color.white);
		useSymbols.setToolTipText("Delete common symbols, such as brackets [] and arithmetic signs +-*/.");
		
		useUniversalDeleteList = new JCheckBox("Universal Delete List");
		useUniversalDeleteList.setSelected(netMapperSettings.isUseUniversalDeleteList());
		useUniversalDeleteList.setBackground(Color.white);
		useUniversalDeleteList.setToolTipText("Use a list of English delete words - common but irrelevant words excluded from the parser");
	}

	/**
	 * Saves these settings into the NetMapper settings.
	 */
	public void save() {
		// Overwrites all six settings on every call, whether or not the user changed a box.
		netMapperSettings.setUseUniversalDeleteList(useUniversalDeleteList.isSelected());
		netMapperSettings.setDeleteNumbers(deleteNumbers.isSelected());
		netMapperSettings.setDeleteOrdinalNumbers(deleteOrdinalNumbers.isSelected());
		netMapperSettings.setUseTimeLists(useTimeLists.isSelected());
		netMapperSettings.setUseMeasurementLists(useMeasurementLists.isSelected());
		netMapperSettings.setUseSymbols(useSymbols.isSelected());
	}
}

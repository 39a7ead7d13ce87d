/*
 * Dependent data choices; toString gives the combo-box label, and SELECT_ME is a placeholder that
 * validation rejects and that maps to no extractor form.
 */
package edu.cmu.casos.ora.gui.reports.panels.qap;

public enum DataType {
	SELECT_ME("Select..."),
	NETWORK("Network data"),
  MEASURE_VALUE_ROW_REPEATED("Measure value - Row repeated"),
  MEASURE_VALUE_COLUMN_REPEATED("Measure value - Column repeated"),
  ATTRIBUTE_VALUE_ROW_REPEATED("Attribute value - Row repeated"),
  ATTRIBUTE_VALUE_COLUMN_REPEATED("Attribute value - Column repeated");

	private final String label;
	
	private DataType(String label) {
		this.label = label;
	}
	
	public String toString() {
		return label;
	}
}

/*
 * Small value types used by the attribute/measure dialog: a checkbox paired with its strings, a
 * float range whose ends may be left open, and a combo item for a measure.
 */
package edu.cmu.casos.visualizer.dialogs.attributemeasure;

import edu.cmu.casos.ora.configuration.OraMeasure;

import java.util.List;

import javax.swing.JCheckBox;

public class AAMComponents {
	/**
	 * Neither constructor sets values, and the first constructor leaves altText null.
	 */
	public static class MapEntry {
		public JCheckBox checkBox;
		public List<String> strings;
		public List<DualFloat> values;
		public String altText;
		public MapEntry(JCheckBox checkBox, List<String> strings) { 
			this.checkBox = checkBox;
			this.strings = strings;
		}
		public MapEntry(JCheckBox checkBox, List<String> strings, String altText) { 
			this.checkBox = checkBox;
			this.strings = strings;
			this.altText = altText;
		}
	}
	
	/**
	 * An end counts only once it has been set, and an unset end reads as infinite.
	 */
	public static class DualFloat {
		public float floatA, floatB;
		public boolean floatASet = false;
		public boolean floatBSet = false;
		public DualFloat(float a, float b) {
			floatA = a;
			floatB = b;
			floatASet = true;
			floatBSet = true;
		}
		public DualFloat() {
		}
		public void setFloatA(float a) {
			floatA = a;
			floatASet = true;
		}
		public void setFloatB(float b) {
			floatB = b;
			floatBSet = true;
		}
		@Override
		public String toString() {
			// For example, calling only setFloatB(5) gives "-Infinity to 5.0", while new
			// DualFloat(1, 5) gives "1.0 to 5.0".
			if (!floatASet && !floatBSet) {
				return " Lacks a Value";
			}
			else if (!floatASet) {
				return "-Infinity to " + floatB;
			}
			else if (!floatBSet) {
				return floatA + " to Infinity";
			}
			else {
				return floatA + " to " + floatB;
			}
		}
	}

	public static class MeasureComboBoxItem implements Comparable<MeasureComboBoxItem> {
		public String measureId;
		public String measureTitle;
		
		public MeasureComboBoxItem(OraMeasure m) {
			measureId = m.getId();
			measureTitle = m.getFormattedName();
		}
		
		public MeasureComboBoxItem(String id, String title) {
			measureId = id;
			measureTitle = title;
		}
		
		@Override
		public String toString() {
			return measureTitle;
		}
		
		/**
		 * The combo shows the title, but ordering is by id, so a sorted list follows the ids and
		 * not the titles shown.
		 */
		@Override
		public int compareTo(MeasureComboBoxItem o) {
			return measureId.compareTo(o.measureId);
		}
	}
}

/*
 * Checked exception type adding no state or behavior beyond Exception.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

public class ImmediateImactDegreeListNotSortedException extends Exception {
}

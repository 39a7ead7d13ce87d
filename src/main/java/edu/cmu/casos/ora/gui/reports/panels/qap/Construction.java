/*
 * Repetition mode recorded for measure and attribute extractors; NONE otherwise.
 */
package edu.cmu.casos.ora.gui.reports.panels.qap;

public enum Construction {
  NONE,
	ROW_REPEATED,
	COLUMN_REPEATED;
	
}

package edu.cmu.casos.ora.gui.reports.panels.subgroup;

/**
 * This interface describes a parameter for a subgroup analysis algorithm.
 */
public interface ISubgroupParameter {
	/**
	 * Name used to store this parameter value, kept separate from the displayed title.
	 */
	String getTagName();
}

/*
 * Reuses the Newman group-count panel with the algorithm fixed to GIRVAN_NEWMAN.
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

public class GirvanNewmanParametersControl extends GenericNewmanParametersControl {
	public GirvanNewmanParametersControl() {
		super(SubgroupAlgorithm.GIRVAN_NEWMAN);
	}
}

package edu.cmu.casos.orgahead.gui;

/**
 * The steps of the Dynads workflow, in the order they are taken.
 */
public enum WorkflowItem {
	/**
	 * Each description starts with "<html>", so Swing renders it as HTML text.
	 */
	UNIT_PARAMETERS("Unit Parameters", "<html>Specify a unit name and the characterizing statistics about the unit."),
	ENTER_NETWORK("Network", "<html>Create a network based on the parameters, or choose a meta-network already loaded."),
	ADVANCED_OPTIONS("Advanced Options", "<html>These options let you control more carefully the simulation testing of the unit organization."),
	RUN_SIMULATION("Run Simulation", "<html>Run the OrgAhead simulation to measure the performance of the organization."),
	VIEW_RESULTS("View Results", "<html>View the results of the simulation.");

	/**
	 * Both fields are final, so a step's label and description are fixed once the constant is
	 * built.
	 */
	private final String label;
	private final String description;

	WorkflowItem(String label, String description) {
		this.label = label;
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	// the label is what the workflow list shows
	@Override
	public String toString() {
		return label;
	}
}

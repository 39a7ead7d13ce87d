/*
 * Final Subgroup report page that holds the pre-clustering transform options. The options control
 * is created in lazyInitialize, so getTransformParametersControl returns null until then.
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;

import java.awt.BorderLayout;

/**
 * A simple panel with a list of checkboxes applying simple graph transformations.
 */
public class SubgroupTransformPage extends PageListPanel.Page {
	private SubgroupTransformParametersControl transformParameters;

	@Override
	public boolean validateUserInput() {
		return true;
	}

	@Override
	public void lazyInitialize() {
		super.lazyInitialize();
		// Placed at NORTH so the options keep their preferred height instead of stretching.
		this.transformParameters = new SubgroupTransformParametersControl();
		this.setLayout(new BorderLayout());
		this.add(this.transformParameters, BorderLayout.NORTH);
	}

	public void updatePanel() {
		// no panel update
	}

	public void release() {}

	public SubgroupTransformPage() {
		super("Transform");
	}

	public SubgroupTransformParametersControl	getTransformParametersControl() {
		return this.transformParameters;
	}
}

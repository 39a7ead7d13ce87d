/*
 * An immediate-impact tab that shows an AddNodeDeleteButtonPanel in a scroll pane and passes its
 * setup, release, update and validation calls on to that panel.
 */
package edu.cmu.casos.ora.gui.reports.panels.immediateimpact;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;

/**
 * Allows the user to configure information about nodes to add.
 *
 */
public class AddNodePanel extends ImmediateImpactPanel {
	private AddNodeDeleteButtonPanel panel;

	public AddNodePanel(ImmediateImpactReportPanel dialog) {
		super(dialog);
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}

	@Override
	public void initialize() {
		// The inner panel is created here, so every other method needs initialize to have run
		// first.
		panel = new AddNodeDeleteButtonPanel();
		panel.initialize();
		add(WindowUtils.createScrollPane(panel), BorderLayout.CENTER);
	}

	public void initialize(Collection<Nodeset> nodesets) { panel.initialize(nodesets); }

	@Override
	public void release() { panel.release(); }

	@Override
	public void updatePanel() { this.panel.initialize(this.controller.getNodesetsToAnalyze()); }

	@Override
	public boolean validateUserInput() { return panel.validateUserInput(); }

	public List<ImmediateImpactAddNodes> getAddNodes() { return panel.getAddNodes(); }

	@Override
	public boolean isEmptyUserInput() { return panel.getAddNodes().isEmpty(); }
}

/*
 * Base panel for every algorithm's parameter controls. It stores the algorithm it stands for and
 * gives default behaviour for the common interface: reset and data initialization do nothing, and
 * validation returns false until a subclass overrides it. It also makes setEnabled reach down into
 * nested containers, so disabling the panel also disables the controls inside it.
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

import edu.cmu.casos.gui.controls.ScrollablePanel;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.reports.panels.SelectDataPage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public abstract class SubgroupParametersComponent<Algorithm> extends ScrollablePanel implements ISubgroupParametersComponent<Algorithm> {
	// The enum of the algorithm this parameters panel is associated with
	private final Algorithm algorithm;
	/**
	 * Sets a 5-pixel empty border on each side and a BorderLayout for subclasses to fill. It
	 * leaves the panel non-opaque so the parent's background shows through.
	 */
	public SubgroupParametersComponent(Algorithm algorithm) {
		super();
		this.algorithm = algorithm;
		setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		this.setLayout(new BorderLayout());
		setOpaque(false);
	}

	public Algorithm getAlgorithm() {
		return this.algorithm;
	}

	// Common interface
	public JComponent getComponent() {
		return this;
	}
	public void reset() {};
	public void initialize(SelectDataPage.AnalysisMode analysisMode, List<Nodeset> nodesets,
	                       List<Graph> graphs) {};
	/**
	 * Returns false unless a subclass overrides it.
	 */
	public boolean validateValues() {
		return false;
	}

	/**
	 * Enable/disable child controls.
	 */
	@Override public void setEnabled(boolean isEnabled) {
		// The panel's own state is set first, then the same value is pushed through its children.
		super.setEnabled(isEnabled);
		setChildrenEnabled(this, isEnabled);
	}
	/**
	 * Each direct child is enabled or disabled. Recursion continues only into Box, JPanel,
	 * JScrollPane and JTabbedPane. Any other child, such as a JViewport, changes its own state but
	 * leaves its own children as they are. All four types are JComponents, so the cast holds.
	 */
	private void setChildrenEnabled(JComponent component, boolean isEnabled) {
		for (int i = 0; i < component.getComponentCount(); i++) {
			Component child = component.getComponent(i);
			child.setEnabled(isEnabled);
			if (child instanceof Box
					|| child instanceof JPanel
					|| child instanceof JScrollPane
					|| child instanceof JTabbedPane) {
				setChildrenEnabled((JComponent) child, isEnabled);
			}
		}
	}

}

/*
 * Extends the link-addition panel with a choice between automatic linking and manual picking of
 * target nodes in a separate dialog. Automatic linking is driven by the inherited method and scope
 * combo boxes plus a count spinner. The radio buttons enable one side's controls and disable the
 * other's. getLinkAdditionType and getNodesToLinkTo check the manual button first and otherwise
 * fall back to the inherited behaviour. The node selector is built on the first Add Links press
 * and then kept and reused.
 */
package edu.cmu.casos.ora.gui.reports.panels.components;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorTabbedPanel;
import edu.cmu.casos.util.MinMaxPair;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.border.EmptyBorder;

/**
 * This class is an extension of the ImmediateImpactLinkAdditionBase class
 * to allow for the new controls that involve allowing the user to
 * manually select the links that should be attached to
 * 
 */
public class ImmediateImpactLinkAdditionSelector extends ImmediateImpactLinkAdditionBase {
	
	/**
	 * Dialog supplied by the caller; its content is rebuilt each time Add Links is pressed.
	 */
	private JDialog manualLinkSelector;
	/**
	 * The caller's button row, placed at the bottom of that dialog.
	 */
	private JPanel manualLinkOkayPanel;
	private JRadioButton manualSelection, automatedSelection;
	private JButton addManualLinks;
	private JSpinner numLinks;
	/**
	 * Null until Add Links is first pressed.
	 */
	private NodeSelectorTabbedPanel nodeSelector;
	
	
	public ImmediateImpactLinkAdditionSelector(JDialog manualLinkSelector, JPanel manualLinkOkayPanel, MetaMatrix metaMatrix, String nodesetID, int nodesetSize) {
		super(metaMatrix, nodesetID, nodesetSize);
		this.manualLinkSelector = manualLinkSelector;
		this.manualLinkOkayPanel = manualLinkOkayPanel;
		// The base constructor has already built the inherited combo boxes, which the listener in
		// createControls disables and layoutControls places. Both methods here are private, so
		// each is distinct from the base's own layoutControls.
		createControls();
		layoutControls();
	}
	
	@Override
	public void reset() {
		super.reset();
		// The selector is reset rather than discarded, so the next Add Links press reuses it.
		if (nodeSelector != null) nodeSelector.reset();
	}

	@Override
	public LinkAdditionType getLinkAdditionType() {
		if (manualSelection.isSelected()) return new LinkAdditionType("manual selection", !STOCHASTIC);
		return super.getLinkAdditionType();
	}
	
	@Override
	public List<OrgNode> getNodesToLinkTo() throws ImmediateImactDegreeListNotSortedException {
		// Manual mode returns the selector's nodes directly, or no nodes if Add Links has never
		// been pressed, since nodeSelector is still null.
		if (manualSelection.isSelected()) return nodeSelector == null ? new ArrayList<OrgNode>() : nodeSelector.getSelectedNodes();
		// Automatic mode uses the spinner count: 3 gives the top or bottom 3 of the degree list,
		// and the base returns null for the stochastic methods.
		return getNodesToLinkTo(((Integer)numLinks.getValue()).intValue());
	}
	
	@Override
	public List<OrgNode> getStochasticMeasureNodes(int matrixNodes, String prefix) throws ImmediateImactDegreeListNotSortedException {
		// Creates matrixNodes new nodes, each given the spinner's number of links.
		return getNewNodes(prefix, matrixNodes, (Integer)numLinks.getValue());
	}

	@Override
	public MinMaxPair getMinMaxLinkRange() {
		return new MinMaxPair(0,0);
	}

	/**
	 * Creates all of the controls needed for the dialog.
	 */
	private void createControls() {
		manualSelection = new JRadioButton("Manually selecting them");
		automatedSelection = new JRadioButton("Automatically linking to");
		addManualLinks = new JButton("Add Links");
		addManualLinks.setEnabled(false);
		ActionListener actionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only a click on the manual button enables Add Links; the automatic button
				// restores the automatic controls.
				boolean manualToggle = e.getSource().equals(manualSelection);
				addManualLinks.setEnabled(manualToggle);
				numLinks.setEnabled(!manualToggle);
				getLinkMethod().setEnabled(!manualToggle);
				getClassOrNetwork().setEnabled(!manualToggle);
				getIsolateProbabilitySpinner().setEnabled(!manualToggle);
			}
		};
		manualSelection.addActionListener(actionListener);
		automatedSelection.addActionListener(actionListener);
		// setSelected fires no action event, so the initially disabled Add Links comes from
		// setEnabled(false) above.
		automatedSelection.setSelected(true);
		
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(manualSelection);
		buttonGroup.add(automatedSelection);
		
		addManualLinks.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				if (nodeSelector == null) {
					nodeSelector = new NodeSelectorTabbedPanel();
					// Built once, against the metaMatrix held at the first press.
					nodeSelector.initialize(metaMatrix);
				}
				nodeSelector.setBorder(new EmptyBorder(12, 12, 12, 12));
				manualLinkSelector.getContentPane().removeAll();
				manualLinkSelector.getContentPane().add(WindowUtils.alignLeft(nodeSelector), BorderLayout.CENTER);
				manualLinkSelector.getContentPane().add(manualLinkOkayPanel, BorderLayout.SOUTH);
				manualLinkSelector.setVisible(true);
			}
		});
		
		numLinks = new JSpinner();
		// Must come before layoutControls, which adds numLinks to the panel, and needs metaMatrix
		// for the spinner's upper bound.
		addLinkSpinners(numLinks);
	}

	/**
	 * Layout the controls out on the panel.
	 */
	private void layoutControls() {
		Box selectionBox = new Box(BoxLayout.Y_AXIS);
		Box autoBox = new Box(BoxLayout.X_AXIS);
		autoBox.add(automatedSelection);
		autoBox.add(numLinks);
		autoBox.add(new JLabel(" nodes "));
		autoBox.add(Box.createHorizontalGlue());
		Box manualBox = new Box(BoxLayout.X_AXIS);
		manualBox.add(manualSelection);
		manualBox.add(addManualLinks);
		manualBox.add(Box.createHorizontalGlue());
		// On screen, top to bottom: the heading, the automatic row, the inherited method and scope
		// row, a gap, then the manual row.
		selectionBox.add(WindowUtils.alignXByValue(new JLabel("Add Links By:"), .01f));
		selectionBox.add(WindowUtils.alignXByValue(autoBox, .01f));
		selectionBox.add(WindowUtils.alignLeft(getLinkTypeComponent()));
		selectionBox.add(Box.createRigidArea(new Dimension(0, 10)));
		selectionBox.add(WindowUtils.alignXByValue(manualBox, .01f));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(selectionBox);
	}
}

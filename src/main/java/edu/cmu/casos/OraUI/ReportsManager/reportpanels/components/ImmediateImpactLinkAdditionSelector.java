package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.MinMaxPair;
import edu.cmu.casos.Utils.controls.NodeSelectorTabbedPanel;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;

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
 * Link addition component letting the user link new nodes either automatically or by manually
 * selecting them through a menu of entities.
 */
public class ImmediateImpactLinkAdditionSelector extends ImmediateImpactLinkAdditionBase {
    private JDialog manualLinkSelector;
    private JPanel manualLinkOkayPanel;
    
    private JRadioButton manualSelection;
    private JRadioButton automatedSelection;
    private JButton addManualLinks;
    private JSpinner numLinks;
    private NodeSelectorTabbedPanel nodeSelector;

	public ImmediateImpactLinkAdditionSelector(JDialog manualLinkSelector, JPanel manualLinkOkayPanel,
											   MetaMatrix metaMatrix, String nodeSetID, int nodeSetSize) {
		super(metaMatrix, nodeSetID, nodeSetSize);
		this.manualLinkSelector = manualLinkSelector;
		this.manualLinkOkayPanel = manualLinkOkayPanel;

		createControls();
		layoutControls();
	}

	public LinkAdditionType getLinkAdditionType() {
		return manualSelection.isSelected() ? new LinkAdditionType("manual selection", !STOCHASTIC) :
			   super.getLinkAdditionType();
	}

	@Override
	public List<OrgNode> getNodesToLinkTo() throws ImmediateImactDegreeListNotSortedException {
        // Manual mode returns the nodes picked in the selector dialog, or no nodes if the dialog
        // was never opened, since nodeSelector is still null.
        if (manualSelection.isSelected() && nodeSelector == null) {
            return new ArrayList<OrgNode>();
        }
        return manualSelection.isSelected() ? nodeSelector.getSelectedNodes() :
				super.getNodesToLinkTo((Integer)numLinks.getValue());
	}

	@Override
	public List<OrgNode> getStochasticMeasureNodes(int newNodeCount, String createNodePrefix) throws ImmediateImactDegreeListNotSortedException {
		// The count comes from numLinks, whose current model depends on the scope selection in the
		// base class.
		return super.getNewNodes(createNodePrefix, newNodeCount, (Integer)numLinks.getValue());
	}
	
	@Override
	public MinMaxPair getMinMaxLinkRange() {
		// This selector gives no link range; both bounds are 0.
		return new MinMaxPair(0, 0);
	}

	/**
	 * Simple construction of all controls; requires that the matrix being edited be set first.
	 */
	private void createControls() {
		manualSelection = new JRadioButton("Manually selecting them");
	    automatedSelection = new JRadioButton("Automatically linking to");
	    addManualLinks = new JButton("Add Links");
	    // Starts disabled because automatic selection is selected by default.
	    addManualLinks.setEnabled(false);

	    // listen so we can enable the controls belonging to the selected option.
		java.awt.event.ActionListener ABL = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The same listener serves both buttons; any source other than manualSelection is
				// treated as automatic.
				boolean manual = e.getSource().equals(manualSelection);
				
				addManualLinks.setEnabled(manual);
				numLinks.setEnabled(!manual);
				getLinkMethod().setEnabled(!manual);
				getClassOrNetwork().setEnabled(!manual);
				getIsolateProbabilitySpinner().setEnabled(!manual);				
			}
		};
	    
	    manualSelection.addActionListener(ABL);
	    automatedSelection.addActionListener(ABL);
	    // setSelected does not fire the action listener, so the initial enabled states are set
	    // directly above and by default.
	    automatedSelection.setSelected(true);

	    // should be enough to only need these two, pressing one will then un-press the other.
	    ButtonGroup buttonGroup = new ButtonGroup();
	    buttonGroup.add(manualSelection);
	    buttonGroup.add(automatedSelection);
	    
	    // show selection indicators for each
	    final JDialog manualLinkSelector1 = manualLinkSelector;
		addManualLinks.addActionListener(new ActionListener()
        {
			public void actionPerformed(ActionEvent e) {
				// create a node selector piece if it does not exist, otherwise remove the one that we
				// are using and re-use it.
				if (nodeSelector == null) {
					nodeSelector = new NodeSelectorTabbedPanel();
					nodeSelector.initialize(metaMatrix);
				}
				nodeSelector.setBorder(new EmptyBorder(12, 12, 12, 12));
				// The dialog content is cleared first so reopening does not add the selector and
				// okay panel twice.
				manualLinkSelector1.getContentPane().removeAll();
				manualLinkSelector1.getContentPane().add(WindowUtils.alignLeft(nodeSelector), BorderLayout.CENTER);
				manualLinkSelector1.getContentPane().add(manualLinkOkayPanel, BorderLayout.SOUTH);
				manualLinkSelector1.setVisible(true);
			}
		});
		
		numLinks = new JSpinner();
		// The spinner must be registered so its model follows scope switches; it is added here
		// before layoutControls places it.
		addLinkSpinners(numLinks);
	}

	/**
	 * Lays out the automatic selection row, the link type selectors and the manual selection row
	 * vertically.  Note for using number selectors, these should be initialized via
	 * {@link #addLinkSpinners(javax.swing.JSpinner...)}
	 */
	private void layoutControls() {
		Box c2Contents = new Box(BoxLayout.Y_AXIS);

		Box c2Top = new Box(BoxLayout.X_AXIS);

		c2Top.add(automatedSelection);
		c2Top.add(numLinks);
		c2Top.add(new JLabel(" nodes "));
		c2Top.add(Box.createHorizontalGlue());

		Box c2Bottom = new Box(BoxLayout.X_AXIS);
		c2Bottom.add(manualSelection);
		c2Bottom.add(addManualLinks);
		c2Bottom.add(Box.createHorizontalGlue());

		c2Contents.add(WindowUtils.alignXByValue(new JLabel("Add Links By:"), 0.01f));
		c2Contents.add(WindowUtils.alignXByValue(c2Top, 0.01f));
		c2Contents.add(WindowUtils.alignLeft(getLinkTypeComponent()));

		c2Contents.add(Box.createRigidArea(new Dimension(0, 10)));
		c2Contents.add(WindowUtils.alignXByValue(c2Bottom, 0.01f));

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(c2Contents);
	}
}

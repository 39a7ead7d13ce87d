package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.NodeAndLinkSelectionComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The user interface panel to be used when gathering the information for performing the addition
 * Impact Report analysis.
 *
 */
public class ImmediateImpactReportAdditionPanel extends ImmediateImpactReportNodeSelectionBase {
	
	/**
	 * A single modal dialog is reused for every manual link selection; it is hidden, not disposed,
	 * when closed.
	 */
	private JDialog manualLinkSelector;
	
	/**
	 * Holds the Select and Cancel buttons; it is handed to the node and link selector, which
	 * places it in the dialog.
	 */
	private JPanel okayPanelManualLinks;
	private final static String INSTRUCTIONS1 = "<html><b>Impact Analysis:</b> select the number of nodes to add to each nodeset.  " +  
	"In addition, for each nodeset, specify how you would like links to be added.";

	/**
	 * Creates an instance of the Add Nodes Options Panel.
	 * @param wizardMainPanel
	 * @param parentWindow
	 */
	public ImmediateImpactReportAdditionPanel(OldWizardMainPanel wizardMainPanel, Window parentWindow) {
		super(wizardMainPanel, parentWindow);

		// create the controls and lay them out
		initUI();
	}

	/**
	 * Updates the list of possible parent nodes with the current list of nodes
	 * and layout the controls based on the current input metnet.
	 */
	@Override
	public void updatePanel() {
		// make sure the metanet is loaded
		super.updatePanel();
		
		// we've made sure the metnet exists, populate the selecting panel with the nodesets
		getNodeAndLinkSelector().populate(getNodesetsToAnalyze());
	}

	/**
	 * Setup the static controls for the internal panels.
	 */
	protected void initUI() {
		// create the menu that is shown when the user wants to manually draw links
		manualLinkSelector = new JDialog(parentWindow, "Select Links");
		// Being modal, the dialog blocks its caller until one of the two buttons hides it.
		manualLinkSelector.setModal(true);
		manualLinkSelector.setSize(400, 550);
		manualLinkSelector.setLocationRelativeTo(this);
				
		// create the action listener on the panel to be used in this
		okayPanelManualLinks= new JPanel(new BorderLayout());
		JButton okButton = new JButton("Select");
		JButton cancelButton = new JButton("Cancel");
		okayPanelManualLinks.add(okButton, BorderLayout.EAST);
		okayPanelManualLinks.add(cancelButton, BorderLayout.WEST);

		// Select and Cancel both just hide the dialog; this class does not distinguish them.
		ActionListener closeSelector = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				manualLinkSelector.setVisible(false);
			}
		};
		okButton.addActionListener(closeSelector);
		cancelButton.addActionListener(closeSelector);
		
		
		// create the top components of the panel
		JPanel rootPanel = new JPanel(new BorderLayout());
		Box inputBox = new Box(BoxLayout.Y_AXIS);
		inputBox.add(WindowUtils.alignLeft(INSTRUCTIONS1));
		inputBox.add(Box.createVerticalStrut(15));
		inputBox.add(WindowUtils.alignLeft("<html>Select the number of nodes to add to each nodeset, and how to add links to each:"));
		inputBox.add(Box.createVerticalStrut(4));
		rootPanel.add(inputBox, BorderLayout.NORTH);
			
		// create the central control that holds both the number of nodes + link settings for
		// each nodeset to be added to this
		this.setNodeAndLinkSelector(new NodeAndLinkSelectionComponent(NodeAndLinkSelectionComponent.IMPACT_ADDITION, parentWindow, manualLinkSelector, okayPanelManualLinks));
		
		// add the main panel in a scroll pane
		rootPanel.add(new JScrollPane(getNodeAndLinkSelector()), BorderLayout.CENTER);

		// add to the absolute center of the dialog's panel
		getContentPanel().add(rootPanel, BorderLayout.CENTER);
	}
	
	/**
	 * Gathers the prefixes that the user specified for the newly added nodes.
	 * 
	 * @return the prefixes specified by the user in the maps key=nodeset name value=prefix
	 */
	public HashMap<String, String> getNodePrefixesMap()
	{
		// Keys are nodeset names, so two nodesets sharing a name would map to one entry.
		return getNodeAndLinkSelector().getNodeAdditionPrefixesMap();
	}
}

package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.NodeAndLinkSelectionComponent;
import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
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
 * Code for the node selection panel, specifically when you are adding to the meta matrix
 */
@SuppressWarnings("serial")
public class ImmediateImpactReportAdditionPanel extends ImmediateImpactReportNodeSelectionBase {

	/** instructions at top of page for addition */
	private static final String INSTRUCTIONS1 =
			"<html><b>Impact Analysis:</b> " +
			"select the number of nodes to add to each nodeclass." +
			"  In addition, for each nodeclass, specify how you would like links to be added.";

	private JDialog manualLinkSelector; // select links for manual addition
	private JPanel okayPanelManualLinks; // okay cancel button for manual link selection
	public ImmediateImpactReportAdditionPanel(OldWizardMainPanel mainPanel, Window parentWindow) {
		super(mainPanel, parentWindow);
		// initUI must run after the super constructor, since it uses parentWindow and the content
		// panel set up there.
		initUI();
	}

	/**
	 * Called when a new MetaMatrix file is selected
	 */
	@Override
	public void onMetaMatrixSelection() {
		super.onMetaMatrixSelection();
		final edu.cmu.casos.metamatrix.MetaMatrix mm = getGenerateReportsDialog().getReportMetaMatrix();
		if (mm != null) {
			// The selector is built in initUI, so it exists before the first metamatrix is
			// selected; with no metamatrix it keeps its previous contents.
			getNodeAndLinkSelector().populate(mm);
		}
	}

	/**
	 * Builds the link selection dialog and the panel controls
	 */
	protected void initUI() {
		// init the over all dialog for selecting links to a particular node
		// for addition case
		manualLinkSelector = new JDialog(parentWindow, "Select Links");
		// Modal, so manual link choices are finished before control returns to the selector that
		// opened the dialog.
		manualLinkSelector.setModal(true);
		manualLinkSelector.setSize(400, 550);
		manualLinkSelector.setLocationRelativeTo(this);

		okayPanelManualLinks = new JPanel(new BorderLayout());

		final JButton okButtonManualLinks = new JButton("Select");
		final JButton cancelButtonManualLinks = new JButton("Cancel");

		okayPanelManualLinks.add(okButtonManualLinks, BorderLayout.EAST);
		okayPanelManualLinks.add(cancelButtonManualLinks, BorderLayout.WEST);

		// OK and Cancel both only hide the dialog; nothing here undoes the choices on Cancel.
		ActionListener okCancelListenerManualLinks = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				manualLinkSelector.setVisible(false);
			}
		};

		okButtonManualLinks.addActionListener(okCancelListenerManualLinks);
		cancelButtonManualLinks.addActionListener(okCancelListenerManualLinks);

		JPanel instructionsPanel = new JPanel(new BorderLayout());
		Box contentBox = new Box(BoxLayout.Y_AXIS);
		contentBox.add(WindowUtils.alignLeft(INSTRUCTIONS1));
		contentBox.add(Box.createVerticalStrut(15));
		contentBox.add(WindowUtils.alignLeft("<html>Select the number of nodes to add to each node class, and how to add links to each:"));
		contentBox.add(Box.createVerticalStrut(4));
		instructionsPanel.add(contentBox, BorderLayout.NORTH);

		// The dialog and its button panel are handed to the selector, which places the buttons and
		// shows the dialog for manual link entry.
		setNodeAndLinkSelector(new NodeAndLinkSelectionComponent(0, parentWindow, manualLinkSelector, okayPanelManualLinks));
        instructionsPanel.add(new JScrollPane(getNodeAndLinkSelector()), BorderLayout.CENTER);
        getContentPanel().add(instructionsPanel, BorderLayout.CENTER);
	}

    public HashMap<String, String> getNodePrefixesMap() {
        return getNodeAndLinkSelector().getNodeAdditionPrefixesMap();
    }

}

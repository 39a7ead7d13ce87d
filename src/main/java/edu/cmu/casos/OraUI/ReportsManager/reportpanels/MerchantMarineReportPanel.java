/*
 * Adds a tracking section to the ranked-entities report panel that lets the user tick crew and
 * vessel nodes to follow across the metamatrices of a report series. updatePanel refills the two
 * checkbox lists from the current series, taking crew from "agent" nodesets and vessels from
 * "resource" nodesets. It shows the section only when the series has more than one metamatrix.
 * getTrackingCrewIds and getTrackingVesselIds then return the ticked ids, or empty lists while the
 * section is hidden.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

public class MerchantMarineReportPanel extends RankedEntitiesReportPanel implements ActionListener {
	/**
	 * Created in initUI and placed in the centre of the content panel; the getters below depend on
	 * its visibility.
	 */
	TrackingControl trackingControl;

	public MerchantMarineReportPanel(OldWizardMainPanel oldWizardMainPanel, GenerateReportsDialog generateReportsDialog) {
		super(oldWizardMainPanel, generateReportsDialog);
		initUI();
	}

	@Override
	public void initUI() {
		super.initUI();
		this.trackingControl = new TrackingControl();
		// wrap the tracking control so that it is aligned left
		getContentPanel().add(WindowUtils.alignLeft(this.trackingControl), BorderLayout.CENTER);
	}

	@Override
	public void updatePanel() {
		super.updatePanel();
		final IMetaMatrixSeries metaMatrixSeries = getGenerateReportsDialog().getReportMetaMatrixSeries();
        try {
	        // tracking over time only makes sense for more than one metamatrix
	        this.trackingControl.setVisible(metaMatrixSeries.size() > 1);
	        // The lists are refilled even when hidden, so they are current if a later series has
	        // several metamatrices.
	        this.trackingControl.populateControls(metaMatrixSeries);
	        validate();
	        repaint();
        }
        catch (Exception e) {
            System.out.println(e);
        }
    }

	@Override
	protected boolean validateUserInput() {
		// TODO need to validate user input
		return true;
	}

	public List<String> getTrackingCrewIds() {
		// A hidden control means a single-metamatrix series, so no crew ids are reported even if
		// boxes were ticked earlier.
		if (!this.trackingControl.isVisible()) return new ArrayList<String>();
		return this.trackingControl.getTrackingCrewIds();
	}

	public List<String> getTrackingVesselIds() {
		if (!this.trackingControl.isVisible()) return new ArrayList<String>();
		return this.trackingControl.getTrackingVesselIds();
	}

	public class TrackingPaneControl extends CheckboxItemSelector<String>
	{
		public TrackingPaneControl()
		{
			super(BorderLayout.EAST);
		}
		/**
		 * The HashSet merges ids over the whole series, so a node present in five metamatrices
		 * gets one checkbox; the list passed on follows HashSet order, not node order.
		 */
		public void populateControls(Iterable<MetaMatrix> metaMatrixSeries, String typeName)
		{
			// collect the distinct ids of all nodes of the given type.
			final Set<String> trackingAgentIds = new HashSet<String>();
			for (MetaMatrix metaMatrix : metaMatrixSeries)
			{
				final Nodeset aNodeset = getNodesetByType(metaMatrix, typeName);
				// Metamatrices without a nodeset of this type add nothing.
				if (aNodeset == null) continue;
				for (OrgNode orgNode : aNodeset.getNodeList())
				{
					trackingAgentIds.add(orgNode.getId());
				}
			}
			initialize(new ArrayList<String>(trackingAgentIds));
		}

		/**
		 * Returns the first nodeset whose type equals typeName ignoring case, so "Agent" matches
		 * "agent"; null when none matches.
		 */
		private Nodeset getNodesetByType(MetaMatrix metaMatrix, String typeName)
		{
			for (Nodeset nodeset : metaMatrix.getNodesets())
			{
				if (nodeset.getType().equalsIgnoreCase(typeName))
				{
					return nodeset;
				}
			}
			return null;
		}
	}

	/**
	 * A label above a tabbed pane with a Crew tab and a Vessels tab, each a TrackingPaneControl.
	 */
	public class TrackingControl extends JComponent {
		JTabbedPane tabbedPane = new JTabbedPane();
		TrackingPaneControl crewTrackingPane;
        TrackingPaneControl vesselTrackingPane;

		/**
         * Select the crew and vessel nodes to be tracked over time.
		 */
		TrackingControl() {
			this.crewTrackingPane = new TrackingPaneControl();
            this.vesselTrackingPane = new TrackingPaneControl();
			this.tabbedPane.addTab("Crew", this.crewTrackingPane);
            this.tabbedPane.addTab("Vessels", this.vesselTrackingPane);
			layoutControls();
		}
		private void layoutControls() {
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			add(WindowUtils.alignLeft(new JLabel("Select nodes to track over time:")));
			add(WindowUtils.alignLeft(this.tabbedPane));
		}

		public void populateControls(Iterable<MetaMatrix> metaMatrixSeries) {
			this.crewTrackingPane.populateControls(metaMatrixSeries, "agent");
            this.vesselTrackingPane.populateControls(metaMatrixSeries, "resource");
        }

		public List<String> getTrackingCrewIds() {
			return this.crewTrackingPane.getSelectedItems();
		}
		public List<String> getTrackingVesselIds() {
			return this.vesselTrackingPane.getSelectedItems();
		}
	}
}

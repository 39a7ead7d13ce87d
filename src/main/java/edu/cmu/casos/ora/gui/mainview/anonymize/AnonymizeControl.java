/*
 * Builds the Swing panel that collects anonymization settings and runs the anonymizer on one
 * chosen meta-network. The constructor builds three subpanels and places them in a BorderLayout: a
 * friendly-names status panel at the top, a table of map values in the center and a box of option
 * checkboxes at the bottom. initialize stores the network to work on and reset drops it. anonymize
 * first flushes friendly-name edits, then copies each option into the shared Anonymizer, runs it
 * on the stored network and refreshes the table.
 */
package edu.cmu.casos.ora.gui.mainview.anonymize;

import edu.cmu.casos.gui.controls.labeled.ButtonLabeledComponent;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class AnonymizeControl extends JComponent
{
	private OraController oraController;
	/**
	 * Supplied by the owner and shared with it; its map and friendly-name managers are handed to
	 * the subpanels, so loads and edits made there feed straight into the next anonymize run.
	 */
	private Anonymizer anonymizer;
	private OptionsPanel optionsPanel;
    private FriendlyNamesPanel friendlyNamesPanel;
    private AnonymizeTablePanel anonymizeTablePanel;
    /**
     * Set by initialize and cleared by reset; anonymize passes it to the anonymizer, which walks
     * its nodesets, so initialize must have been called before anonymize.
     */
    private MetaMatrix metaMatrix;

    /**
     * Creates an anonymization panel.
     */
    public AnonymizeControl(OraController oraController, Anonymizer anonymizer)
    {
		this.oraController = oraController;
		this.anonymizer = anonymizer;

        // Both fields must be assigned first, because createControls reads the anonymizer's
        // managers and layoutControls adds the panels that createControls builds.
        createControls();
        layoutControls();
    }

    /**
     * Initializes the control with information from the specified meta-network.
     */
    public void initialize(MetaMatrix metaMatrix)
    {
    	this.metaMatrix = metaMatrix;
        validate();
        repaint();
    }

    /**
     * Resets the tool to its initial state.
     */
    public void reset()
    {
    	// Only the selected network is dropped; map values and friendly names held by the
    	// anonymizer stay for later runs.
    	this.metaMatrix = null;
    }

    private void createControls()
    {
        // The panels get the anonymizer's own manager objects, returned from its final fields, not
        // copies, so both sides see the same data.
        friendlyNamesPanel = new FriendlyNamesPanel(oraController, anonymizer.getFriendlyNamesManager());
        anonymizeTablePanel = new AnonymizeTablePanel(oraController, anonymizer.getMapManager());
        optionsPanel = new OptionsPanel();
    }

    private void layoutControls()
    {
    	setLayout(new BorderLayout());

        friendlyNamesPanel.setBorder(new TitledBorder("Friendly names"));
        add(WindowUtils.alignLeft(friendlyNamesPanel), BorderLayout.NORTH);

        anonymizeTablePanel.setBorder(new TitledBorder("Anonymizer values"));
        add(WindowUtils.alignLeft(anonymizeTablePanel), BorderLayout.CENTER);

        Box southBox = Box.createVerticalBox();
        southBox.add(WindowUtils.alignLeft("Options:"));
        southBox.add(Box.createVerticalStrut(10));

        // Indents the checkboxes 25 pixels under the "Options:" label.
        optionsPanel.setBorder(new EmptyBorder(0, 25, 0, 0));
        southBox.add(WindowUtils.alignLeft(optionsPanel));
        southBox.add(Box.createVerticalStrut(10));

        add(WindowUtils.alignLeft(southBox), BorderLayout.SOUTH);
    }

	/**
	 * Anonymizes the selected meta-network. If any friendly names or
	 * anonymization values were already defined then they are used.
	 * Otherwise, this method generates name anonymization values.
	 */
    public void anonymize()
    {
        // Update friendly names with changes if any.
        friendlyNamesPanel.update();

        // Options are copied on every call before the run, so each run uses the checkbox state at
        // the moment Anonymize is pressed.
        anonymizer.setAnonymizeOnlyTitles(optionsPanel.isAnonymizeOnlyTitles());
		anonymizer.setRemoveAliasAttributes(optionsPanel.isRemoveAlias());
		anonymizer.setRemoveLatLonAttributes(optionsPanel.isRemoveLatitudeLongitude());
		// This is false while the field still holds the placeholder, so no attribute is named
		// after it. The id below is still passed, but Anonymizer reads it only when
		// createAttribute is true.
		anonymizer.setCreateAttribute(optionsPanel.isAnonymizeAttribute());
		anonymizer.setCreateAttributeId(optionsPanel.getAnonymizeAttributeId());
		anonymizer.anonymize(metaMatrix);

        // Show the updated anonymization values in the table.
        anonymizeTablePanel.update();
    }

    /*-------------------------------------------------------------------------*\
	 |*							Inner Classes   							   *|
	\*-------------------------------------------------------------------------*/

	public static class OptionsPanel extends Box
	{
		JCheckBox removeAlias;
		JCheckBox removeLatLon;
		JCheckBox anonymizeOnlyTitles;
		JCheckBox anonymizeAttribute;
		JTextField anonymizeAttributeName;

		/**
		 * Placeholder shown in the attribute name field until the user types over it;
		 * isAnonymizeAttribute compares against it ignoring case.
		 */
		final static String ENTER_ATTRIBUTE_NAME = "<enter attribute name>";

		public OptionsPanel()
		{
			super(BoxLayout.Y_AXIS);

			createControls();
			layoutControls();
		}

		void createControls()
		{
			// Alias and latitude/longitude removal start checked; the other two options start
			// unchecked.
			removeAlias = new JCheckBox("Remove alias attribute", true);
			removeAlias.setToolTipText("<html>Remove all alias attributes of the nodes.");

			removeLatLon = new JCheckBox("Remove latitude/longitude attributes", true);
			removeLatLon.setToolTipText("<html>Remove the latitude and latitude attributes of the nodes.");

			anonymizeOnlyTitles = new JCheckBox("Anonymize only titles");
			anonymizeOnlyTitles.setToolTipText("<html>Store the anonymized name as the node title. The Node ID is not changed.");

			anonymizeAttribute = new JCheckBox("Create anonymized name attribute:");
			anonymizeAttribute.setToolTipText("<html>Store the anonymized Node ID as an attribute of the node.");
			anonymizeAttributeName = new JTextField(ENTER_ATTRIBUTE_NAME);
		}

		void layoutControls()
		{
			add(WindowUtils.alignLeft(removeAlias));
			add(WindowUtils.alignLeft(removeLatLon));
			add(WindowUtils.alignLeft(anonymizeOnlyTitles));
			add(WindowUtils.alignLeft(new ButtonLabeledComponent(anonymizeAttribute, anonymizeAttributeName)));
		}

		public boolean isRemoveAlias()
		{
			return removeAlias.isSelected();
		}

		public boolean isRemoveLatitudeLongitude()
		{
			return removeLatLon.isSelected();
		}

		public boolean isAnonymizeOnlyTitles()
		{
			return anonymizeOnlyTitles.isSelected();
		}

		public boolean isAnonymizeAttribute()
		{
			// Example: with the box ticked and the field reading "<ENTER ATTRIBUTE NAME>" the
			// result is false, because equalsIgnoreCase matches the placeholder; after typing
			// "anonId" it is true.
			return anonymizeAttribute.isSelected() && !anonymizeAttributeName.getText().equalsIgnoreCase(ENTER_ATTRIBUTE_NAME);
		}

		public String getAnonymizeAttributeId()
		{
			return anonymizeAttributeName.getText();
		}
	}

	public static class FriendlyNamesPanel extends Box
	{
	    public final static String DESCRIPTION =
	    	"<html>Any defined friendly names are first used during anonymization. " +
            "If there are no more friendly names, then ordinal anonymous names "  +
            "(e.g. Agent-1, Agent-2) are used.";

		OraController oraController;
		FriendlyNamesManager manager;
		/**
		 * Created on the first openManager and then reused, so the editor's state and last file
		 * persist between openings; null until then.
		 */
		FriendlyNamesManagerDialog dialog;

		JLabel statusBox;
		JButton managerButton;

		public FriendlyNamesPanel(OraController oraController, FriendlyNamesManager manager)
		{
			super(BoxLayout.Y_AXIS);

			this.oraController = oraController;
			this.manager = manager;

			createControls();
			layoutControls();
			// At construction the dialog is still null, so the first status depends only on
			// whether the manager is empty.
			updateStatus();
		}

		public void update()
		{
			// If the manager dialog was never opened there are no pending editor changes to flush.
			if (dialog != null)
			{
				dialog.getFriendlyNamesEditorPanel().update();
			}
		}

		void createControls()
		{
			statusBox = new JLabel("");
			managerButton = new JButton("Open manager...");
			managerButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					openManager();
				}
			});
		}

		void layoutControls()
		{
	    	add(WindowUtils.alignLeft(DESCRIPTION));
	    	add(Box.createVerticalStrut(5));

			Box horizontalBox = Box.createHorizontalBox();
			horizontalBox.add(WindowUtils.wrapLeft(statusBox));
			horizontalBox.add(WindowUtils.wrapRight(managerButton));
			add(WindowUtils.alignLeft(horizontalBox));
		}

		void openManager()
		{
			if (dialog == null)
			{
				dialog = new FriendlyNamesManagerDialog(null, oraController, manager);
			}

			// The status is refreshed after setVisible returns, picking up any file the editor has
			// loaded.
			dialog.setVisible(true);
			updateStatus();
		}

		void updateStatus()
		{
			String status = "";
			// Precedence: the last file the editor used wins, then any names in the manager, and
			// otherwise the "none" message.
			File lastFileUsed = dialog != null ? dialog.getFriendlyNamesEditorPanel().getLastFileUsed() : null;
			if (lastFileUsed != null)
			{
				status = "Friendly names are defined in file: " + lastFileUsed.getAbsolutePath();
			}
			else if (!manager.isEmpty())
			{
				status = "Friendly names are defined.";
			}
			else
			{
				status = "No friendly names are defined.";
			}
			statusBox.setText(status);
			revalidate();
			repaint();
		}
	}
}

/*
 * Builds the anonymization panel with three parts: a friendly-names section, a table of anonymizer
 * values and an options box. It turns the chosen options into settings on a shared Anonymizer
 * before running it. The friendly-names panel and the table panel each get a manager taken from
 * that same Anonymizer, so what they show and edit is what a run uses. initialize must be called
 * with a meta-network before anonymize, because anonymize hands the stored metaMatrix field
 * straight to the Anonymizer. A run first pushes friendly-name editor state, then copies every
 * option, anonymizes, and finally refreshes the values table.
 */
package edu.cmu.casos.OraUI.mainview.anonymizeTool;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.ButtonLabeledComponent;
import edu.cmu.casos.metamatrix.MetaMatrix;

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

public class AnonymizeControl extends JComponent {

    OraController oraController;
    Anonymizer anonymizer;
    OptionsPanel optionsPanel;
    FriendlyNamesPanel friendlyNamesPanel;
    AnonymizeTablePanel anonymizeTablePanel;
    MetaMatrix metaMatrix;

    /**
     * createControls must run before layoutControls, because layout sets borders on the panels
     * created there and adds them.
     */
    public AnonymizeControl(OraController oraController, Anonymizer anonymizer) {
        this.oraController = oraController;
        this.anonymizer = anonymizer;
        createControls();
        layoutControls();
    }

    /**
     * Only remembers the meta-network and redraws; nothing is changed until anonymize is called.
     */
    public void initialize(MetaMatrix metaMatrix) {
        this.metaMatrix = metaMatrix;
        validate();
        repaint();
    }

    private void createControls() {
        friendlyNamesPanel = new FriendlyNamesPanel(oraController, anonymizer.getFriendlyNamesManager());
        anonymizeTablePanel = new AnonymizeTablePanel(oraController, anonymizer.getMapManager());
        optionsPanel = new OptionsPanel();
    }

    private void layoutControls() {
        setLayout(new BorderLayout());

        friendlyNamesPanel.setBorder(new TitledBorder("Friendly names"));
        add(WindowUtils.alignLeft(friendlyNamesPanel), BorderLayout.NORTH);

        anonymizeTablePanel.setBorder(new TitledBorder("Anonymizer values"));
        add(WindowUtils.alignLeft(anonymizeTablePanel), BorderLayout.CENTER);

        Box southBox = Box.createVerticalBox();
        southBox.add(WindowUtils.alignLeft("Options:"));
        southBox.add(Box.createVerticalStrut(10));
        optionsPanel.setBorder(new EmptyBorder(0, 25, 0, 0));
        southBox.add(WindowUtils.alignLeft(optionsPanel));
        southBox.add(Box.createVerticalStrut(10));
        add(WindowUtils.alignLeft(southBox), BorderLayout.SOUTH);
    }

    /**
     * The order matters: friendly-name edits and every option are applied before the run, and the
     * table is refreshed only afterwards so it lists the mappings just made.
     */
    public void anonymize() {
        friendlyNamesPanel.update();
        anonymizer.setAnonymizeOnlyTitles(optionsPanel.isAnonymizeOnlyTitles());
        anonymizer.setRemoveAliasAttributes(optionsPanel.isRemoveAlias());
        anonymizer.setRemoveLatLonAttributes(optionsPanel.isRemoveLatitudeLongitude());
        anonymizer.setCreateAttribute(optionsPanel.isAnonymizeAttribute());
        // The attribute id is passed even when the attribute option is off; the Anonymizer reads
        // it only when that flag is set.
        anonymizer.setCreateAttributeId(optionsPanel.getAnonymizeAttributeId());
        anonymizer.anonymize(metaMatrix);
        anonymizeTablePanel.update();
    }
    // -------------------------------------------------------------------------
    // options
    // -------------------------------------------------------------------------
    public static class OptionsPanel extends Box {

        /**
         * Placeholder shown in the attribute-name field; isAnonymizeAttribute treats it, in any
         * letter case, as no name entered.
         */
        static final String ENTER_ATTRIBUTE_NAME = "<enter attribute name>";
        JCheckBox removeAlias;
        JCheckBox removeLatLon;
        JCheckBox anonymizeOnlyTitles;
        JCheckBox anonymizeAttribute;
        JTextField anonymizeAttributeName;

        public OptionsPanel() {
            super(BoxLayout.Y_AXIS);
            createControls();
            layoutControls();
        }

        void createControls() {
            // Both removal options start checked, while title-only and attribute creation start
            // unchecked.
            removeAlias = new JCheckBox("Remove alias attribute", true);
            removeAlias.setToolTipText("<html>Remove all alias attributes of the nodes.");

            removeLatLon = new JCheckBox("Remove latitude/longitude attributes", true);
            removeLatLon.setToolTipText("<html>Remove the latitude and latitude attributes of the nodes.");

            anonymizeOnlyTitles = new JCheckBox("Anonymize only titles");
            anonymizeOnlyTitles.setToolTipText("<html>Store the anonymized name as the node title. The node ID is not changed.");

            anonymizeAttribute = new JCheckBox("Create anonymized name attribute:");
            anonymizeAttribute.setToolTipText("<html>Store the anonymized node name as an attribute of the node.");

            anonymizeAttributeName = new JTextField(ENTER_ATTRIBUTE_NAME);
        }

        void layoutControls() {
            add(WindowUtils.alignLeft(removeAlias));
            add(WindowUtils.alignLeft(removeLatLon));
            add(WindowUtils.alignLeft(anonymizeOnlyTitles));
            add(WindowUtils.alignLeft(new ButtonLabeledComponent(anonymizeAttribute, anonymizeAttributeName)));
        }

        public boolean isRemoveAlias() {
            return removeAlias.isSelected();
        }

        public boolean isRemoveLatitudeLongitude() {
            return removeLatLon.isSelected();
        }

        public boolean isAnonymizeOnlyTitles() {
            return anonymizeOnlyTitles.isSelected();
        }

        public boolean isAnonymizeAttribute() {
            // True only when the box is checked and the field no longer holds the placeholder. For
            // example, a checked box with the text "<ENTER ATTRIBUTE NAME>" still gives false,
            // because the comparison ignores case.
            return anonymizeAttribute.isSelected() && !anonymizeAttributeName.getText().equalsIgnoreCase(ENTER_ATTRIBUTE_NAME);
        }

        /**
         * Returns the raw text, which may still be the placeholder; callers pair it with
         * isAnonymizeAttribute.
         */
        public String getAnonymizeAttributeId() {
            return anonymizeAttributeName.getText();
        }
    }
    // -------------------------------------------------------------------------
    // friendly names
    // -------------------------------------------------------------------------
    public static class FriendlyNamesPanel extends Box {

        /**
         * Shown at the top of the panel as its explanatory text.
         */
        public static final String DESCRIPTION = "<html>Any defined friendly names are first used during anonymization. "
                + "If there are no more friendly names, then ordinal anonymous names (e.g. Agent-1, Agent-2) are used.";
        OraController oraController;
        FriendlyNamesManager manager;
        FriendlyNamesManagerDialog dialog;
        JLabel statusBox;
        JButton managerButton;

        public FriendlyNamesPanel(OraController oraController, FriendlyNamesManager manager) {
            super(BoxLayout.Y_AXIS);
            this.oraController = oraController;
            this.manager = manager;
            createControls();
            layoutControls();
            updateStatus();
        }

        /**
         * Does nothing until the manager dialog has been opened once, since the dialog is created
         * lazily in openManager.
         */
        public void update() {
            if (dialog != null) {
                dialog.getFriendlyNamesEditorPanel().update();
            }
        }

        void createControls() {
            statusBox = new JLabel("");
            managerButton = new JButton("Open manager...");
            managerButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    openManager();
                }
            });
        }

        void layoutControls() {
            add(WindowUtils.alignLeft(DESCRIPTION));
            add(Box.createVerticalStrut(5));
            Box statusManagerBox = Box.createHorizontalBox();
            statusManagerBox.add(WindowUtils.wrapLeft(statusBox));
            statusManagerBox.add(WindowUtils.wrapRight(managerButton));
            add(WindowUtils.alignLeft(statusManagerBox));
        }

        /**
         * The dialog is built on first use and then reused, so its editor state and last file stay
         * between openings. The status line is refreshed after it is shown.
         */
        void openManager() {
            if (dialog == null) {
                dialog = new FriendlyNamesManagerDialog(null, oraController, manager);
            }
            dialog.setVisible(true);
            updateStatus();
        }

        /**
         * Picks the status text in priority order: the file last used in the editor, then whether
         * the manager holds any names, then none defined. Before the dialog is first opened, only
         * the manager's emptiness decides.
         */
        void updateStatus() {
            String text = "";
            File file = dialog != null ? dialog.getFriendlyNamesEditorPanel().getLastFileUsed() : null;
            if (file != null) {
                text = "Friendly names are defined in file: " + file.getAbsolutePath();
            } else if (!manager.isEmpty()) {
                text = "Friendly names are defined.";
            } else {
                text = "No friendly names are defined.";
            }
            statusBox.setText(text);
            revalidate();
            repaint();
        }
    }
}

/*
 * Last wizard page for importing THINK message data from one XML file. getPageComponent lazily
 * builds the page, whose file chooser and checkboxes hold the user's choices. clickFinish copies
 * those choices into a new ThinkConverter, parses the selected file, and adds the resulting
 * dynamic meta-network to the controller's dataset model. The page must be built before
 * clickFinish is called, since the settings are read from it. Errors are caught and shown in a
 * dialog, and the method reports failure instead of throwing.
 */
package edu.cmu.casos.OraUI.importdatawizard;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.view.TableResultsFileChooserTextField;
import edu.cmu.casos.OraUI.wizard.WizardManager;
import edu.cmu.casos.OraUI.wizard.WizardPageManager;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.parsers.ThinkConverter;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.border.EmptyBorder;

/**
 * Final wizard page for THINK XML: the checkbox choices configure a ThinkConverter, and the parsed
 * dynamic meta-network is added to the dataset.
 */
public class THINKPageManager extends WizardPageManager {
    /**
     * Shown at the top of the page, above the file chooser.
     */
    private static final String INSTRUCTIONS = "<html>THINK data is a single XML file that contains messages (email, broadcast, and point-to-point). The message headers and the message bodies can be parsed. The output is a dynamic-meta-network with each message as a separate keyframe.";


    /**
     * Stays null until getPageComponent is first called; clickFinish dereferences it.
     */
    protected THINKThesaurusPage thinkPage;

    /**
     * Stored separately because resetWizardManager needs it to mark the page as finishable.
     */
    protected WizardManager wizardManager;
    public THINKPageManager(final OraController oraController, final String title, final WizardPageManager previousPage, final WizardManager wizardManager) {
        super(oraController, title, previousPage);
        this.wizardManager = wizardManager;
    }
    public SelectMetaMatrixPageManager getSelectMetaMatrixPageManager() {
        // Assumes the previous page is a SelectMetaMatrixPageManager; otherwise this cast throws
        // ClassCastException.
        return (SelectMetaMatrixPageManager) getPreviousPage();
    }

    @Override
    public boolean clickFinish() {
        // A fresh converter is made on each finish, so it carries no settings from an earlier
        // attempt; each setter takes the checkbox state at the moment of the click.
        ThinkConverter converter = new ThinkConverter();
        converter.setParseMessageHeaders(thinkPage.isParseMessageHeaders());
        converter.setParseMessageBodies(thinkPage.isParseMessageBodies());
        converter.setParseEmail(thinkPage.isParseEmails());
        converter.setParsePointToPoint(thinkPage.isParsePointToPoint());
        converter.setParseBroadcast(thinkPage.isParseBroadcast());
        // The CC/BCC value is passed even when its checkbox is disabled, because a disabled
        // JCheckBox still reports its last selection.
        converter.setSplitEmailIntoCCandBCC(thinkPage.isSplitEmailIntoCCandBCC());

        try {
            // Any exception thrown by parse or by adding to the dataset lands in the catch below.
            DynamicMetaNetwork dynamicMetaNetwork = converter.parse(thinkPage.getInputFilename());
            oraController.getDatasetModel().add(dynamicMetaNetwork);
            return true;
        } catch (Exception e) {
            // On failure the message is shown and false is returned, so nothing is added to the
            // dataset.
            JOptionPane.showMessageDialog(null, "An unexpected error occured. Some or all of the attributes may not have been loaded.<br>" + e.getMessage(), "Unexpected Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }
	@Override
	public void finishActionPerformed() {
		  // The result is dropped; any error has already been reported in the dialog.
		  clickFinish();
	}

    /**
     * No page follows this one, so clicking next does nothing.
     */
    @Override
    public void clickNext() {
    }

    @Override
    public void resetWizardManager() {
        // Lets the wizard finish from this page as soon as it is reset.
        wizardManager.setFinishable(true);
    }

    @Override
    public JComponent getPageComponent() {
        // Built on first request and reused afterwards, so checkbox states are kept between
        // visits.
        if (thinkPage == null) {
            thinkPage = new THINKThesaurusPage();
        }
        return thinkPage;
    }


    /**
     * Holds the input controls; its getters read live Swing state, so the values reflect the
     * user's current choices.
     */
    private class THINKThesaurusPage extends JComponent {
        private TableResultsFileChooserTextField inputFileChooser;


        /**
         * Every option starts selected.
         */
        private JCheckBox parseMessageHeaders = new JCheckBox("Parse message headers", true);
        /**
         * Each checkbox is an independent field, read only when finish is clicked.
         */
        private JCheckBox parseEmailMessages = new JCheckBox("Parse email messages", true);
        private JCheckBox splitEmailIntoBccAndCC = new JCheckBox("Split email messages into CC and BCC", true);
        private JCheckBox parsePointToPointMessages = new JCheckBox("Parse point-to-point messages", true);
        private JCheckBox parseBroadcastMessages = new JCheckBox("Parse broadcast headers", true);
        private JCheckBox parseMessageBodies = new JCheckBox("Parse message bodies", true);

        THINKThesaurusPage() {
            // createControls must run first, because layoutControls adds the chooser it creates.
            createControls();
            layoutControls();
        }

        public String getInputFilename() {
            // Returns whatever the chooser currently holds; parse receives it unchecked.
            return inputFileChooser.getFilename();
        }
        public boolean isParseMessageHeaders() {
            return parseMessageHeaders.isSelected();
        }
        public boolean isParseMessageBodies() {
            return parseMessageBodies.isSelected();
        }
        public boolean isParseEmails() {
            return parseEmailMessages.isSelected();
        }
        public boolean isParsePointToPoint() {
            return parsePointToPointMessages.isSelected();
        }
        public boolean isParseBroadcast() {
            return parseBroadcastMessages.isSelected();
        }
        public boolean isSplitEmailIntoCCandBCC() {
            return splitEmailIntoBccAndCC.isSelected();
        }

        private void createControls() {
            inputFileChooser = new TableResultsFileChooserTextField(oraController);
            // Files can be picked only through the chooser dialog, not typed.
            inputFileChooser.setEnableTextField(false);
            inputFileChooser.setLabel("Select the THINK data:");
        }
        protected void layoutControls() {
            this.setLayout(new BorderLayout());
            // Controls stack top to bottom in this box, which sits in the NORTH region so extra
            // height goes below it instead of spreading the checkboxes apart.
            Box vertBox = Box.createVerticalBox();
            vertBox.add(WindowUtils.alignLeft(INSTRUCTIONS));

            vertBox.add(Box.createVerticalStrut(5));
            vertBox.add(WindowUtils.alignLeft(inputFileChooser));

           // Left indent in pixels that marks the CC/BCC option as a sub-option of email parsing.
           int margin = 25;
           
            vertBox.add(Box.createVerticalStrut(5));
            vertBox.add(WindowUtils.alignLeft(parseMessageHeaders));

            vertBox.add(Box.createVerticalStrut(5));
            vertBox.add(WindowUtils.alignLeft(parseMessageBodies));
            
            
            
            // A wider 15-pixel gap sets the message-type options apart from the header and body
            // options above.
            vertBox.add(Box.createVerticalStrut(15));
            vertBox.add(WindowUtils.alignLeft(parseEmailMessages));
            vertBox.add(Box.createVerticalStrut(5));
            // The indent is applied as an empty border, leaving the checkbox's top, bottom and
            // right edges unchanged.
            splitEmailIntoBccAndCC.setBorder(new EmptyBorder(0,margin,0,0));
            // Ties the CC/BCC checkbox to the email checkbox, so it is enabled only while email
            // parsing is selected.
            ButtonTriggerEnable buttonTriggerEnable = new ButtonTriggerEnable(parseEmailMessages);
       		// Only splitEmailIntoBccAndCC is registered, so the other checkboxes stay enabled
       		// whatever the email choice.
       		buttonTriggerEnable.addReceiver(splitEmailIntoBccAndCC);
            vertBox.add(WindowUtils.alignLeft(splitEmailIntoBccAndCC));

            vertBox.add(Box.createVerticalStrut(5));
            vertBox.add(WindowUtils.alignLeft(parsePointToPointMessages));

            vertBox.add(Box.createVerticalStrut(5));
            vertBox.add(WindowUtils.alignLeft(parseBroadcastMessages));
            vertBox.add(Box.createVerticalStrut(5));

            add(vertBox, BorderLayout.NORTH);
        }
    }
}

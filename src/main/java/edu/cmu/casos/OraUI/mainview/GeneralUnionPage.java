/*
 * A page of the union dialog that gathers link options, attribute options and where the result
 * goes. createContentPanel builds the three controls and lays them out. setUnionParameters then
 * has each control write its settings into the one parameter object it is given.
 * validateUnionParameters stops the union when saving was chosen without a file name. Both methods
 * use the controls that createContentPanel creates, so it must run first.
 */
package edu.cmu.casos.OraUI.mainview;

import com.jidesoft.swing.TitledSeparator;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.oradll.UnionAlgorithms;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;

/**
 * Options for a general purpose meta-network union: link options, attribute options and where
 * the result goes.
 */
class GeneralUnionPage extends MultiplePageCasosDialog.ApplyPage implements MetaMatrixUnionDialog.IUnionParameterPage {
    private MetaMatrixUnionDialog dialog;
    private LinkOptionsControl linkOptions;
    private AttributeOptionsPanel attributeOptions;
    private SaveControl saveControl;

    GeneralUnionPage(MetaMatrixUnionDialog dialog) {
        this.dialog = dialog;
        setTitle("General Union");
        setDescription("General purpose meta-network union.");
    }

    @Override
    protected JPanel createContentPanel() {
        // Both tab contents get the same 5-pixel margin.
        Border border = BorderFactory.createEmptyBorder(5, 5, 5, 5);

        linkOptions = new LinkOptionsControl();
        linkOptions.setBorder(border);

        attributeOptions = new AttributeOptionsPanel();
        attributeOptions.setBorder(border);

        // The save control needs the controller from the owning dialog.
        saveControl = new SaveControl(dialog.getOraController());

        JLabel descriptionPrompt = new JLabel("<html>Set the parameters for the union using the tab " +
                "pages below. The settings across all tabs will be used.");

        // Both option groups sit in tabs, and the prompt tells the user that the settings from
        // every tab apply.
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Link Options", WindowUtils.wrapTop(linkOptions));
        tabs.addTab("Attribute Options", attributeOptions);

        WindowUtils.VerticalBoxPanel savePanel = new WindowUtils.VerticalBoxPanel();
        savePanel.alignLeft(new TitledSeparator("Where should the union meta-network result go?"));
        savePanel.indentLeft(saveControl, 20);
        savePanel.strut(10);

        return WindowUtils.createBorderPanel(descriptionPrompt, tabs, savePanel, 0, 5);
    }

    @Override
    public void setUnionParameters(UnionAlgorithms.UnionParameters unionParameters) {
        // All three controls fill in the same parameter object.
        linkOptions.setUnionParameters(unionParameters);
        attributeOptions.setUnionParameters(unionParameters);
        saveControl.setUnionParameters(unionParameters);
    }

    /**
     * Checks that either the union will not be saved, or that a save filename is set.
     */
    @Override
    public boolean validateUnionParameters() {
        // With saving on and an empty name, the user sees an error and the focus moves to the save
        // control so the name can be typed; false is returned.
        if (saveControl.isSaveUnion() && saveControl.getSaveFilename().isEmpty()) {
            JOptionPane.showMessageDialog(dialog, "Please specify an output filename.",
                    "No Save Filename", JOptionPane.ERROR_MESSAGE);
            saveControl.requestFocus();
            return false;
        }
        return true;
    }
}

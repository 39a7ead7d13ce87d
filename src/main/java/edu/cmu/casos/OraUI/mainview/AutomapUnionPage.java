/*
 * Provides the Automap page of the meta-network union dialog. It sets how link values combine,
 * whether link sources are included, whether the inputs count as semantic networks, and where the
 * result is saved. Controls are built in createContentPanel, so setUnionParameters and
 * validateUnionParameters rely on it having run. setUnionParameters copies the three options and
 * lets the save control add its own fields; validateUnionParameters blocks the union when saving
 * is on but no filename is given.
 */
package edu.cmu.casos.OraUI.mainview;

import com.jidesoft.swing.TitledSeparator;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.Utils.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.metamatrix.Measures;
import edu.cmu.casos.oradll.UnionAlgorithms;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class AutomapUnionPage extends MultiplePageCasosDialog.ApplyPage implements MetaMatrixUnionDialog.IUnionParameterPage {
    private MetaMatrixUnionDialog dialog;
    private JComboBox linkMethodComboBox;
    private JCheckBox unionEdgeSourcesCheckbox;
    private JCheckBox semanticNetworkCheckbox;

    private SaveControl saveControl;

    AutomapUnionPage(MetaMatrixUnionDialog dialog) {
        this.dialog = dialog;
        setTitle("Automap Union");
        setDescription("Union of Automap generated meta-networks or semantic networks.");
    }

    /**
     * Overrides ApplyPage's banner panel so that no banner is shown.
     *
     * @return null.
     */
    @Override
    protected JPanel createBannerPanel() {
        return null;
    }

    @Override
    protected JPanel createContentPanel() {
        semanticNetworkCheckbox = new JCheckBox("Treat the meta-networks as semantic networks", true);

        // Lists every edge value rule; setUnionParameters casts the selection back to that type.
        linkMethodComboBox = new JComboBox(UnionAlgorithms.EdgeValueRule.values());
        linkMethodComboBox.setSelectedItem(Measures.CombineEdgeMethod.Sum);

        // Unchecked by default, so link sources stay out of the union unless the user opts in.
        unionEdgeSourcesCheckbox = new JCheckBox("Include link sources in the union", false);

        saveControl = new SaveControl(dialog.getOraController());

        // Create components
        WindowUtils.VerticalBoxPanel vbp1 = new WindowUtils.VerticalBoxPanel();
        vbp1.alignLeft(new TitledSeparator("Options"));
        vbp1.strut(5);
        vbp1.indentLeft(new LabeledComponent("Link values combine method:", linkMethodComboBox), 20);
        vbp1.strut(3);
        vbp1.indentLeft(unionEdgeSourcesCheckbox, 20);
        vbp1.strut(3);
        vbp1.indentLeft(semanticNetworkCheckbox, 20);
        vbp1.strut(10);

        vbp1.alignLeft(new TitledSeparator("Result options"));
        vbp1.strut(5);
        vbp1.indentLeft(saveControl, 20);

        vbp1.strut(10);

        return WindowUtils.createNorthPanel(vbp1);
    }

    @Override
    public void setUnionParameters(UnionAlgorithms.UnionParameters unionParameters) {
        unionParameters.semanticNetworks = semanticNetworkCheckbox.isSelected();
        unionParameters.edgeValueRule = (UnionAlgorithms.EdgeValueRule) linkMethodComboBox.getSelectedItem();
        unionParameters.edgeSources = unionEdgeSourcesCheckbox.isSelected();

        // Save settings are delegated to the save control, so this page writes only its three
        // option fields.
        saveControl.setUnionParameters(unionParameters);
    }

    /**
     * Checks that either the union will not be saved, or that a save filename is set.
     * @return True if the parameters for this page are valid.
     */
    @Override
    public boolean validateUnionParameters() {
        // An empty filename is rejected only when saving is selected; when saving is unchecked,
        // any filename passes.
        if (saveControl.isSaveUnion() && saveControl.getSaveFilename().isEmpty()) {
            JOptionPane.showMessageDialog(
                    dialog,
                    "Please specify an output filename.",
                    "No Save Filename",
                    JOptionPane.ERROR_MESSAGE);
            // Focus moves to the save control so the missing filename can be typed, and returning
            // false stops the union from starting.
            saveControl.requestFocus();
            return false;
        }
        return true;
    }
}

/*
 * Builds the final "Options" page, which stacks the radius and direction options above the output
 * options and checks that an output method is chosen. createContentPanel creates both panels, so
 * it must run before pageOpened or the getters are used, since they rely on fields set only there.
 * Each time the page opens, the number of egos chosen on the ego selection page is passed to both
 * panels so they can enable or disable their multi-ego controls. At apply time the dialog reads
 * the user's choices back through getOptionsPanel and getOutputPanel.
 */
package edu.cmu.casos.ora.gui.mainview.egonet;

import com.jidesoft.swing.TitledSeparator;

import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.BorderLayout;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Parent page that only shows the {@link EgoOptionsPanel} and
 * the {@link EgoOutputPanel}.
 *
 *
 */
public class EgoApplyPage extends MultiplePageCasosDialog.ApplyPage {
    private EgoNetworkDialog dialog;
    private EgoOptionsPanel optionsPanel;
    private EgoOutputPanel outputPanel;

    public EgoApplyPage(EgoNetworkDialog dialog) {
        this.dialog = dialog;
        setTitle("Options");
    }

    public void release() {

    }

    public void pageOpened() {
        // For example, with one ego selected, a count of 1 disables the common-neighbors box and
        // the combine box, and the combine box is also cleared.
        int egoCount = dialog.getSelectedEgos().size();
        optionsPanel.initialize(egoCount);
        outputPanel.initialize(egoCount);
    }

    public boolean validateControlState() {
        String message = "<html>Please select to save the ego meta-networks and/or to return them to the main interface.";
        // The two save choices are radio buttons in one group, so this fails only when neither has
        // been selected.
        boolean isSaveOptionSelected = getOutputPanel().isSaveToMainInterface() || getOutputPanel().isSaveToFolder();
        if(!isSaveOptionSelected) {
            JOptionPane.showMessageDialog(this, message, "Select A Save Method", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    protected JPanel createContentPanel() {
        optionsPanel = new EgoOptionsPanel();
        optionsPanel.create();
        // The output panel needs the controller so its folder browser can use the preferences
        // model.
        outputPanel = new EgoOutputPanel(dialog.getOraController());
        outputPanel.create();

        JPanel contentPanel = new JPanel(new BorderLayout());
        WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
        panel.alignLeft(optionsPanel);
        panel.strut(10);
        panel.alignLeft(new TitledSeparator("Output Options:"));
        panel.strut(15);
        panel.alignLeft(outputPanel);

        // Placing the stack at NORTH keeps the controls at their preferred height at the top of
        // the page.
        contentPanel.add(panel, BorderLayout.NORTH);
        return contentPanel;
    }

    public EgoOptionsPanel getOptionsPanel() {
        return optionsPanel;
    }

    public EgoOutputPanel getOutputPanel() {
        return outputPanel;
    }
}

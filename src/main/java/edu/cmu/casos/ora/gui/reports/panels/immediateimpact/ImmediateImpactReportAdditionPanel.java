/*
 * Page where the user sets how many nodes to add to each nodeset and how links are added, built
 * around a NodeAndLinkSelectionComponent. The constructor builds the whole UI once through
 * initUI(). updatePanel() then refills the selector with the nodesets currently chosen for
 * analysis. A modal "Select Links" dialog and its button bar are created here and passed to the
 * selector.
 */
package edu.cmu.casos.ora.gui.reports.panels.immediateimpact;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.reports.panels.components.NodeAndLinkSelectionComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ImmediateImpactReportAdditionPanel extends ImmediateImpactReportNodeSelectionBase {

    private static final String INSTRUCTIONS1 = "<html><b>Impact Analysis:</b> select the number of nodes to add to each nodeset.  " +
            "In addition, for each nodeset, specify how you would like links to be added.";

    private JDialog manualLinkSelector;
    private JPanel okayPanelManualLinks;

    public ImmediateImpactReportAdditionPanel(OldWizardMainPanel parent, Window parentWindow) {
        super(parent, parentWindow);
        initUI();
    }

    @Override
    public void updatePanel() {
        // The base refresh runs first, then the selector's contents are replaced with the current
        // nodesets. This happens on every refresh.
        super.updatePanel();
        getNodeAndLinkSelector().populate(getNodesetsToAnalyze());
    }

    protected void initUI() {
        manualLinkSelector = new JDialog(parentWindow, "Select Links");
        // Because the dialog is modal, code that shows it blocks until Select or Cancel hides it.
        manualLinkSelector.setModal(true);
        manualLinkSelector.setSize(400, 550);
        manualLinkSelector.setLocationRelativeTo(this);

        okayPanelManualLinks = new JPanel(new BorderLayout());
        JButton select = new JButton("Select");
        JButton cancel = new JButton("Cancel");
        okayPanelManualLinks.add(select, BorderLayout.EAST);
        okayPanelManualLinks.add(cancel, BorderLayout.WEST);
        // Select and Cancel share this one listener, which only hides the dialog. Neither button
        // changes anything in this class.
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                manualLinkSelector.setVisible(false);
            }
        };
        select.addActionListener(al);
        cancel.addActionListener(al);

        JPanel mainPanel = new JPanel(new BorderLayout());
        WindowUtils.VerticalBoxPanel top = new WindowUtils.VerticalBoxPanel();
        top.alignLeft(INSTRUCTIONS1);
        top.strut(15);
        top.alignLeft("<html>Select the number of nodes to add to each nodeset, and how to add links to each:");
        top.strut(4);
        mainPanel.add(top, BorderLayout.NORTH);

        // The selector must be stored before the next line reads it back through
        // getNodeAndLinkSelector().
        setNodeAndLinkSelector(new NodeAndLinkSelectionComponent(0, parentWindow, manualLinkSelector, okayPanelManualLinks));
        mainPanel.add(new JScrollPane(getNodeAndLinkSelector()), BorderLayout.CENTER);
        getContentPanel().add(mainPanel, BorderLayout.CENTER);
    }


    /**
     * Returns the selector's map of node-addition prefixes, with strings as keys and values.
     */
    public Map<String, String> getNodePrefixesMap() {
        return getNodeAndLinkSelector().getNodeAdditionPrefixesMap();
    }

}

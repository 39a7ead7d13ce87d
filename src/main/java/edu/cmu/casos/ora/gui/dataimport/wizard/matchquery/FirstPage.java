/*
 * Builds the first wizard page, where the user picks a table file, sets its import attributes, and
 * names the network and nodeset that links go to. Choosing a file fills the attributes panel from
 * that file. The getters read the current values from the controls. The constructor must create
 * the controls before laying them out, because layout adds them.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.matchquery;

import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.gui.controls.labeled.LabeledComponent;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.attributes.ImportAttributesPanel;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.NodesetIdControl;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FirstPage extends JPanel {
    private OraController oraController;
    private CasosFileChooserTextField fileChooser;
    private ImportAttributesPanel importAttributesPanel;
    private NodesetIdControl nodesetIdControl;
    private JTextField networkId;

    public FirstPage(OraController oraController) {
        this.oraController = oraController;

        createControls();
        layoutControls();
    }

    protected void createControls() {
        fileChooser = new CasosFileChooserTextField(oraController);
        // The text field is turned off, and the label is left empty because the step text above
        // the chooser describes it.
        fileChooser.setEnableTextField(false);
        fileChooser.setLabel("");
        // The listener uses importAttributesPanel, which is created a few lines later; this works
        // because the listener runs only when the file changes, after construction is done.
        fileChooser.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                importAttributesPanel.populate(fileChooser.getFilename());
            }
        });

        importAttributesPanel = new ImportAttributesPanel();

        nodesetIdControl = new NodesetIdControl(HeaderListModel.getNodesetTypesWithSelect());
        nodesetIdControl.setTypeLabel("Nodeset Class:");
        nodesetIdControl.setIdLabel("Nodeset ID:");

        // The network ID starts as "match" and the user can edit it.
        networkId = new JTextField("match");
    }


    protected ImportAttributesPanel getControlPanel() {
        return importAttributesPanel;
    }

    protected void layoutControls() {
        // The panel is given its match-existing arrangement before it is added to the page.
        importAttributesPanel.layoutControlsAsMatchExisting();

        Box box = Box.createVerticalBox();

        box.add(WindowUtils.alignLeft("<html><b>Step 1:</b> Select a file containing table data <b>with</b> column headers:"));
        box.add(Box.createVerticalStrut(3));
        box.add(WindowUtils.alignLeft(fileChooser));

        box.add(Box.createVerticalStrut(20));
        box.add(WindowUtils.alignLeft(importAttributesPanel));

        box.add(Box.createVerticalStrut(10));
        box.add(WindowUtils.alignLeft("<html><b>Step 4:</b> Specify the network to add links to:"));
        box.add(Box.createVerticalStrut(10));

        Box networkTag = Box.createHorizontalBox();
        // The indent lines up the network controls under the step heading.
        networkTag.add(Box.createHorizontalStrut(25));
        networkTag.add(WindowUtils.wrapTop(new LabeledComponent<>("Network ID:", networkId)));
        networkTag.add(nodesetIdControl);
        box.add(WindowUtils.alignLeft(networkTag));

        // Placing the box at NORTH keeps it at the top at its natural height rather than
        // stretching it.
        setLayout(new BorderLayout());
        add(box, BorderLayout.NORTH);
    }

    /**
     * Does nothing; the page needs no setup beyond what the constructor already does.
     */
    public void initialize() {
    }


    public String getFilename() {
        return fileChooser.getFilename();
    }

    public String getNetworkId() {
        return networkId.getText();
    }


    public String getNodesetType() {
        return nodesetIdControl.getType();
    }

    public String getNodesetId() {
        return nodesetIdControl.getId();
    }
}

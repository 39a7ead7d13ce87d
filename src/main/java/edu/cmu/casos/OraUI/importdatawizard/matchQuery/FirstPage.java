/*
 * Builds the wizard's first page: a file chooser, the attribute import panel, a network ID field
 * that starts as "match", and a node class type and ID control. Choosing a file repopulates the
 * import panel from that file, and the panel then supplies the delimiter, the columns and the node
 * settings. The first page manager reads the getters when the query runs, so they return whatever
 * the controls hold at that moment.
 */
package edu.cmu.casos.OraUI.importdatawizard.matchQuery;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.importattributes.ImportAttributesPanel;
import edu.cmu.casos.OraUI.importcsvtable.model.HeaderListModel;
import edu.cmu.casos.OraUI.importcsvtable.view.HeaderView;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.CasosFileChooserTextField;
import edu.cmu.casos.parser.ora.Utils.controls.LabeledComponent;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * First page of the match query wizard.
 */
public class FirstPage extends JPanel {

    private OraController oraController;
    private CasosFileChooserTextField fileChooser;
    /**
     * Package-visible so the first page manager can read the delimiter, the column list and the
     * node options straight from the panel.
     */
    ImportAttributesPanel importAttributesPanel;
    private HeaderView.NodesetIdControl nodesetIdControl;
    private JTextField networkId;

    /**
     * Constructor.
     *
     * @param oraController Controller.
     */
    public FirstPage(OraController oraController) {
        this.oraController = oraController;
        createControls();
        layoutControls();
    }

    /**
     * Creates Swing components.
     */
    protected void createControls() {
        fileChooser = new CasosFileChooserTextField(oraController);
        fileChooser.setEnableTextField(false);
        fileChooser.setLabel("");
        // The listener reads importAttributesPanel, which is assigned only a few lines below; this
        // works because the callback fires on a later file selection, after createControls has
        // finished.
        fileChooser.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent changeEvent) {
                importAttributesPanel.populate(fileChooser.getFilename());
            }
        });
        importAttributesPanel = new ImportAttributesPanel(oraController);
        nodesetIdControl = new HeaderView.NodesetIdControl(
                HeaderListModel.getNodesetTypesWithSelect());
        nodesetIdControl.setTypeLabel("Node class type:");
        nodesetIdControl.setIdLabel("Node class ID:");
        networkId = new JTextField("match");
   }

    /**
     * Lays out Swing components.
     */
    protected void layoutControls() {
        Box panel = Box.createVerticalBox();
        panel.add(WindowUtils.alignLeft("<html><b>Step 1:</b> Select a file containing table data <b>with</b> column headers:"));
        panel.add(Box.createVerticalStrut(3));
        panel.add(WindowUtils.alignLeft(fileChooser));

        panel.add(Box.createVerticalStrut(20));

        // Column Attributes
        panel.add(WindowUtils.alignLeft(importAttributesPanel));
        panel.add(Box.createVerticalStrut(10));

        // Network id
        panel.add(WindowUtils.alignLeft("<html><b>Step 4:</b> Specify the network to add links to:"));
        panel.add(Box.createVerticalStrut(10));
        Box box = Box.createHorizontalBox();
        // Indents the network row by 25 pixels under its step label.
        box.add(Box.createHorizontalStrut(25));
        box.add (WindowUtils.wrapTop(new LabeledComponent ("Network ID:", networkId)));
        box.add (nodesetIdControl);
        panel.add(WindowUtils.alignLeft(box));

        // Placing the box at NORTH keeps it at its preferred height at the top instead of
        // stretching it to fill the page.
        this.setLayout(new BorderLayout());
        this.add(panel, BorderLayout.NORTH);

    }

    public void initialize() {
    }

    public String getFilename () {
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

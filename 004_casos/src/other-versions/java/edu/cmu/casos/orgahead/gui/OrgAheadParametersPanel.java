/*
 * Builds one text field per OrgAhead parameter, filled with its default value and kept in an enum
 * map so callers can read and write values by parameter. Each parameter's advanced flag puts its
 * field on the Basic or the Advanced tab. A free-text area on the Additional tab holds extra
 * parameters. The titled border around the tabs can be retitled, for example with the name of a
 * loaded file.
 */
package edu.cmu.casos.orgahead.gui;

import edu.cmu.casos.OraUI.mainview.datasets.view.composer.AbstractFormPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.orgahead.controller.OrgAheadController;

import java.awt.BorderLayout;
import java.util.EnumMap;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Panel with the parameters for OrgAhead. The layout is organized by tabs: Basic, Advanced, and Additional.
 */
public class OrgAheadParametersPanel extends JPanel {

    private final TitledBorder titledBorder = new TitledBorder("Parameters");
    /**
     * Filled for every enum constant in create, so a lookup by any parameter finds a field.
     */
    private EnumMap<OrgAheadController.Parameters, JTextField> parameterControls = new EnumMap<OrgAheadController.Parameters, JTextField>(OrgAheadController.Parameters.class);
    private AbstractFormPanel basicParametersPanel;
    private AbstractFormPanel advancedParametersPanel;
    private JTextArea additionalParametersTextArea;

    public OrgAheadParametersPanel() {
        super(new BorderLayout());
        create();
    }

    public void setTitledBorderText(String title) {
        titledBorder.setTitle(title);
    }

    /**
     * A null parameter finds no field, and reading from it then throws NullPointerException.
     */
    public String getValue(OrgAheadController.Parameters p) {
        JTextField tf = parameterControls.get(p);
        return tf.getText();
    }

    public void setValue(OrgAheadController.Parameters p, String value) {
        JTextField tf = parameterControls.get(p);
        tf.setText(value);
    }

    public String getExtraParameters() {
        return additionalParametersTextArea.getText();
    }

    public void setExtraParameters(String p) {
        additionalParametersTextArea.setText(p);
    }

    private void create() {
        // The fields are made first so that both tabs place the same instances taken from the map.
        for (OrgAheadController.Parameters param : OrgAheadController.Parameters.values()) {
            JTextField t = new JTextField(param.defaultValue);
            parameterControls.put(param, t);
        }

        basicParametersPanel = new AbstractFormPanel();
        basicParametersPanel.setBorder(new EmptyBorder(3, 3, 3, 3));
        // Each parameter goes on exactly one of the two tabs, in enum order, because the advanced
        // flag is either false or true.
        for (OrgAheadController.Parameters param : OrgAheadController.Parameters.values()) {
            if (param.advanced == false) {
                basicParametersPanel.addLabeledComponent(basicParametersPanel, param.label + ":", parameterControls.get(param));
            }
        }

        advancedParametersPanel = new AbstractFormPanel();
        advancedParametersPanel.setBorder(new EmptyBorder(3, 3, 3, 3));
        for (OrgAheadController.Parameters param : OrgAheadController.Parameters.values()) {
            if (param.advanced) {
                advancedParametersPanel.addLabeledComponent(advancedParametersPanel, param.label + ":", parameterControls.get(param));
            }
        }

        // Free text, returned unchanged by getExtraParameters.
        additionalParametersTextArea = new JTextArea("");
        additionalParametersTextArea.setEditable(true);
        additionalParametersTextArea.setRows(2);
        additionalParametersTextArea.setColumns(15);

        JPanel subPanel = new JPanel();
        subPanel.setBorder(new EmptyBorder(3, 3, 3, 3));
        subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.Y_AXIS));
        subPanel.add(WindowUtils.alignLeft(new JScrollPane(additionalParametersTextArea)));


        JTabbedPane tabbedPane = new JTabbedPane();
        // Uses the shared titledBorder field, so setTitledBorderText retitles this same border in
        // place.
        tabbedPane.setBorder(titledBorder);

        tabbedPane.addTab("Basic", new JScrollPane(basicParametersPanel));
        tabbedPane.addTab("Advanced", new JScrollPane(advancedParametersPanel));
        // Unlike the other two tabs, this one is not wrapped in a scroll pane of its own; the text
        // area inside it already has one.
        tabbedPane.addTab("Additional", subPanel);

        add(tabbedPane, BorderLayout.CENTER);
    }

}

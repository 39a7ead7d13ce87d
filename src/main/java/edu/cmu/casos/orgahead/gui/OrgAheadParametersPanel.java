/*
 * Panel with one text field per OrgAheadController.Parameters constant, held in an EnumMap, plus a
 * free-text area for extra parameters. create builds every field from its constant's defaultValue
 * first, then lays the non-advanced ones on the Basic tab and the advanced ones in
 * advancedParametersPanel. getValue and setValue go through the map by constant. The tabbed pane
 * stays hidden until the edit checkbox is ticked.
 */
package edu.cmu.casos.orgahead.gui;

import com.jidesoft.swing.JideTabbedPane;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.AbstractFormPanel;
import edu.cmu.casos.orgahead.controller.OrgAheadController;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumMap;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class OrgAheadParametersPanel extends JPanel
{
    private final TitledBorder titledBorder = new TitledBorder("Parameters");
    /**
     * After create, this map holds a field for every constant.
     */
    private EnumMap<OrgAheadController.Parameters, JTextField> parameterControls;

    private final JCheckBox editParametersCheckbox;
    private final AbstractFormPanel basicParametersPanel;
    private final AbstractFormPanel advancedParametersPanel;
    private final JTextArea additionalParametersTextArea;


    public OrgAheadParametersPanel()
    {
        super(new BorderLayout());

        parameterControls = new EnumMap<OrgAheadController.Parameters, JTextField>(OrgAheadController.Parameters.class);
        editParametersCheckbox = new JCheckBox("Click to edit parameters", false);
        basicParametersPanel = new AbstractFormPanel();
        advancedParametersPanel = new AbstractFormPanel();

        additionalParametersTextArea = new JTextArea("");


        create();
    }


    public void setTitledBorderText(String text)
    {
        titledBorder.setTitle(text);
    }


    public String getValue(OrgAheadController.Parameters parameter)
    {
        // A null parameter finds no field and throws NullPointerException.
        return parameterControls.get(parameter).getText();
    }


    public void setValue(OrgAheadController.Parameters parameter, String value)
    {
        parameterControls.get(parameter).setText(value);
    }


    public String getExtraParameters()
    {
        return additionalParametersTextArea.getText();
    }


    public void setExtraParameters(String str)
    {
        additionalParametersTextArea.setText(str);
    }



    private void create()
    {
        // Add text fields and label, value pairs
        for (OrgAheadController.Parameters param : OrgAheadController.Parameters.values())
        {
            // All fields are created before the layout loops so both loops can look them up; each
            // field starts with its constant's defaultValue.
            parameterControls.put(param, new JTextField(param.defaultValue));
        }

        // Basic parameters
        basicParametersPanel.setBorder(new EmptyBorder(3, 3, 3, 3));
        for (OrgAheadController.Parameters param : OrgAheadController.Parameters.values())
        {
            if (!param.advanced)
            {
                // Labels are the constant's label followed by a colon.
                basicParametersPanel.addLabeledComponent(basicParametersPanel, param.label + ":", parameterControls.get(param));
            }
        }

        // Run after every row is added, to finish the form layout.
        basicParametersPanel.fillPanel(basicParametersPanel);

        // Advanced parameters
        advancedParametersPanel.setBorder(new EmptyBorder(3, 3, 3, 3));
        for (OrgAheadController.Parameters param : OrgAheadController.Parameters.values())
        {
            if (param.advanced)
            {
                advancedParametersPanel.addLabeledComponent(advancedParametersPanel, param.label + ":", parameterControls.get(param));
            }
        }
        advancedParametersPanel.fillPanel(advancedParametersPanel);

        additionalParametersTextArea.setEditable(true);
        additionalParametersTextArea.setRows(2);
        additionalParametersTextArea.setColumns(15);

        // Panel to contain the parameters text area
        JPanel additionalParametersPanel = new JPanel();
        additionalParametersPanel.setBorder(new EmptyBorder(3, 3, 3, 3));
        additionalParametersPanel.setLayout(new BoxLayout(additionalParametersPanel, BoxLayout.Y_AXIS));
        additionalParametersPanel.add(WindowUtils.alignLeft(createScrollPane(additionalParametersTextArea)));

        // The parameters
        final JideTabbedPane parametersTabbedPane = new JideTabbedPane();
        parametersTabbedPane.addTab("Basic", createScrollPane(basicParametersPanel));
        parametersTabbedPane.addTab("Additional", additionalParametersPanel);

        // The main body of OrgAheadParameterPanel
        add(editParametersCheckbox, BorderLayout.NORTH);
        editParametersCheckbox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Hiding the tabs does not clear the fields; getValue still returns their text.
                parametersTabbedPane.setVisible(editParametersCheckbox.isSelected());
            }
        });
        // Hidden at first, matching the checkbox's unchecked initial state.
        parametersTabbedPane.setVisible(false);
        add(parametersTabbedPane, BorderLayout.CENTER);
    }


    private JScrollPane createScrollPane(Component view)
    {
        JScrollPane scrollPane = new JScrollPane(view);
        // The scroll pane border is removed.
        scrollPane.setBorder(null);

        return scrollPane;
    }
}

/*
 * Preferences page that lists the custom reports from the controller's reports model as radio
 * buttons and lets the user create, modify or delete them. load rebuilds the list from the model,
 * selects the first report and enables Modify and Delete only when a report exists. Every button
 * handler changes the model and then calls load to refresh. Changes reach the model at once, while
 * save writes the custom reports file when the preferences window saves its pages; apply does
 * nothing.
 */
package edu.cmu.casos.OraUI.preferences.customReports;

import edu.cmu.casos.OraUI.ReportsManager.CustomReportsModel.CustomReport;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.preferences.IPreferencesPanel;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

public class CustomReportPanel extends JComponent implements IPreferencesPanel
{
    private static final String INSTRUCTIONS = "<html>Select a report, and then " +
            "use the Modify or Delete buttons. Or click the Create button for a new report.";
    private OraController controller;
    private RadioButtonSelector<CustomReport> reportSelector;
    /**
     * Built on first use and reused for both creating and modifying reports.
     */
    private ModifyCustomReportComponent.ModifyCustomReportDialog modifyDialog;
    private JButton createButton;
    private JButton modifyButton;
    private JButton deleteButton;

    public CustomReportPanel(OraController controller)
    {
        this.controller = controller;
        createControls();
        layoutControls();
    }

    void createControls()
    {
        reportSelector = new RadioButtonSelector<>();
        createButtons();
    }

    void layoutControls()
    {
        setLayout(new BorderLayout());
        setBorder(new EmptyBorder(10, 10, 10, 10));
        Box center = new Box(BoxLayout.Y_AXIS);

        center.add(WindowUtils.alignLeft(INSTRUCTIONS));
        center.add(Box.createVerticalStrut(10));
        center.add(WindowUtils.alignLeft(reportSelector));

        Box buttons = new Box(BoxLayout.X_AXIS);
        buttons.add(createButton);
        buttons.add(Box.createHorizontalStrut(5));
        buttons.add(modifyButton);
        buttons.add(Box.createHorizontalStrut(5));
        buttons.add(deleteButton);
        center.add(WindowUtils.alignLeft(buttons));

        add(center, BorderLayout.NORTH);
    }

    private void showModifyDialog(String dialogTitle, CustomReport customReport)
    {
        if (modifyDialog == null)
        {
            modifyDialog = new ModifyCustomReportComponent.ModifyCustomReportDialog(controller.getOraFrame(), controller, true);
        }
        // Each call resets the title and the report, so the reused dialog shows the current
        // request.
        modifyDialog.setTitle(dialogTitle);
        modifyDialog.setCustomReport(customReport);
        modifyDialog.setVisible(true);
    }

    protected void createButtons()
    {
        createButton = new JButton("Create");
        createButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                createNewReport();
            }
        });
        modifyButton = new JButton("Modify");
        modifyButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                modifyReport();
            }
        });
        deleteButton = new JButton("Delete");
        deleteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                deleteReport();
            }
        });
    }

    protected CustomReport getSelectedReport()
    {
        return reportSelector.getSelectedItem();
    }

    public JComponent getComponent()
    {
        return this;
    }

    public void load()
    {
        reportSelector.populate(controller.getCustomReportsModel().getReportList());
        boolean hasReport = false;
        // The selector holds only radio buttons, so its component count is the number of reports.
        // With none, nothing is selected, getSelectedReport returns null, and Modify and Delete
        // stay disabled.
        if (reportSelector.getComponentCount() > 0)
        {
            reportSelector.setSelected(0, true);
            hasReport = true;
        }

        modifyButton.setEnabled(hasReport);
        deleteButton.setEnabled(hasReport);

        // Repopulating replaced the buttons, so the layout is redone.
        validate();
    }

    public void apply()
    {
    }

    public void save()
    {
        controller.getCustomReportsModel().saveCustomReportsFile();
    }

    private void createNewReport()
    {
        // The model supplies a new report, but it is added to the model only when the dialog
        // reports OK, read through isOkay right after setVisible returns.
        CustomReport report = controller.getCustomReportsModel().createReport();
        showModifyDialog("Create Custom Report", report);
        if (modifyDialog.isOkay())
        {
            controller.getCustomReportsModel().addReport(report);
        }
        load();
    }

    protected void deleteReport()
    {
        // Removes the selected report without asking, and load then reselects the first remaining
        // report.
        controller.getCustomReportsModel().removeReport(getSelectedReport());
        load();
    }

    protected void modifyReport()
    {
        // Unlike creation, nothing is added to the model here. load then rebuilds the buttons, so
        // the labels reflect any change the dialog made to the report.
        showModifyDialog("Modify Custom Report - " + getSelectedReport().toString(), getSelectedReport());
        load();
    }

    /**
     * Vertical box of radio buttons, one per item, each carrying its item. A ButtonGroup lets at
     * most one be selected at a time.
     */
    class RadioButtonSelector<T extends Comparable<? super T>> extends Box
    {
        public RadioButtonSelector()
        {
            super(BoxLayout.Y_AXIS);
        }

        public void populate(List<T> items)
        {
            // Old buttons are removed and a fresh group is made, so repeated calls don't
            // accumulate buttons; the buttons follow the list's order.
            removeAll();
            ButtonGroup group = new ButtonGroup();
            for (T item : items)
            {
                Button button = new Button(item);
                group.add(button);
                add(button);
            }
        }

        public T getSelectedItem()
        {
            T selectedData = null;
            Button selectedButton = getSelectedButton();
            if (selectedButton != null)
                selectedData = selectedButton.getData();
            return selectedData;
        }

        /**
         * @return The currently selected button in this selector.
         */
        public Button getSelectedButton()
        {
            Button selectedButton = null;
            // Scans every button and keeps the last selected one. The group allows at most one, so
            // this is the selection or null.
            for (int i = 0; i < getComponentCount(); i++)
            {
                if (getButton(i).isSelected())
                    selectedButton = getButton(i);
            }
            return selectedButton;
        }

        /**
         * @return The presented button at given index.
         */
        public Button getButton(int i)
        {
            return (Button) getComponent(i);
        }

        /**
         * @return The presented button that corresponds with the given item.
         */
        public Button getButton(T item)
        {
            for (int i = 0; i < getComponentCount(); i++)
            {
                // Matches by identity, not equals, so only the same object passed to populate
                // finds its button; any other item gets null.
                if (getButton(i).getData() == item)
                    return getButton(i);
            }
            return null;
        }

        public void setSelected(int index, boolean selected)
        {
            // An index past the last button is ignored, so selecting 0 in an empty selector does
            // nothing.
            if (index < getComponentCount())
            {
                getButton(index).setSelected(selected);
            }
        }

        /**
         * Set the selected or unselected state for the given item.
         */
        public void setSelected(T data, boolean selected)
        {
            // An item without a button is ignored.
            Button button = getButton(data);
            if (button != null)
                button.setSelected(selected);
        }

        class Button extends JRadioButton
        {
            T data;

            public Button(T data)
            {
                // The label is the item's toString, which for reports also forms the Modify dialog
                // title.
                super(data.toString());
                this.data = data;
            }

            public T getData()
            {
                return data;
            }
        }
    }
}

package edu.cmu.casos.OraUI.preferences.reports;

import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.preferences.IPreferencesPanel;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.Utils.controls.itemselectors.ItemSelector;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.border.EmptyBorder;

/**
 * Shows the list of reports and check boxes to hide/show them, and buttons to 
 * reset the names, and import and export the preferences.
 */
public class SelectionPanel extends JComponent implements IPreferencesPanel {
    /**
     * Appended to a report id to form the preference key for that report's custom name, e.g. id
     * "x" gives "x--name".
     */
    public static final String NAME_SUFFIX = "--name";

    // Ora controller that interact with the entire Ora Workflow   
    private final OraController controller;

    /**
     * One checkbox per report; checked means the report is shown, and the checkbox text carries
     * the name being edited.
     */
    private CheckboxItemSelector<OraReport> reportSelector;

    //  store a list of Ora report
    private List<OraReport> reportList;

    public SelectionPanel(OraController controller) {
        this.controller = controller;
        setup();
    }

    /**
     * Do the initial initialization.
     */
    protected void setup() {
    	// UI to hold everything in a panel
        Box vbox = new Box(BoxLayout.Y_AXIS);

        vbox.add( WindowUtils.alignLeft(new JLabel("<html>Select the reports to be displayed in the report generator window. <br>Right-click to re-name a report.")));

        // Must run before the selector is initialized, since initialize reads reportList.
        populateReportList();

        // Initialize checkbox list
        reportSelector = new CheckboxItemSelector<OraReport>("East");
        reportSelector.initialize(reportList);

        // TODO: Fix this hack at some point.
        // Add ability to perform features on selected report
        for (ItemSelector.ItemComponent comp : reportSelector.getItemComponentList()) {
            // Listeners are attached only to item components that exist now; items added to the
            // selector later get no right-click menu.
            comp.getComponent().addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    itemClicked(e);
                }
            });
        }

        // Add to a vertical box layout
        vbox.add( WindowUtils.alignLeft(reportSelector));
        vbox.setBorder( new EmptyBorder(3,3,3,3) );

        // Create "Reset report names" button
        JButton resetButton = new JButton("Reset report names");
        Box hbox = new Box(BoxLayout.X_AXIS);
        hbox.add( resetButton);

        // Action for "Reset report names" button
        resetButton.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    resetNames();
                }
            });
        hbox.add( Box.createHorizontalStrut(5));

        // Button to export settings
        JButton exportButton = new JButton("Export Settings");
        exportButton.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    exportSettings();
                }
            });
        hbox.add( exportButton );
        hbox.add( Box.createHorizontalStrut(5));
        
        // Button to import settings
        JButton importButton = new JButton("Import Settings");
        importButton.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    importSettings();
                }
            });
        hbox.add(importButton);

        setLayout( new BorderLayout());
        // This call is repeated on the next line, where its result is added.
        WindowUtils.alignLeft(hbox);
        vbox.add( WindowUtils.alignLeft(hbox));
        add(vbox, BorderLayout.CENTER);      
    }


    /**
     * Get the list of reports and save it to a OraReport List
     */
    protected void populateReportList() {
        // The list comes from the measures model and is the one whose reports resetNames changes.
        reportList = controller.getOraMeasuresModel().getReportList();
    }

    /**
     * Perform the settings export.
     */
    protected void exportSettings() {

        // Update the reports from the UI.
        apply();

        // Each report adds two keys, its visibility key and its name key, so only report settings
        // are exported.
        List<String> propertyList = new ArrayList<String>();

        for (OraReport report : reportList) {
            String id = report.getId();
            propertyList.add(id);
            propertyList.add(id + NAME_SUFFIX);
        }
        JOptionPane.showMessageDialog(getRootPane(), "<html>Use this option to export the names and visibility values <br>of the reports that you have set on this panel.",
                "Export Report Preferences", JOptionPane.INFORMATION_MESSAGE);

        CasosFileChooser fc = new CasosFileChooser(controller.getPreferencesModel());
        if (fc.showSaveDialog(getRootPane()) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        String path = fc.getSelectedFile().getAbsolutePath();
        controller.getPreferencesModel().writeCustomPreferencesFile(propertyList, path);
    }

    /**
     * Import the settings.
     */
    protected void importSettings() {
        JOptionPane.showMessageDialog(getRootPane(), "<html>Use this option to import the names and visibility values <br>of the reports you have saved previously.",
                "Import Report Preferences", JOptionPane.INFORMATION_MESSAGE);

        CasosFileChooser fc = new CasosFileChooser(controller.getPreferencesModel());
        if (fc.showOpenDialog(getRootPane()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        
        // Names and checkboxes return to their defaults before the file is read, so a report
        // missing from the file keeps its default and not its previous value.
        doNameReset();     // Reset the reports and the list of check box items.
        reportSelector.setAllSelected(true);
        apply();
        String path = fc.getSelectedFile().getAbsolutePath();
        controller.getPreferencesModel().readCustomPreferencesFile(path);         // Read the settings from the selected file.
        // Rebuilds the checkboxes from the preferences that were just read.
        load();
    }
    
    /**
     * Resets all of the report names to their default values.
     */
    protected void resetNames() {

        if (JOptionPane.showConfirmDialog(getRootPane(), "<html>Do you want to reset all of the report names <br>to the default values?",
                "Reset Report Names", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }

        // Report names go back to their defaults and the checkbox text follows; nothing is written
        // to preferences until save.
        doNameReset();

        repaint();
    }
    
    /**
     * Assumes every report in reportList has a checkbox item in the selector; a missing item makes
     * chkbox null.
     */
    private void doNameReset() {
        for (OraReport report : reportList) {
            report.resetName();

            CheckboxItemSelector.CheckboxItem chkbox = (CheckboxItemSelector.CheckboxItem) reportSelector.getItemComponent(report);
            chkbox.setText(report.getName());
        }
    }
    /**
     * User clicks on a report name.  Right-click shows a context menu.
     *
     * @param event the event fired.
     */
    protected void itemClicked(final MouseEvent event) {

        // Only the right button (BUTTON3) opens the menu, so left clicks still toggle the checkbox
        // normally.
        if (event.getButton() != MouseEvent.BUTTON3) {
            return;
        }

        // The source is the item component the listener was attached to in setup, which the code
        // treats as a CheckboxItem.
        final CheckboxItemSelector.CheckboxItem source = (CheckboxItemSelector.CheckboxItem) event.getSource();

        // Create the menu.
        JPopupMenu menu = new JPopupMenu();
        JMenuItem renameItem = new JMenuItem("Rename This Report");
        renameItem.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    renameReport(source);
                }
            });
        menu.add(renameItem);

        menu.show(source, event.getX(), event.getY());
    }

    /**
     * Rename report when user presses ok.
     *
     * @param chkbox the report's checkbox.
     */
    protected void renameReport(CheckboxItemSelector.CheckboxItem chkbox) {

        String report = chkbox.getText();

        String newName = JOptionPane.showInputDialog(getRootPane(),
                "Please enter the new name for the report titled " + report,
                "Rename Report", JOptionPane.QUESTION_MESSAGE);

        // Null means the dialog was cancelled. An empty string is accepted and becomes the name.
        if (newName != null) {
            chkbox.setText(newName);
            repaint();
        }
    }
    /**
     * Gets the component to be added to the window.
     *
     * @return the component.
     */
    public JComponent getComponent() {
        return this;
    }

    /**
     * Loads the display from the preferences.  Setup the UI.
     */
    public void load() {

        for (OraReport report : reportList) {
            String id = report.getId();

            Boolean bool = controller.getPreferencesModel().getBooleanValue(id);
            // No stored value means the report is visible; only a stored false hides it.
            boolean sel = (bool == null) ? true : bool;
            reportSelector.setSelected(report, sel);

            String name = controller.getPreferencesModel().getStringValue(id + NAME_SUFFIX);
            // With no stored custom name, the original name is shown, not the current name.
            name = (name == null) ? report.getOriginalName() : name;
            CheckboxItemSelector.CheckboxItem chkbox = (CheckboxItemSelector.CheckboxItem) reportSelector.getItemComponent(report);
            chkbox.setText(name);
        }
    }   

    /**
     * Applies the settings; this panel has nothing to apply.
     */
    public void apply() {

        // Do nothing.

    }

    /**
     * Saves the visibility and names of the reports to the preferences.
     */
    public void save() {
    
        for (OraReport report : reportList) {
            String id = report.getId();

            boolean sel = reportSelector.isSelected(report);
            if (sel) {
                // A visible report has its key set to null so that only hidden reports carry a
                // stored value, which load then treats as visible.
                controller.getPreferencesModel().setBooleanValue(id, null);
            } else {
                controller.getPreferencesModel().setBooleanValue(id, false);
            }

            JCheckBox chkbox = (JCheckBox) reportSelector.getItemComponent(report);
            String name = chkbox.getText();
            // A name is stored only when it differs from the report's current name. A name that
            // was changed and then set back to the current name leaves the old stored key
            // unchanged.
            if (!report.getName().equals(name)) {             // report name not equal to the new name
                controller.getPreferencesModel().setStringValue(report.getId() + NAME_SUFFIX, name);
            }            
        }
    }
}

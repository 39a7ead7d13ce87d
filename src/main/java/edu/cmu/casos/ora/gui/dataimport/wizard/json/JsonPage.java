/*
 * Builds the JSON import wizard page. A file chooser with parsing options sits on top, followed by
 * the nodeset binding panel, tabs for networks, attributes and dates, and buttons to load and save
 * configurations. The nodeset panel is shared by reference with the attribute and graph panels.
 * Choosing files samples them to discover JSON fields, which seed the nodeset and date panels.
 * Loading a configuration instead initializes all four panels from a saved JsonScript. Validation
 * and getJsonScript walk the same panels, and the constructor creates the controls before laying
 * them out and wiring listeners.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.json;

import edu.cmu.casos.dataimport.json.DiscoverJsonFields;
import edu.cmu.casos.dataimport.json.JsonScript;
import edu.cmu.casos.dataimport.json.JsonScriptSerializer;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.dataimport.LoadSaveConfigurationButtonPanel;
import edu.cmu.casos.ora.gui.dataimport.ParseFileChooser;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
public class JsonPage extends JPanel {
    private final JsonPageManager jsonPageManager;

    private ParseFileChooser fileChooser;
    private JCheckBox fileHasOneObjectPerLine;
    private JSpinner numberOfObjectsDiscover;

    private NodesetPanel nodesetPanel;
    private AttributePanel attributePanel;
    private GraphPanel graphPanel;
    private DatePanel datePanel;

    private JTabbedPane tabbedPane;

    /**
     * Declaration order must match the order of the addTab calls in layoutControls, because
     * validateControlState selects tabs by ordinal: NETWORKS is 0, ATTRIBUTES is 1 and DATES is 2.
     */
    enum Tab {
        NETWORKS("Networks"),
        ATTRIBUTES("Attributes"),
        DATES("Dates and Aggregation");

        private String title;

        Tab(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            return title;
        }
    }


    protected LoadSaveConfigurationButtonPanel buttonPanel;

    public JsonPage(JsonPageManager jsonPageManager) {
        this.jsonPageManager = jsonPageManager;
        createControls();
        layoutControls();
        configureButtons();
    }

    public void createControls() {
        fileChooser = new ParseFileChooser(jsonPageManager.getOraController(), "Select one or more json files:");
        fileHasOneObjectPerLine = new JCheckBox("Files have one JSON object per line", false);
        fileHasOneObjectPerLine.setToolTipText("<html>If your input files have one JSON object per line then check this<br>" +
                "to parse the file more quickly.");
        // The spinner starts at 500 objects, allows 1 to 50000 and steps by 100. Its int arguments
        // make the value an Integer, which the cast in getNumberOfJsonObjectsToDiscover relies on.
        numberOfObjectsDiscover = new JSpinner(new SpinnerNumberModel(500, 1, 50000, 100));
        numberOfObjectsDiscover.setToolTipText("<html>Number of JSON objects to initially parse to determine the<br>" +
                "fields in the files.");

        // Each sub-panel is created and laid out in turn. The attribute and graph panels receive
        // this nodeset panel in their constructors, so it has to exist first.
        nodesetPanel = new NodesetPanel();
        nodesetPanel.createControls();
        nodesetPanel.layoutControls();

        attributePanel = new AttributePanel(nodesetPanel);
        attributePanel.createControls();
        attributePanel.layoutControls();

        graphPanel = new GraphPanel(nodesetPanel);
        graphPanel.createControls();
        graphPanel.layoutControls();

        datePanel = new DatePanel();
        datePanel.createControls();
        datePanel.layoutControls();

        tabbedPane = new JTabbedPane();

        buttonPanel = new LoadSaveConfigurationButtonPanel(jsonPageManager.getOraController());
    }

    private void layoutControls() {
        tabbedPane.addTab(Tab.NETWORKS.title, graphPanel);
        tabbedPane.addTab(Tab.ATTRIBUTES.title, attributePanel);
        tabbedPane.addTab(Tab.DATES.title, datePanel);

        WindowUtils.VerticalBoxPanel vbp = new WindowUtils.VerticalBoxPanel();
        vbp.alignLeft("Select one or more data files:");
        vbp.strut(3);
        vbp.alignLeft(fileHasOneObjectPerLine, 20, "Number of objects to discover:", WindowUtils.wrapLeft(numberOfObjectsDiscover));
        vbp.strut(3);
        vbp.alignLeft(fileChooser);

        // The layout has one filling column and four rows. The file controls and the button row
        // take their preferred height, while the nodeset panel and the tab pane share the
        // remaining height.
        double[][] sizes = {{TableLayout.FILL}, {TableLayout.PREFERRED, TableLayout.FILL, TableLayout.FILL, TableLayout.PREFERRED}};
        TableLayout tableLayout = new TableLayout(sizes);
        tableLayout.setVGap(5);
        this.setLayout(tableLayout);

        this.add(vbp, "0,0");
        this.add(nodesetPanel, "0,1");
        this.add(tabbedPane, "0,2");
        this.add(WindowUtils.wrapLeft(buttonPanel), "0,3");
    }


    private void configureButtons() {
        buttonPanel.setLoadActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                File configurationFile = buttonPanel.promptLoad();
                if (configurationFile == null) {
                    return;
                } else {
                    try {
                        // A failure while reading the file or initializing any panel lands in the
                        // catch. Panels initialized before the failure keep the new state, and
                        // later ones keep their old state.
                        JsonScript script = JsonScriptSerializer.read(configurationFile.getAbsolutePath());
                        nodesetPanel.initialize(script);
                        datePanel.initialize(script);
                        attributePanel.initialize(script);
                        graphPanel.initialize(script);
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(jsonPageManager.getWizardManager().getWizardDialog(),
                                "<html>There was an error loading the configuration file:<br>" + ex.getMessage(),
                                "Error Loading Configuration", JOptionPane.ERROR_MESSAGE);
                        ex.printStackTrace();
                    }
                }
            }
        });

        buttonPanel.setSaveActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Saving checks only the network panel, unlike validateControlState, which checks
                // all four. A cancelled save prompt returns null and aborts.
                if (!graphPanel.validateControlState()) return;
                File configurationFile = buttonPanel.promptSave();
                if (configurationFile == null) return;

                try {
                    JsonScriptSerializer.write(getJsonScript(), configurationFile.getAbsolutePath());
                } catch (IOException e1) {
                    // A write failure is only printed, and no dialog is shown.
                    e1.printStackTrace();
                }
            }
        });
        fileChooser.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Every change of the chosen files reruns field discovery from scratch, passing
                // the spinner's object count. The nodeset and date panels are then reset with the
                // fields found.
                DiscoverJsonFields discoverJsonFields = new DiscoverJsonFields();
                try {
                    discoverJsonFields.read(getNumberOfJsonObjectsToDiscover(), fileChooser.getFilenames());
                    nodesetPanel.initialize(discoverJsonFields.getJsonFields());
                    datePanel.initialize(discoverJsonFields.getJsonFields());
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(jsonPageManager.getWizardManager().getWizardDialog(),
                            "<html>The JSON file has an error:<br>" + ex.getMessage(),
                            "JSON Error",
                            JOptionPane.ERROR_MESSAGE);
                }
                // Revalidation and repaint run whether discovery succeeded or failed.
                JsonPage.this.revalidate();
                JsonPage.this.repaint();
            }
        });



    }

    /**
     * Checks the panels in a fixed order and stops at the first failure. When a tabbed panel
     * fails, its tab is brought to the front. A nodeset failure selects no tab, because that panel
     * sits outside the tabs.
     */
    public boolean validateControlState() {
        if (!nodesetPanel.validateControlState()) return false;
        if (!attributePanel.validateControlState()) {
            tabbedPane.setSelectedIndex(Tab.ATTRIBUTES.ordinal());
            return false;
        }
        if (!graphPanel.validateControlState()) {
            tabbedPane.setSelectedIndex(Tab.NETWORKS.ordinal());
            return false;
        }
        if (!datePanel.validateControlState()) {
            tabbedPane.setSelectedIndex(Tab.DATES.ordinal());
            return false;
        }
        return true;
    }

    /**
     * Builds a fresh script on each call, and each panel writes its own part into it, starting
     * with the nodeset panel.
     */
    public JsonScript getJsonScript() {
        JsonScript jsonScript = new JsonScript();
        nodesetPanel.populate(jsonScript);
        datePanel.populate(jsonScript);
        attributePanel.populate(jsonScript);
        graphPanel.populate(jsonScript);
        return jsonScript;
    }


    public boolean isOneJsonObjectPerLine() {
        return fileHasOneObjectPerLine.isSelected();
    }

    public int getNumberOfJsonObjectsToDiscover() {
        return (Integer) numberOfObjectsDiscover.getValue();
    }

    public String[] getJsonDataFilenames() {
        return fileChooser.getFilenames();
    }

    public boolean isCreateSeparateResultsPerFile() {
        return fileChooser.isCreateSeparateResultsPerFile();
    }

}

/*
 * Page of general load switches for sources, attribute values and link attributes, mirrored to and
 * from the data model. refresh copies the model's three flags into the checkboxes every time,
 * whether or not the page is dirty. save writes the three checkbox states back.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis.preview;

import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;

import javax.swing.JCheckBox;

public class GeneralPanel extends IncrementalAnalysisPanel {
    private JCheckBox loadSources;
    private JCheckBox loadEdgeProperties;
    private JCheckBox loadProperties;
    
    public GeneralPanel(IncrementalAnalysisController controller) {
        super(controller);
    }

    @Override
    public void create() {
        loadSources = new JCheckBox("Load sources", true);
        loadSources.setToolTipText("<html>Check to load the <source> elements for the dynetml file.<br>" +
        		"Sources are used to describe where object comes from and are memory intensive.");
        loadEdgeProperties = new JCheckBox("Load link attributes", true);
        loadProperties = new JCheckBox("Load attribute values", true);
        loadProperties.setToolTipText("<html>Check to load attribute values.<br>" +
                "Attribute values can be memory intensive.");

        WindowUtils.VerticalBoxPanel controlPanel = new WindowUtils.VerticalBoxPanel();
        controlPanel.alignLeft(loadSources);
        controlPanel.alignLeft(loadProperties);
        // Ties the link-attributes checkbox's enabled state to the attribute-values checkbox.
        ButtonTriggerEnable.Create(loadProperties, loadEdgeProperties);

        setInstructionPanel(WindowUtils.alignLeft("<html>Select general load options:"));
        setControlPanel(controlPanel);
    }

    @Override
    public void refresh() {
        // Unlike the other pages, this one reloads from the data model on every refresh, so
        // unsaved checkbox changes are overwritten here.
        setDirty(false);
        loadSources.setSelected(getDataModel().isLoadSources());
        loadEdgeProperties.setSelected(getDataModel().isLoadEdgeProperties());
        loadProperties.setSelected(getDataModel().isLoadProperties());
    }

    @Override
    public void save() {
        // All three flags are written on every save, whether or not the user changed them.
        getDataModel().setLoadSources(loadSources.isSelected());
        getDataModel().setLoadEdgeProperties(loadEdgeProperties.isSelected());
        getDataModel().setLoadProperties(loadProperties.isSelected());
    }
}

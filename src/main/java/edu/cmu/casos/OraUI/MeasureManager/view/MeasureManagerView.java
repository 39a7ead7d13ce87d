/*
 * Places a measure-selection view and a measure-properties panel in a two-tab pane that share one
 * MeasureManagerModel. Every tab change re-initializes the properties panel with the controller's
 * current keyframe series, so the inputs tab reflects dataset changes made while it was hidden.
 * The properties tab can be removed and restored, and the selection tab stays at index 0.
 */
package edu.cmu.casos.OraUI.MeasureManager.view;

import com.jidesoft.swing.JideTabbedPane;

import edu.cmu.casos.OraUI.MeasureManager.KeySetMeasureView;
import edu.cmu.casos.OraUI.MeasureManager.MeasureManagerModel;
import edu.cmu.casos.OraUI.MeasureManager.MeasurePropertiesPanel;
import edu.cmu.casos.OraUI.controller.OraController;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tabbed view for selecting measures and setting their inputs.
 */

public class MeasureManagerView extends JPanel {
    private final OraController oraController;
    private final KeySetMeasureView keySetView;
    private final MeasurePropertiesPanel propertiesPanel = new MeasurePropertiesPanel();

    private final JideTabbedPane tabbedPane = new JideTabbedPane();

    public MeasureManagerView(OraController oraController, MeasureManagerModel measureManagerModel) {
        super(new BorderLayout());

        this.oraController = oraController;

        this.keySetView = new KeySetMeasureView(measureManagerModel);

        // Runs before the view is placed in a tab, so the tab shows an initialized view.
        keySetView.initialize();

        Border emptyBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
        keySetView.setBorder(emptyBorder);
        propertiesPanel.setBorder(emptyBorder);

        propertiesPanel.setMeasureManagerModel(measureManagerModel);

        tabbedPane.addTab("Select Measures", keySetView);
        // At this point only the selection tab exists, so the count check passes and the inputs
        // tab becomes index 1.
        showPropertiesTab();
        add(tabbedPane, BorderLayout.CENTER);

        // Added after the tabs, so the tab additions above do not trigger initialize. Any later
        // selection change does, including one caused by removing or adding the properties tab.
        tabbedPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                initialize();
            }
        });
    }

    /**
     * Adds the properties tab to this view if it is not already present.
     */
    public void showPropertiesTab() {
        // A count of 1 means only the selection tab is present, which keeps repeated calls from
        // adding a second copy.
        if (tabbedPane.getTabCount() == 1) {
            tabbedPane.addTab("Set Measure Inputs", propertiesPanel);
        }
    }

    /**
     * Removes the properties tab from this view if it present.
     */
    public void hidePropertiesTab() {
        if (tabbedPane.getTabCount() == 2) {
            // Index 1 is the properties tab because showPropertiesTab always appends it after the
            // selection tab.
            tabbedPane.removeTabAt(1);
        }
    }

    /**
     * Gets the measureManagerModel associated with this view.
     *
     * @return measureManagerModel.
     */
    public MeasureManagerModel getMeasureManagerModel() {
        // Read back from the selection view rather than stored in this class.
        return keySetView.getMeasureManagerModel();
    }

    /**
     * Initializes the properties panel window.
     */

    public void initialize() {
        propertiesPanel.initialize(oraController.getDatasetModel().getKeyframeSeries());
    }
}

/*
 * Graph-level measure pane: a checkbox list of measure items with a prompt above and Select All /
 * Unselect All buttons below. Every check change reported by the list goes through
 * OnUpdateMeasureSelection. That method passes the currently checked items to the parent selector
 * panel's updateChartPanelGraphLevel, so the chart follows the checkboxes.
 */
package edu.cmu.casos.OraUI.OverTimeWindow.components;

import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.OraUI.OverTimeWindow.OverTimeMeasureSelectorPanel;
import edu.cmu.casos.parser.ora.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Panel of measures that can be selected to display */
public class GraphLevelMeasurePane extends AbstractMeasurePane {
    private final OverTimeMeasureSelectorPanel parent;
    private final MeasureListComponent measureList;
    private final MeasureListModel measureListModel;

    /** Constructor */
    public GraphLevelMeasurePane(OverTimeMeasureSelectorPanel parent,
        OraMeasuresModel oraMeasuresModel) {
        super(oraMeasuresModel);
        this.parent = parent;
        measureList = new MeasureListComponent(oraMeasuresModel);
        measureListModel = new MeasureListModel(oraMeasuresModel);
        // The listener ignores which rows changed and always resends the full checked list.
        measureList.addCheckSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                OnUpdateMeasureSelection();
            }
        });
        add(WindowUtils.alignLeft("Select one or more measures to display:"), BorderLayout.NORTH);
        add(WindowUtils.alignLeft(measureList), BorderLayout.CENTER);
        addSelectButtons(BorderLayout.SOUTH);
    }

    /** Clear all measures */
    public void clearMeasures() {
        measureList.clear();
    }

    /** Add the given measures to the list component */
    public void addMeasures(Collection<MeasureListModel.ListItem> measures) {
        // initialize clears the list and sorts the items before showing them, so any earlier
        // checks are lost.
        measureList.initialize(measures);
    }

    public List<MeasureListModel.ListItem> getSelectedItems() {
        return measureList.getCheckedItems();
    }

    public void OnUpdateMeasureSelection() {
        // Reads the checked items fresh from the list on each call rather than keeping a copy.
        parent.updateChartPanelGraphLevel(getSelectedItems());
    }

    public void OnSelectAllClicked() {
        measureList.checkAll();
    }

    public void OnUnselectAllClicked() {
        measureList.uncheckAll();
    }
}

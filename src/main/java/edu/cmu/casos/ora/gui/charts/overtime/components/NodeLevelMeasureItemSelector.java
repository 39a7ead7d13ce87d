/*
 * Lets the user pick one node-level measure and input from two combo boxes, and a set of
 * statistics and nodes from a popup opened by a button. A MeasureSelectorComboBoxManager drives
 * the combo boxes. Its selection changes and every popup change are passed to the parent
 * NodeLevelMeasureSelector through fireChange. getSelectedMeasures packs the chosen measure and
 * the stored popup choices into a single OverTimeMeasure.
 */
package edu.cmu.casos.ora.gui.charts.overtime.components;

import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.gui.controls.filtered.FilterComboBox;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.charts.overtime.OverTimeMeasure;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeMeasure;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeMeasureSelector;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NodeLevelMeasureItemSelector extends WindowUtils.VerticalFormPanel implements IOverTimeMeasureSelector {

    private final NodeLevelMeasureSelector parent;
    private final FilterComboBox<MeasureSelectorComboBoxManager.MeasureIdItem> measureIdCombo = new FilterComboBox<>();
    private final JComboBox<MeasureSelectorComboBoxManager.MeasureInputItem> measureInputCombo = new JComboBox<>();


    private final JButton button = new JButton("Click to choose statistics and node values");
    private final NodeLevelSelectorPopup popup = new NodeLevelSelectorPopup();

    /**
     * Current popup choices. They are cleared and refilled in place on each popup change, so these
     * list objects are never replaced.
     */
    private final List<Measures.ComputeMeasuresResult.Node> selectedKeySetNodes = new ArrayList<>();
    private final List<IOverTimeMeasure.Statistic> selectedStatistics = new ArrayList<>();

    protected final MeasureSelectorComboBoxManager comboBoxManager = new MeasureSelectorComboBoxManager();


    enum ValueType {
        NODE_VALUE("Display node:"),
        STATISTIC("Display statistic:");
        String label;

        private ValueType(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public NodeLevelMeasureItemSelector(NodeLevelMeasureSelector parent) {
        super(3, 3, TableLayout.FILL);
        this.parent = parent;
        this.initializeControls();
    }

    protected void initializeControls() {
        addRow("Select a measure and input:");
        addRow(measureIdCombo);
        addRow(measureInputCombo);
        addRow(button);
        strut(10);
        separator();
        strut(5);
        // parent must already be assigned when this runs, because its measure list is handed to
        // the manager before the manager is bound to the two combo boxes.
        comboBoxManager.setMeasures(parent.getMeasureList());
        comboBoxManager.initialize(measureIdCombo, measureInputCombo);
        comboBoxManager.setMeasureSelectionListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                parent.fireChange(e);
            }
        });
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showPopup();
            }
        });
        button.setIconTextGap(5);
        // Copies the statistics and nodes out of the popup, then notifies the parent with a null
        // event. The combo path above forwards its event instead.
        popup.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                selectedStatistics.clear();
                selectedStatistics.addAll(popup.getSelectedStatistics());
                selectedKeySetNodes.clear();
                selectedKeySetNodes.addAll(popup.getSelectedNodes());
                parent.fireChange(null);
            }
        });

    }

    /**
     * Reinitializes the popup on every click with the selected measure item and the current
     * selections, then toggles it, so a second click hides an open popup. A measure must be
     * selected, because the selected item is dereferenced.
     */
    protected void showPopup() {
        popup.setPreferredPopupSize(new Dimension(550, 400));
        popup.initialize(measureIdCombo.getSelectedItem().measureItem, selectedStatistics, selectedKeySetNodes);
        if (popup.isPopupVisible()) {
            popup.hidePopup();
        } else {
            popup.setOwner(button);
            popup.showPopup();
        }
    }

    /**
     * Returns null, not an empty list, when the manager reports an invalid combo state. Otherwise
     * it returns a one-element list built from the selected measure and the current statistic and
     * node lists.
     */
    @Override
    public List<IOverTimeMeasure> getSelectedMeasures() {
        if (!comboBoxManager.validateControlState()) {
            return null;
        }

        final List<IOverTimeMeasure> overTimeMeasures = new ArrayList<>();
        overTimeMeasures.add(new OverTimeMeasure(comboBoxManager.getSelectedMeasure(), selectedStatistics, selectedKeySetNodes));
        return overTimeMeasures;
    }
}

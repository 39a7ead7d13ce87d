/*
 * Shows one of the currently selected measures, with its description and a table of its input
 * rows. initialize copies and sorts the selection into the combo box and picks index 0. The
 * resulting SELECTED event runs setMeasure, which updates the description and attaches the
 * measure's input values to the parameter table. setMeasureManagerModel must be called before
 * initialize, because initialize reads the selection from that model.
 */
package edu.cmu.casos.ora.gui.measuremanager;

import edu.cmu.casos.gui.controls.filtered.FilterComboBox;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.ora.configuration.OraMeasure;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MeasurePropertiesPanel extends JPanel {
    private final JLabel instructions = new JLabel("<html><b>Select a measure:</b> its description and parameter values will be shown below");
    private MeasureManagerModel measureManagerModel;
    private final FilterComboBox<KeySetMeasureItem> measureSelector;
    private final MeasureDescriptionPanel descriptionPanel;
    private final ParameterTable parameterPanel;

    /**
     * Make the GUI.
     */
    public MeasurePropertiesPanel() {
        measureSelector = new FilterComboBox<KeySetMeasureItem>();
        descriptionPanel = new MeasureDescriptionPanel();
        parameterPanel = new ParameterTable();

        // There is one full-width column; row 0 takes the top panel's preferred height, and rows 1
        // and 2 split the remaining height 40/60.
        double layoutSize[][] = {
                {TableLayout.FILL},
                {TableLayout.PREFERRED, .4, .6}};
        TableLayout layout = new TableLayout(layoutSize);
        layout.setVGap(5);
        setLayout(layout);

        // on selection, show the description and parameter inputs of the
        // selected measure
        measureSelector.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // A combo box also fires a DESELECTED event for the old item, so acting only on
                // SELECTED updates the panel once per change.
                if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
                    KeySetMeasureItem item = measureSelector.getSelectedItem();
                    setMeasure(item.getInputValues());
                }
            }
        });

        WindowUtils.VerticalBoxPanel topPanel = new WindowUtils.VerticalBoxPanel();
        topPanel.alignLeft(instructions);
        topPanel.strut(3);
        topPanel.alignLeft(measureSelector);
        topPanel.strut(5);
        add(topPanel, "0,0");
        add(new JScrollPane(descriptionPanel), "0,1");
        add(parameterPanel, "0,2");
    }

    public void setMeasureManagerModel(MeasureManagerModel model) {
        this.measureManagerModel = model;
        descriptionPanel.setMeasureManagerModel(model);
    }

    public void initialize(IMetaMatrixSeries metaMatrixSeries) {
        List<KeySetMeasureItem> selected = new ArrayList<KeySetMeasureItem>(measureManagerModel.getSelectedMeasures());
        // A null comparator sorts by natural ordering, so the items must implement Comparable or
        // sort throws ClassCastException.
        selected.sort(null);
        measureSelector.setItems(selected);

        // show the first measure's properties, selecting the index changes the
        // display;
        // if there are no selected measures, this call doesn't do anything
        if (measureSelector.getItemCount() > 0) {
            measureSelector.setSelectedIndex(0);
        }

        // A failure while loading the series is printed and not rethrown; the parameter table then
        // keeps the graphs it had before.
        try {
            parameterPanel.setMetaMatrixSeries(metaMatrixSeries);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setInstructions(String instructionText) {
        instructions.setText(instructionText);
    }

    /**
     * attach rebuilds the table only when the measure differs from the one shown; otherwise it
     * only refreshes the column editors.
     */
    private void setMeasure(MeasureManagerModel.OraMeasureInputValues measureInputValue) {
        // update the description panel
        OraMeasure measure = measureInputValue.getMeasure();
        descriptionPanel.setMeasure(measure);

        // attach the table to parameter inputs for selected measure
        parameterPanel.attach(measureInputValue);
    }

}

/*
 * Shows the export options that apply to one export format and reports which of them are set. One
 * control per option is built once in the constructor. setSelectedFormat clears the scrollable
 * panel and re-adds only the controls for the given format, so a control keeps its state when the
 * user switches formats and comes back. getSelectedOptions reads only the current format's
 * controls, so a box ticked under another format is not returned, and setSelectedFormat must have
 * been called before it.
 */
package edu.cmu.casos.ora.gui.dataexport.wizard;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.dataexport.DataExportController;
import edu.cmu.casos.ora.gui.dataexport.DataExportFormat;

import java.awt.BorderLayout;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

public class DataExportOptionsPanel extends JPanel {
    /**
     * Vertical box inside the scroll pane; its children are replaced on each format change.
     */
    private WindowUtils.VerticalBoxPanel optionPanel;
    /**
     * Holds one control per option, shared across formats. Each value is a JCheckBox or
     * JRadioButton, which addOptionIfSelected relies on when it casts to AbstractButton.
     */
    private EnumMap<DataExportController.Option, JComponent> optionControlMap;
    /**
     * Format last passed to setSelectedFormat; it decides which controls getSelectedOptions reads.
     */
    private DataExportFormat format;

    public DataExportOptionsPanel() {
        super(new BorderLayout());
        optionPanel = new WindowUtils.VerticalBoxPanel();

        optionControlMap = new EnumMap<DataExportController.Option, JComponent>(DataExportController.Option.class);
        optionControlMap.put(DataExportController.Option.COMBINE_META_NETWORKS, new JCheckBox(DataExportController.Option.COMBINE_META_NETWORKS.toString(), false));
        optionControlMap.put(DataExportController.Option.INCLUDE_ROW_HEADERS, new JCheckBox(DataExportController.Option.INCLUDE_ROW_HEADERS.toString(), false));
        optionControlMap.put(DataExportController.Option.INCLUDE_COLUMN_HEADERS, new JCheckBox(DataExportController.Option.INCLUDE_COLUMN_HEADERS.toString(), false));
        // USE_NODE_NAME starts selected, so together with the button group below one naming choice
        // is set from the start.
        optionControlMap.put(DataExportController.Option.USE_NODE_NAME, new JRadioButton(DataExportController.Option.USE_NODE_NAME.toString(), true));
        optionControlMap.put(DataExportController.Option.USE_NODE_INDEX_ZERO_BASED, new JRadioButton(DataExportController.Option.USE_NODE_INDEX_ZERO_BASED.toString(), false));
        optionControlMap.put(DataExportController.Option.USE_NODE_INDEX_ONE_BASED, new JRadioButton(DataExportController.Option.USE_NODE_INDEX_ONE_BASED.toString(), false));

        // The three node-naming radios share one group, so choosing one clears the other two.
        WindowUtils.createButtonGroup(
                (AbstractButton) optionControlMap.get(DataExportController.Option.USE_NODE_NAME),
                (AbstractButton) optionControlMap.get(DataExportController.Option.USE_NODE_INDEX_ZERO_BASED),
                (AbstractButton) optionControlMap.get(DataExportController.Option.USE_NODE_INDEX_ONE_BASED)
        );

        // Each control's tooltip is the description of its option.
        for (Map.Entry<DataExportController.Option, JComponent> entry : optionControlMap.entrySet()) {
            entry.getValue().setToolTipText(entry.getKey().getDescription());
        }


        layoutControls();
    }

    private void layoutControls() {
        JScrollPane scrollPane = new JScrollPane(optionPanel);
        scrollPane.setBorder(null);
        // Making the scroll pane and everything in it non-opaque lets the parent's background show
        // through.
        WindowUtils.setOpaqueRecursive(scrollPane, false);
        add(scrollPane, BorderLayout.CENTER);
    }

    public void setSelectedFormat(DataExportFormat format) {
        this.format = format;

        // A null format leaves the panel empty.
        if (format == null) {
            optionPanel.removeAll();
        } else {
            String strNote = "<html>The filename extension determines the output format, or select the type in the file chooser: Tab-separated (tsv), comma-separated (csv), or Microsoft Excel (xlsx).";

            // The previous format's controls are cleared so only the current format's are shown.
            optionPanel.removeAll();
            optionPanel.strut(10);
            int indent = 0;
            // The format description is placed at indent 5, while option controls and the note use
            // indent 0.
            optionPanel.alignLeft(5, "<html>" + format.getDescription());
            optionPanel.strut(10);

            // TABLE and NODE_LIST show the same three naming radios and ANALYST_NOTEBOOK shows
            // only the note. Any format not listed here shows only its description.
            switch (format) {
                case ADVANCED_TABLE:
                    optionPanel.alignLeft(indent, optionControlMap.get(DataExportController.Option.COMBINE_META_NETWORKS));
                    optionPanel.strut(15);
                    optionPanel.alignLeft(indent, strNote);
                    break;

                case MATRIX:
                    optionPanel.alignLeft(indent, optionControlMap.get(DataExportController.Option.INCLUDE_ROW_HEADERS));
                    optionPanel.strut(5);
                    optionPanel.alignLeft(indent, optionControlMap.get(DataExportController.Option.INCLUDE_COLUMN_HEADERS));
                    optionPanel.strut(15);
                    optionPanel.alignLeft(indent, strNote);
                    break;

                case TABLE:
                    optionPanel.alignLeft(indent, optionControlMap.get(DataExportController.Option.USE_NODE_NAME));
                    optionPanel.alignLeft(indent, optionControlMap.get(DataExportController.Option.USE_NODE_INDEX_ZERO_BASED));
                    optionPanel.alignLeft(indent, optionControlMap.get(DataExportController.Option.USE_NODE_INDEX_ONE_BASED));
                    optionPanel.strut(15);
                    optionPanel.alignLeft(indent, strNote);
                    break;

                case NODE_LIST:
                    optionPanel.alignLeft(indent, optionControlMap.get(DataExportController.Option.USE_NODE_NAME));
                    optionPanel.alignLeft(indent, optionControlMap.get(DataExportController.Option.USE_NODE_INDEX_ZERO_BASED));
                    optionPanel.alignLeft(indent, optionControlMap.get(DataExportController.Option.USE_NODE_INDEX_ONE_BASED));
                    optionPanel.strut(15);
                    optionPanel.alignLeft(indent, strNote);
                    break;

                case ANALYST_NOTEBOOK:
                    optionPanel.alignLeft(indent, strNote);
                    break;

            }

            // Children were swapped, so the layout is redone and the panel repainted for the
            // change to appear.
            validate();
            repaint();
        }
    }

    /**
     * For example, MATRIX with only the row-header box ticked gives {INCLUDE_ROW_HEADERS}. TABLE
     * and NODE_LIST give one naming option, because of the radio group. ANALYST_NOTEBOOK, and any
     * format without a case here, give an empty set.
     */
    public EnumSet<DataExportController.Option> getSelectedOptions() {
        EnumSet<DataExportController.Option> selectedOptions = EnumSet.noneOf(DataExportController.Option.class);

        switch (format) {
            case ADVANCED_TABLE:
                addOptionIfSelected(DataExportController.Option.COMBINE_META_NETWORKS, selectedOptions);
                break;

            case MATRIX:
                addOptionIfSelected(DataExportController.Option.INCLUDE_ROW_HEADERS, selectedOptions);
                addOptionIfSelected(DataExportController.Option.INCLUDE_COLUMN_HEADERS, selectedOptions);
                break;

            case TABLE:
                addOptionIfSelected(DataExportController.Option.USE_NODE_INDEX_ZERO_BASED, selectedOptions);
                addOptionIfSelected(DataExportController.Option.USE_NODE_INDEX_ONE_BASED, selectedOptions);
                addOptionIfSelected(DataExportController.Option.USE_NODE_NAME, selectedOptions);
                break;

            case NODE_LIST:
                addOptionIfSelected(DataExportController.Option.USE_NODE_INDEX_ZERO_BASED, selectedOptions);
                addOptionIfSelected(DataExportController.Option.USE_NODE_INDEX_ONE_BASED, selectedOptions);
                addOptionIfSelected(DataExportController.Option.USE_NODE_NAME, selectedOptions);
                break;
        }

        return selectedOptions;
    }

    private void addOptionIfSelected(DataExportController.Option option, EnumSet<DataExportController.Option> selectedOptions) {
        // The cast holds because each control in the map is a button.
        AbstractButton b = (AbstractButton) optionControlMap.get(option);
        if (b.isSelected()) {
            selectedOptions.add(option);
        }
    }
}

package edu.cmu.casos.ora.gui.dataimport.wizard.table.view;

import edu.cmu.casos.algorithms.metamatrix.aggregation.AggregationParametersByDate;
import edu.cmu.casos.dataimport.table.schema.SchemaColumnType;
import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.dataimport.wizard.TimePeriodAggregateControl;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Panel to select various options for dynamic meta-network imports.
 *
 */
@SuppressWarnings("serial")
public class DynamicOptionsPanel extends WindowUtils.VerticalBoxPanel {
    private JCheckBox createDynamicMetaNetwork;
    private JLabel dateColumnLabel;
    private JComboBox<TableImportScript.DateColumn> dateColumnSelector;
    private JRadioButton createKeyframes;
    private JRadioButton createDeltas;
    private TimePeriodAggregateControl aggregationControl;

    public DynamicOptionsPanel() {
        createDynamicMetaNetwork = new JCheckBox("Create a dynamic meta-network with these options:");
        dateColumnLabel = new JLabel("Get dates from this column: ");
        dateColumnSelector = new JComboBox<>();
        createKeyframes = new JRadioButton("Create keyframe meta-networks", true);
        createDeltas = new JRadioButton("Create delta meta-networks", false);
        aggregationControl = new TimePeriodAggregateControl();

        alignLeft(createDynamicMetaNetwork);
        strut(5);
        alignLeft(25, dateColumnLabel, WindowUtils.wrapLeft(dateColumnSelector));
        strut(5);
        alignLeft(25, createKeyframes);
        strut(3);
        alignLeft(25, createDeltas);
        strut(3);
        alignLeft(25, aggregationControl);

        // Keyframes and deltas are mutually exclusive; keyframes is the default selection.
        WindowUtils.createButtonGroup(createKeyframes, createDeltas);
        // The date column, output mode and aggregation controls are enabled only while the dynamic
        // checkbox is checked.
        ButtonTriggerEnable.Create(createDynamicMetaNetwork, dateColumnLabel, dateColumnSelector, createKeyframes, createDeltas, aggregationControl);
    }

    /**
     * Populates the date column selection combobox with the date columns of the given list
     * and checks "Create dynamic meta-network" if at least one date column is present.
     */
    public void initialize(List<TableImportScript.Column> columnList) {
        // Clears earlier entries so calling this again for a new column list does not accumulate
        // stale date columns.
        dateColumnSelector.removeAllItems();
        for(TableImportScript.Column column: columnList)
        {
            if(column.getType() == SchemaColumnType.DATE)
            {
                // The cast relies on every column typed DATE being a DateColumn instance.
                dateColumnSelector.addItem((TableImportScript.DateColumn)column);
            }
        }
        final boolean hasDateColumns = dateColumnSelector.getItemCount()>0;
        createDynamicMetaNetwork.setSelected(hasDateColumns);
        // With no date columns the checkbox is unchecked and disabled, so isCreateDynamic reports
        // false even if it was checked before.
        createDynamicMetaNetwork.setEnabled(hasDateColumns);
    }

    /**
     * Is the dynamic meta-network checkbox checked and is enabled (i.e. is this script capable of building a
     * dynamic meta-network).
     */
    public boolean isCreateDynamic() {
        // Both flags are checked because a disabled checkbox can still hold a selected state.
        return createDynamicMetaNetwork.isSelected() && createDynamicMetaNetwork.isEnabled();
    }

    /**
     * This is the script column with the date info for this dynamic meta-network.
     */
    public TableImportScript.DateColumn getDateColumn() {
        // Assumes a selection exists; with an empty combobox this is null and the dereference
        // below throws, so callers should check isCreateDynamic first.
        TableImportScript.DateColumn dateColumn = (TableImportScript.DateColumn)dateColumnSelector.getSelectedItem();
        if(dateColumn.dateInfo != null)
        {
            // The chosen aggregation is copied into the column's date info, so the returned column
            // carries the current control settings.
            AggregationParametersByDate aggregationParams = getAggregation();
            if(aggregationParams != null)
            {
                dateColumn.dateInfo.setAggregationOption(aggregationParams.getAggregationOption());
                dateColumn.dateInfo.setAggregationAmount(aggregationParams.getAggregationAmount());
            }
        }
        return dateColumn;
    }

    /**
     * Should this thing create delta meta-networks.
     */
    public boolean isCreateDeltas() {
        return createDeltas.isSelected();
    }

    /**
     * Should this thing create keyframe meta-networks.
     */
    public boolean isCreateKeyframes() {
        return createKeyframes.isSelected();
    }

    /**
     * The aggregation parameters from the time period aggregation control.
     */
    public AggregationParametersByDate getAggregation() {
        return aggregationControl.getParameters();
    }
}

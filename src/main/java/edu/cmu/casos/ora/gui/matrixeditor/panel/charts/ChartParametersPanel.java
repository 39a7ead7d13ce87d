/*
 * Lays out the chart controls in a two-row form: chart type, data type and a histogram bin count.
 * The chart type selector shows or hides the bin controls, and setDataTypes refills the data
 * selector. setDataChangeListener routes data selections and bin changes to one listener, and the
 * getters read the current choices.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.charts;

import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.matrixeditor.panel.charts.EditorChartDialog.ChartType;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeListener;

class ChartParametersPanel extends WindowUtils.VerticalFormPanel
{
	private JComboBox<ChartType> chartTypeSelector;
	private JComboBox<Object> dataTypeSelector;
	private JLabel histogramBinLabel;
	private JSpinner histogramBinSpinner;


    ChartParametersPanel()
    {
    	super(5, 5, 
    			-2, // Label
    			-2, // Data selector
    			-2);
        createControls();
        layoutControls();
    }
    
    public void setDataTypes(Object[] items)
    {
    	ComboBoxUtils.populate(dataTypeSelector, ComboBoxUtils.createSelectItems(items));

    	// The selector's first entry stands for no choice, since getDataType maps index 0 to null,
    	// so a count of one means the items gave nothing to chart.
    	if (dataTypeSelector.getItemCount() == 1)
        {
            dataTypeSelector.setToolTipText("<html>There is no available data for the chart type.");
        }
        else
        {
            dataTypeSelector.setToolTipText(null);
        }
    }

    public void addUserParametersPanel(JComponent parameterPanel)
    {
    	addRowSpan(-1, parameterPanel);
    }

    private void createControls()
    {
        chartTypeSelector = new JComboBox<ChartType>(ChartType.values());
        dataTypeSelector = new JComboBox<Object>();
    	histogramBinLabel = new JLabel("Bin count:");

    	//TODO: need to reimplement min and max bin count so they are not hard coded.
        histogramBinSpinner = new JSpinner(new SpinnerNumberModel(10, 1, 1000, 1));

        chartTypeSelector.addItemListener(new ItemListener()
        {
        	public void itemStateChanged(ItemEvent e)
        	{
        		// JComboBox fires DESELECTED for the old item and SELECTED for the new one, so
        		// reacting only to SELECTED runs this once per change; the bin label and spinner
        		// appear only for HISTOGRAM.
        		if (e.getStateChange() == ItemEvent.SELECTED)
        		{
                    histogramBinLabel.setVisible(getChartType() == ChartType.HISTOGRAM);
                    histogramBinSpinner.setVisible(getChartType() == ChartType.HISTOGRAM);
        		}
        	}
        });
    }
    
    private void layoutControls()
    {
    	// Labels fill the first row above their controls in the second, so each label lines up
    	// over its control.
    	addRow("Chart type:", "Data type:", histogramBinLabel);
    	addRow(chartTypeSelector, dataTypeSelector, histogramBinSpinner);
    }

	public void addChartTypeItemListener(ItemListener itemListener)
	{
		chartTypeSelector.addItemListener(itemListener);
	}

	public void setDataChangeListener(final ChangeListener changeListener)
	{
		this.changeListener = changeListener;
		ItemListener dataChangeItemListener = new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					fireDataChangeEvent();
				}
			}
		};
		// Spinner changes reach the listener with their own ChangeEvent, while data selections go
		// through fireDataChangeEvent, which passes null.
		histogramBinSpinner.addChangeListener(this.changeListener);
		dataTypeSelector.addItemListener(dataChangeItemListener);
	}
	
	private ChangeListener changeListener;
	
	private void fireDataChangeEvent()
	{
		if (changeListener != null) changeListener.stateChanged(null);
	}

	public ChartType getChartType()
	{
		return (ChartType) chartTypeSelector.getSelectedItem();
	}

	public Object getDataType()
	{
		// Index 0 is the no-choice entry, reported as null.
		return (dataTypeSelector.getSelectedIndex() == 0) ? null : dataTypeSelector.getSelectedItem();
	}

	public int getBinCount()
	{
		return (Integer) histogramBinSpinner.getValue();
	}
}

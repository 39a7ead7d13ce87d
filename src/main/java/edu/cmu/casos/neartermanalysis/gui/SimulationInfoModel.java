/*
 * Table model listing intelligence-report data for the nodes a simulation case targets. The
 * constructor turns each event node ID into a title and looks that title up among the node names
 * of the CSV chosen by csvIndex. For each match it keeps the CSV row and the event's timing; a
 * first pass only counts matches to size the arrays, and a second pass fills them. Columns are the
 * isolation timing, the node name and then the CSV headers, all shown as read-only strings.
 */
package edu.cmu.casos.neartermanalysis.gui;

import edu.cmu.casos.neartermanalysis.core.SimulationCase;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.IntelligenceReport;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.ReadDynetML;

import javax.swing.table.AbstractTableModel;

public class SimulationInfoModel extends AbstractTableModel
{
	private IntelligenceReport intel;
	private int csvIndex;
	
	private int[] rowIndex;
	private int[] timing;
	
	public SimulationInfoModel(ReadDynetML mat, SimulationCase simulationCase, int csvIndex)
	{
		this.intel = mat.intel;
		this.csvIndex = csvIndex;
		
		// Example: if the event targets IDs a, b and c, only a and c have titles, and only c's
		// title is a CSV node name at row 5, then cnt is 1, rowIndex is [5] and timing holds c's
		// timing.
		int cnt = 0;
		
		for(int i=0;i<simulationCase.event.nodeName.length;i++)
		{
			String tmpName = mat.getTitlefromID(simulationCase.event.nodeName[i]);
			if(tmpName!=null)
			{
				for(int j=0;j<intel.intelNodes.get(csvIndex).inputCSVFile.nodeName.length;j++)
				{
					// The first matching CSV row is used; events whose ID has no title, or whose
					// title has no CSV row, are left out.
					if(tmpName.equals(intel.intelNodes.get(csvIndex).inputCSVFile.nodeName[j]))
					{
						cnt++;
						break;
					}
				}
			}
		}
		
		rowIndex = new int[cnt];
		timing = new int[cnt];
		
		// This pass must apply the same tests as the counting pass, or index would not end at cnt.
		int index = 0;
		for(int i=0;i<simulationCase.event.nodeName.length;i++)
		{
			String tmpName = mat.getTitlefromID(simulationCase.event.nodeName[i]);
			if(tmpName!=null)
			{
				for(int j=0;j<intel.intelNodes.get(csvIndex).inputCSVFile.nodeName.length;j++)
				{
					if(tmpName.equals(intel.intelNodes.get(csvIndex).inputCSVFile.nodeName[j]))
					{
						rowIndex[index] = j;
						timing[index] = simulationCase.event.timing[i];
						index++;
						break;
					}
				}
			}
		}
		
	}
	
	@Override
	public int getColumnCount()
	{
		// Two leading columns come before the CSV headers; with 3 headers there are 5 columns, and
		// column 2 shows headers[0].
		return(intel.intelNodes.get(csvIndex).inputCSVFile.headers.length + 2);
	}

	@Override
	public int getRowCount()
	{
		return(rowIndex.length);
	}

    public String getColumnName(int column) {
        if(column==0) return("Isolation Timing");
        if(column==1) return("Node Name");
        return(intel.intelNodes.get(csvIndex).inputCSVFile.headers[column-2]);
    }

	public Object getValueAt(int row, int column)
	{
        if(column==0) return(timing[row]+"");
        // rowIndex maps a table row to its CSV row, so values are read from that row with the
        // column shifted back by 2.
        if(column==1) return(intel.intelNodes.get(csvIndex).inputCSVFile.nodeName[rowIndex[row]]);
        return(intel.intelNodes.get(csvIndex).inputCSVFile.values[rowIndex[row]][column-2]+"");
	}
	
	public Class getColumnClass(int column)
    {
        return((new String()).getClass());
    }
	
	public boolean isCellEditable(int row, int column) 
	{
		return(false);
    }

	public void setValueAt(Object value, int row, int column) 
	{
    }
	
}

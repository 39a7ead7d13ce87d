/*
 * The current measure choice: a network-level flag, the chosen measure list items and the result
 * nodes they apply to.
 */
package edu.cmu.casos.OraUI.OverTimeWindow.interfaces;

import edu.cmu.casos.OraUI.OverTimeWindow.components.MeasureListModel;
import edu.cmu.casos.oradll.Measures;

import java.util.List;

public interface IOverTimeSelectedMeasures {
    public boolean isNetworkLevel();
    public List<MeasureListModel.ListItem> getMeasureList();
    public List<Measures.ComputeMeasuresResult.Node> getNodeList();

}

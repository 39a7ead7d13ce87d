package edu.cmu.casos.gis.dialogs;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Static collection of dialogs for GIS.
 */
public class GISDialogs {

	public static Graph showChooseNetworkDialog(Component parentFrame, DynamicMetaNetwork metamatrix) {
		List<Graph> graphs = new ArrayList<Graph>();
		// A dynamic network with no single meta-matrix falls back to the union of graphs over all
		// keyframes.
		if (metamatrix.getMetaMatrix() != null){
			graphs.addAll(metamatrix.getMetaMatrix().getGraphs());
		}else{
			graphs.addAll(UnionMetaMatrix.getAllGraphs(metamatrix.getKeyframeList()));
		}
			
		// Returns before showInputDialog, because graphArray[0] as the default would fail on an
		// empty array.
		if (graphs.isEmpty())
			return null;
		Graph[] graphArray = graphs.toArray(new Graph[0]); 
		String label = "Please select a single network to view over time.";
		// Returns null when the user cancels.
		Graph selected = (Graph) JOptionPane.showInputDialog(parentFrame, label, "Choose a Network", JOptionPane.QUESTION_MESSAGE, null, graphArray, graphArray[0]);
		return selected;

	}
	
	/**
	 * Show a dialog that asks the user to select a graph to display over time.  We only allow users to select from 
	 * graphs that involve at least one location nodeset 
	 * @param parentFrame the parent component of the dialog
	 * @param metanetwork the dynamic meta network to choose the graph from
	 * @return the chosen graph, or null if none was chosen
	 */
	public static Graph showChooseNetworkDialogRequireLocation(Component parentFrame, DynamicMetaNetwork metanetwork) {
		Graph ret = null;
		List<String> graphLabels = new ArrayList<String>();
		if (metanetwork.getMetaMatrix() != null){
			for (Graph g: metanetwork.getMetaMatrix().getGraphs()){
				// The check is case-insensitive, and a graph qualifies if either end is a location
				// nodeset.
				if (g.getSourceNodeset().getType().equalsIgnoreCase("location") || g.getTargetNodeset().getType().equalsIgnoreCase("location"))
					graphLabels.add(g.getId());
			}
		}
		else
		{
			List<String> graphs = new ArrayList<String>();
			
			// Without a single meta-matrix, the candidates come from the meta-matrix at the first
			// date only.
			for (Graph g: metanetwork.createMetaMatrix(metanetwork.getFirstDate()).getGraphs()) {
				if (g.getSourceNodeset().getType().equalsIgnoreCase("location") || g.getTargetNodeset().getType().equalsIgnoreCase("location"))
				{
					graphs.add(g.getId());
					
				}
			}
			graphLabels = graphs;
		}
		String[] graphArray = graphLabels.toArray(new String[0]);
			
		if (!graphLabels.isEmpty()){
			String label = "Please select a single network to view over time";
			String selected = (String) JOptionPane.showInputDialog(parentFrame, label, "Choose a Network", 
					JOptionPane.QUESTION_MESSAGE, null, graphArray, graphArray[0]);
			System.out.println("selected graph: " + selected);
			if (selected != null){
				// The chosen id is looked up in a freshly built first-date meta-matrix linked back
				// to the dynamic network, so the returned graph belongs to that matrix.
				MetaMatrix metamatrix = metanetwork.createMetaMatrix( metanetwork.getFirstDate() );
				metamatrix.setDynamicMetaMatrix(metanetwork);
				ret = metamatrix.getGraph(selected);
			}
		}
		return ret;
	}
}

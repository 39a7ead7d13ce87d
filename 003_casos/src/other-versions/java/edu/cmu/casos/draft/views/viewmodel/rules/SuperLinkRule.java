package edu.cmu.casos.draft.views.viewmodel.rules;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.visualizer.toolbar.EdgeFilterToolbar.EdgeCull;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Culling rule for links. ruleApplies returning true means the edge is hidden.
 */
public class SuperLinkRule implements LocalRule<Edge,Boolean> {
	Set<Graph> disabledGraphs;
	/**
	 * With the defaults, LessThan and 0.0, only edges with negative values are culled.
	 */
	EdgeCull operation = EdgeCull.LessThan;
	double weight = 0.0;

	public void updateLinkFilter(EdgeCull operation, double weight) {
		this.weight = weight;
		this.operation = operation;
	}

	public SuperLinkRule() {
	        disabledGraphs = new HashSet<Graph>();
	}

	public void disableGraph(Graph graph) {
	        disabledGraphs.add(graph);
	}
	
	public void disableAll(List<Graph> graphs) {
		disabledGraphs.addAll(graphs);
	}

	public void enableGraph(Graph graph) {
	        disabledGraphs.remove(graph);
	}
	
	public void enableAll() {
		disabledGraphs.clear();
	}

	/**
	 * Always false. Hiding is decided by ruleApplies, not here.
	 */
	public Boolean applyRule(Edge entity) {
	        return false;
	}

	public boolean isGraphDisabled(Graph graph) {
	        return disabledGraphs.contains(graph);
	}

	/**
	 * Make sure link is not in a disabled layer
	 * and that filter rules are <b>not</b> cutting it from the display.
	 * If it has even a single violation we eliminate it from view.
	 */
	public boolean ruleApplies(Edge edge) {
		//	figure out if any violations apply to this edge
	        //was the edge in any layer that is disabled?
	        boolean disabledLayerViolation=disabledGraphs.contains(edge.getContainer());
	        // A disabled layer hides the edge whatever its weight, so the weight test is skipped.
	        if(disabledLayerViolation) {
	                return true;
	        }
	        // Any operation other than GreaterThan or EqualTo falls through to the LessThan test.
	        if (operation==EdgeCull.GreaterThan){
	                //What if weight of Link > weight of set?
	                if ((edge.getValue()>weight)){
					return true;
				}
			} else if (operation==EdgeCull.EqualTo) {
	                // What if weight of Link = weight of set?
	                if ((edge.getValue()==weight)){
	                        return true;
				}
	        }else{
				//User must want LessThan
	                // What if value of Link < value of set?
	                if ((edge.getValue()<weight)){
					return true;
				}
			}
	        return false;
	}

}
